/*
 * Each screen in the ordering chain is built with Robolectric from the intent the previous screen
 * started, since nothing is launched on its own. Each screen's result code and intent are then
 * handed back with receiveResult, in the order the app would see them. Totals on screen are
 * compared with what the server priced, and api, lastOrder and food read the server's side
 * directly, by HTTP, to check what it stored. The shared menu list in MyGlobal.myDatas is static,
 * so it is cleared before each test. The helpers find rows by their shown text, scrolling when
 * needed, and they find dialogs by text or by view id.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.MyShared;

import stubserver.ApiServer;

/** Ordering: a restaurant's menu, the cart, checkout and online payment, against the server stand-in. */
public class OrderingTest extends AppTestBase {

	/**
	 * myDatas is static and would keep an earlier test's menu, which would break the size and
	 * isEmpty checks.
	 */
	@Before
	public void reset() {
		MyGlobal.myDatas = null;
	}

	@Test
	public void menuCountsPortionsFollowsAndSearches() throws Exception {
		MainActivity main = startHome();
		final ShopActivity shop = openShop(main, "福州鱼丸店").get();
		// Seven entries, of which 0 and 4 are section rows (isTop), not foods.
		assertEquals(7, MyGlobal.myDatas.size());
		assertTrue(MyGlobal.myDatas.get(0).isTop && MyGlobal.myDatas.get(4).isTop);
		assertTrue(texts(shop.findViewById(R.id.lvData)).containsAll(Arrays.asList("面食", "牛肉拉面", "￥12.00")));

		tap(shop, "牛肉拉面", R.id.txtMoney);
		// The minimum order here is 15. At 12.00 that leaves 3.00 to go; adding 扁肉 (5.00) gives
		// 17.00. Removing 牛肉拉面 leaves 5.00, which is 10.00 short. At zero the status text returns
		// and the count badge hides.
		assertEquals("还差3.00起送", text(shop, R.id.txtSunMoney));
		tap(shop, "扁肉", R.id.txtMoney);
		assertEquals("总价￥17.00", text(shop, R.id.txtSunMoney));
		assertEquals("2", text(shop, R.id.txtShopSelCount));
		assertTrue(texts(row(shop, "扁肉")).contains("1 x"));
		tap(shop, "牛肉拉面", R.id.imdDel);
		assertEquals("还差10.00起送", text(shop, R.id.txtSunMoney));
		tap(shop, "扁肉", R.id.imdDel);
		assertEquals("营业中...", text(shop, R.id.txtSunMoney));
		assertEquals(View.GONE, shop.findViewById(R.id.txtShopSelCount).getVisibility());

		// follow: logged out -> the login screen; logged in -> the server counts it, and back
		shop.findViewById(R.id.lineDetail).performClick();
		shop.findViewById(R.id.lineFocus).performClick();
		// Logged out, the OK button on the prompt starts the login screen.
		ok("请先登录...");
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		registerAndLogin("follower", "13800000031", "secret1");
		shop.findViewById(R.id.lineFocus).performClick();
		ok("确定关注?");
		waitFor("followed", () -> "取消关注".equals(text(shop, R.id.txtIsFocus)));
		// The server now marks the restaurant followed with 6 followers, and the logged-in user's
		// follow count is 1.
		assertEquals("1", food("fz001").get("isFocus").getAsString());
		assertEquals("6", food("fz001").get("focus").getAsString());
		assertEquals(1, MyGlobal.loginTable.getData().getFocus());
		shop.findViewById(R.id.lineFocus).performClick();
		ok("确定取消关注?");
		waitFor("unfollowed", () -> "关注".equals(text(shop, R.id.txtIsFocus)));
		assertEquals("0", food("fz001").get("isFocus").getAsString());

		// search this menu's foods, the choice goes back with 1005
		shop.findViewById(R.id.lineCaiDan).performClick();
		shop.findViewById(R.id.imgSearch).performClick();
		// The search screen may start only after posted work runs, so the intent is peeked for
		// until it appears.
		waitFor("search opens", () -> shadowOf(shop).peekNextStartedActivityForResult() != null);
		Intent si = shadowOf(shop).getNextStartedActivityForResult().intent;
		final ShopItemSearchActivity search = Robolectric.buildActivity(ShopItemSearchActivity.class, si).setup().get();
		((TextView) search.findViewById(R.id.editSearch)).setText("小笼");
		waitFor("found", () -> texts(search.findViewById(R.id.lvData)).contains("小笼包"));
		assertFalse(texts(search.findViewById(R.id.lvData)).contains("皮蛋瘦肉粥"));
		clickRow((ListView) search.findViewById(R.id.lvData), "小笼包");
		assertEquals(1005, shadowOf(search).getResultCode());
		// The index points into MyGlobal.myDatas, so it counts section rows as well.
		final int index = shadowOf(search).getResultIntent().getIntExtra("index", -1);
		assertEquals("小笼包", MyGlobal.myDatas.get(index).foods.getTitle());
		final ListView lv = (ListView) shop.findViewById(R.id.lvData);
		// Before the result the choice lies below the visible rows, so the later wait proves the
		// menu scrolled.
		assertTrue(lv.getLastVisiblePosition() < index);
		shadowOf(shop).receiveResult(si, 1005, shadowOf(search).getResultIntent());
		waitFor("menu scrolled to the choice", () -> lv.getLastVisiblePosition() >= index);
	}

	@Test
	public void cartIsPricedByTheServerAndRefusedBelowMinimum() {
		startHome();
		final ShopActivity shop = openShop("fz011", "兰州拉面").get();
		// fz011 takes preorders only, hence 预定中....
		assertEquals("预定中...", text(shop, R.id.txtSunMoney));
		tap(shop, "牛肉拉面", R.id.txtMoney);
		tap(shop, "小笼包", R.id.txtMoney);
		tap(shop, "扁肉", R.id.txtMoney);
		shop.findViewById(R.id.imgGouWuChe).performClick();
		Intent ci = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals("10", ci.getStringExtra("minSendFee"));
		final ShopSubmitActivity cart = Robolectric.buildActivity(ShopSubmitActivity.class, ci).setup().get();
		// 24 of food + 3 x 0.5 packing + 2 delivery - 3 (新店满20减3)
		waitFor("priced", () -> "小计￥24.50".equals(text(cart, R.id.txtMoneySun)));
		String shown = screenText(cart);
		assertTrue(shown, shown.contains("新店满20减3|1|金额:-3.00") && shown.contains("打包费|1.50元") && shown.contains("配送费|2.00元"));

		tap(cart, "扁肉", R.id.imdDel);
		// Without 扁肉: 19.00 of food + 1.00 packing + 2.00 delivery = 22.00. That is under 20 of
		// food plus fees, so the discount no longer applies.
		waitFor("repriced", () -> "小计￥22.00".equals(text(cart, R.id.txtMoneySun)));
		assertFalse(screenText(cart).contains("新店满20减3"));
		tap(cart, "牛肉拉面", R.id.imdDel);
		// 7.00 of food is 3.00 short of the 10 minimum, so submit is hidden and the server's
		// refusal is kept in sunmitTip.
		assertEquals("您还差3.00元满起送价", text(cart, R.id.txtTip));
		assertEquals(View.GONE, cart.findViewById(R.id.btSubmit).getVisibility());
		waitFor("server refuses", () -> "未达到起送价￥10，还差￥3.00".equals(lastToast()));
		assertEquals("未达到起送价￥10，还差￥3.00", cart.sunmitTip);

		tap(cart, "小笼包", R.id.imdAdd);
		// Two 小笼包: 14.00 + 1.00 + 2.00 = 17.00, and the tip is cleared to "".
		waitFor("repriced", () -> "小计￥17.00".equals(text(cart, R.id.txtMoneySun)) && "".equals(cart.sunmitTip));
		cart.findViewById(R.id.btSubmit).performClick();
		Intent co = started(cart, CheckoutActivity.class);
		assertEquals("￥17.00", co.getStringExtra("sunMoney"));
		assertEquals("fz011", co.getStringExtra("rsp"));
		// a reprice that fails with no message leaves no total: submit is held back
		String base = pref("priServiceName");
		// Appending "x/" to priServiceName makes the next reprice request fail. It is restored at
		// 776 so later calls reach the server again.
		MyShared.setData(app, "priServiceName", base + "x/");
		tap(cart, "小笼包", R.id.imdAdd);
		waitFor("reprice failed", () -> !cart.dataTable.isSuccess());
		cart.findViewById(R.id.btSubmit).performClick();
		waitFor("submit held back", () -> "请稍后...".equals(lastToast()));
		MyShared.setData(app, "priServiceName", base);
		tap(cart, "小笼包", R.id.imdDel);
		waitFor("repriced", () -> "小计￥17.00".equals(text(cart, R.id.txtMoneySun)) && "".equals(cart.sunmitTip));
		cart.findViewById(R.id.imgReturn).performClick();
		// The cart's result code goes back to the restaurant page, which shows the food total of
		// 14.00.
		shadowOf(shop).receiveResult(ci, shadowOf(cart).getResultCode(), null);
		assertEquals("总价￥14.00", text(shop, R.id.txtSunMoney));

		// taking preorders only: checkout's preorder gives the delivery slots, the first one chosen, no "now"
		final CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, co).setup().get();
		// Waits for both the preorder answer and the tag the first slot sets.
		waitFor("preorder", () -> checkout.preorder != null && checkout.txtSelTime.getTag() != null);
		checkout.findViewById(R.id.rlSendDate).performClick();
		Dialog d = dialog(R.id.txtSendNow);
		assertEquals(View.GONE, d.findViewById(R.id.txtSendNow).getVisibility());
		ListView slots = (ListView) d.findViewById(R.id.lvData);
		assertEquals(texts(slots.getAdapter().getView(0, null, slots)).get(0), text(checkout, R.id.txtSelTime));
		String last = texts(slots.getAdapter().getView(slots.getCount() - 1, null, slots)).get(0);
		clickRow(slots, last);
		assertEquals(last, text(checkout, R.id.txtSelTime));
		// The tag holds the slot's full time. The shown text may carry a "明天 " prefix, which is
		// removed before comparing.
		assertTrue(checkout.txtSelTime.getTag().toString().endsWith(last.replace("明天 ", "")));
	}

	@Test
	public void closedRestaurantTakesNoPortions() {
		startHome();
		ShopActivity shop = openShop("fz012", "黄焖鸡米饭").get();
		assertEquals("餐厅打烊，不接受订单", text(shop, R.id.txtSunMoney));
		assertEquals("餐厅已经打烊了，暂时不接受新订单", text(shop, R.id.txtStatus));
		tap(shop, "卤肉饭", R.id.txtMoney);
		// Tapping a food at a closed restaurant shows a dialog, and its OK button finishes the
		// page.
		ok("Sorry，餐厅已经打烊了");
		assertTrue(shop.isFinishing());
		assertEquals(0, MyGlobal.myDatas.get(1).selCount);
	}

	@Test
	public void loggedInUserOrdersFromHomeWithAddressNoteAndPayOnDelivery() throws Exception {
		MainActivity main = startHome();
		registerAndLogin("eater1", "13800000011", "secret1");
		ActivityController<ShopActivity> sc = openShop(main, "阿三卤肉饭");
		ShopActivity shop = sc.get();
		tap(shop, "卤肉饭", R.id.txtMoney);
		tap(shop, "卤肉饭", R.id.txtMoney);
		tap(shop, "鸡腿饭", R.id.txtMoney);
		// 2 × 卤肉饭 + 鸡腿饭 = 37.00 of food. The cart's subtotal from the server is 38.00.
		assertEquals("总价￥37.00", text(shop, R.id.txtSunMoney));
		final CheckoutActivity co = toCheckout(shop, "小计￥38.00");
		assertEquals("eater1", text(co, R.id.txtLoginName));
		assertEquals("支持余额、微信、支付宝", text(co, R.id.txtPayTip));

		addAddress(co, "13800000011", "五四路88号");
		assertEquals("五四路88号", text(co, R.id.txtShowAddress));

		co.findViewById(R.id.rlNote).performClick();
		Intent ni = shadowOf(co).getNextStartedActivityForResult().intent;
		CheckoutNoteActivity note = Robolectric.buildActivity(CheckoutNoteActivity.class, ni).setup().get();
		note.findViewById(R.id.lineJiaFan).performClick();
		note.findViewById(R.id.txtMoney2).performClick();
		note.findViewById(R.id.btnOk).performClick();
		assertEquals(1008, shadowOf(note).getResultCode());
		shadowOf(co).receiveResult(ni, 1008, shadowOf(note).getResultIntent());
		// The two note choices are joined, each followed by ";", and result 1008 hands them back.
		assertEquals("多加饭;20找零;", text(co, R.id.txtNote));

		// This payment choice is pay on delivery: the stored order has payOnline 0 and status 2.
		co.findViewById(R.id.imgPay2).performClick();
		co.findViewById(R.id.btnOk).performClick();
		dialog("提交订单成功");
		JsonObject order = lastOrder();
		assertEquals("38.00", order.get("totleFee").getAsString());
		assertEquals("多加饭;20找零;", order.get("info").getAsString());
		assertEquals("0", order.get("payOnline").getAsString());
		assertEquals("2", order.get("orderStatus").getAsString());
		assertTrue(order.get("address").getAsString().endsWith("五四路88号"));
		assertEquals(2, order.getAsJsonArray("oFoods").size());

		// A 3.3 s idle lets the success dialog's delayed step run. That step closes checkout and
		// the restaurant page and switches home to the order page.
		idle(3300);
		assertTrue(co.isFinishing() && shop.isFinishing());
		assertTrue(main.mCurrentMain == main.mOrder);
		// Destroying the restaurant page empties the shared menu list.
		sc.destroy();
		assertTrue(MyGlobal.myDatas.isEmpty());
	}

	@Test
	public void checkoutLogsInTakesPackageVerifiesPhoneAndPaysOnline() throws Exception {
		MainActivity main = startHome();
		// The account exists only on the server, so the app starts logged out.
		api("m=user&a=register", "info={\"username\":\"payer\",\"phone\":\"13800000021\",\"pwd\":\"secret1\"}");
		ShopActivity shop = openShop(main, "阿三卤肉饭").get();
		tap(shop, "卤肉饭", R.id.txtMoney);
		tap(shop, "卤肉饭", R.id.txtMoney);
		tap(shop, "鸡腿饭", R.id.txtMoney);
		final CheckoutActivity co = toCheckout(shop, "小计￥38.00");
		assertEquals("登录才可以使用在线支付", text(co, R.id.txtPayTip));
		co.findViewById(R.id.rlYouHui).performClick();
		waitFor("package needs login", () -> "登录后才能使用优惠包".equals(lastToast()));
		co.findViewById(R.id.btnOk).performClick();
		waitFor("no address", () -> "请选择配送地址".equals(lastToast()));

		// login from checkout; its result 1001 brings the user back
		co.findViewById(R.id.txtLoginName).performClick();
		// Checkout expects the login result under request code 1001.
		IntentForResult li = next(co);
		assertEquals(1001, li.requestCode);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, li.intent).setup().get();
		((TextView) login.findViewById(R.id.editUser)).setText("payer");
		((TextView) login.findViewById(R.id.editPass)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("login", () -> login.isFinishing());
		shadowOf(co).receiveResult(li.intent, shadowOf(login).getResultCode(), null);
		assertEquals("payer", text(co, R.id.txtLoginName));
		assertEquals("支持余额、微信、支付宝", text(co, R.id.txtPayTip));

		co.findViewById(R.id.rlYouHui).performClick();
		IntentForResult pi = next(co);
		final UserActPackageActivity2 packs = Robolectric.buildActivity(UserActPackageActivity2.class, pi.intent).setup().get();
		waitFor("packages", () -> texts(packs.findViewById(R.id.lvData)).contains("新用户红包"));
		assertFalse(texts(packs.findViewById(R.id.lvData)).contains("满50减10券"));
		// a pull-to-refresh finds the package sent since
		server.sendPackages("payer", 1);
		ListView plv = (ListView) packs.findViewById(R.id.lvData);
		pull(plv);
		idle(100);
		assertListInStepWhileWorking(plv);
		// Two data rows plus the list's header and footer rows.
		waitFor("two packages", () -> plv.getAdapter().getCount() == 2 + plv.getHeaderViewsCount() + plv.getFooterViewsCount());
		clickRow((ListView) packs.findViewById(R.id.lvData), "新用户红包");
		ok("确定使用该优惠包?");
		assertEquals(1009, shadowOf(packs).getResultCode());
		shadowOf(co).receiveResult(pi.intent, 1009, shadowOf(packs).getResultIntent());
		assertEquals("新用户红包", text(co, R.id.txtYouHui));

		// the default address comes back at once; another one is chosen from the list
		String token = "access_token=" + pref("access_token") + "&info=";
		api("m=area&a=addAddress", token + "{\"buildId\":\"101\",\"address\":\"A1\",\"phone\":\"13800000021\"}");
		api("m=area&a=addAddress", token + "{\"buildId\":\"102\",\"address\":\"B2\",\"phone\":\"13900000022\"}");
		// A1 was added first and comes back as the default.
		assertEquals("A1", pickAddress(co, R.id.rlAddAddress, null));
		assertEquals("B2", pickAddress(co, R.id.rlShowAddress, "B2"));

		// an address phone the account has not proven goes through the SMS check
		co.findViewById(R.id.btnOk).performClick();
		// The chosen address's phone (13900000022) is not the account's, so the OK button on the
		// prompt opens the check dialog for it.
		ok("请验证手机号");
		Dialog check = dialog(R.id.editCode);
		assertEquals("13900000022", ((TextView) check.findViewById(R.id.editChePhone)).getText().toString());
		check.findViewById(R.id.btnSendCd).performClick();
		waitFor("sms sent", () -> server.lastSmsCode("13900000022") != null);
		((TextView) check.findViewById(R.id.editCode)).setText("000000");
		check.findViewById(R.id.btnOk).performClick();
		waitFor("wrong code", () -> "验证码错误".equals(lastToast()));
		assertTrue(check.isShowing());
		((TextView) check.findViewById(R.id.editCode)).setText(server.lastSmsCode("13900000022"));
		check.findViewById(R.id.btnOk).performClick();
		// The right code goes straight on to payment and closes the dialog.
		Intent payIntent = started(co, CheckoutPayActivity.class);
		assertFalse(check.isShowing());

		// online: the balance (0) first, the rest through the Alipay stand-in, which answers unpaid
		final CheckoutPayActivity pay = Robolectric.buildActivity(CheckoutPayActivity.class, payIntent).setup().get();
		assertTrue(co.isFinishing() && shop.isFinishing());
		// 38.00 less the package comes to 33.00, with the B2 address stored.
		assertEquals("33.00", lastOrder().get("totleFee").getAsString());
		assertTrue(lastOrder().get("address").getAsString().endsWith("B2"));
		assertEquals("￥33.00", text(pay, R.id.txtSunMoney));
		assertEquals("账户余额:￥0.00", text(pay, R.id.txtAccountMoney));
		assertEquals("另需支付剩余款项：￥33.00", text(pay, R.id.txtPayMoney));
		pay.findViewById(R.id.rlPayZFB).performClick();
		ok("确定支付宝付款?");
		// Joins each thread whose class name begins with CheckoutPayActivity's, waiting up to 10 s
		// each, so the payment answer has arrived before the checks.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(CheckoutPayActivity.class.getName())) {
				t.join(10000);
			}
		}
		idle(100);
		assertNull(find("订单支付成功"));
		assertFalse(pay.isFinishing());
		// The payment ended unpaid, so no success dialog appears and the order's status is 6.
		assertEquals("6", lastOrder().get("orderStatus").getAsString());

		// give up here; the order page's unpaid order opens the payment again, and switches to pay on delivery
		pay.onBackPressed();
		ok("是否放弃本次支付?");
		assertTrue(pay.isFinishing());
		// After giving up, home's order list shows the unpaid order, and tapping 等待支付 starts
		// payment again.
		waitFor("unpaid order listed", () -> texts(main.getWindow().getDecorView()).contains("等待支付"));
		clickText(main.getWindow().getDecorView(), "等待支付");
		final CheckoutPayActivity pay2 = Robolectric.buildActivity(CheckoutPayActivity.class,
				started(main, CheckoutPayActivity.class)).setup().get();
		assertEquals("另需支付剩余款项：￥33.00", text(pay2, R.id.txtPayMoney));
		pay2.findViewById(R.id.rlPayHDFK).performClick();
		ok("确定改为货到付款?");
		dialog("货到付款成功");
		assertEquals("0", lastOrder().get("payOnline").getAsString());
		assertEquals("2", lastOrder().get("orderStatus").getAsString());
		idle(3300);
		assertTrue(pay2.isFinishing());

		// a login the server no longer knows is a failure, not "no usable package"
		int port = server.port();
		server.stop();
		// A new server on the same port no longer knows the saved token. The package screen must
		// report that as a failure with the expired-login message.
		server = ApiServer.start(port);
		final UserActPackageActivity2 again = Robolectric.buildActivity(UserActPackageActivity2.class, pi.intent).setup().get();
		waitFor("expired login", () -> again.dataTable != null && "登录已失效，请重新登录".equals(again.dataTable.getMessage()));
		assertFalse(again.dataTable.isSuccess());
	}

	@Test
	public void scanScreenShowsRestaurantFollowsAndOrdersHere() {
		startHome();
		final ShopScanActivity scan = Robolectric.buildActivity(ShopScanActivity.class,
				new Intent(app, ShopScanActivity.class).putExtra("rsp", "fz003")).setup().get();
		waitFor("summary", () -> "阿三卤肉饭".equals(text(scan, R.id.txtRsName)));
		assertEquals("5", text(scan, R.id.txtGoodsNums));
		assertEquals("起送价格：10元", text(scan, R.id.txtMinSendFee));
		scan.findViewById(R.id.btnGuanZhu).performClick();
		ok("请先登录...");
		assertEquals(LoginActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		registerAndLogin("scanner", "13800000041", "secret1");
		scan.findViewById(R.id.btnGuanZhu).performClick();
		ok("确定关注?");
		waitFor("followed", () -> "取消关注".equals(text(scan, R.id.btnGuanZhu)));
		scan.findViewById(R.id.btnDinCan).performClick();
		Intent s = shadowOf(scan).getNextStartedActivity();
		// Ordering here starts the restaurant page for the same rsp.
		assertEquals(ShopActivity.class.getName(), s.getComponent().getClassName());
		assertEquals("fz003", s.getStringExtra("rsp"));
	}

	// ---- helpers ----

	private static IntentForResult next(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The next activity of that class the screen started (others it started are passed over). */
	private Intent started(final Activity a, final Class<?> c) {
		// The one-element array lets the lambda hand the match out. Non-matching started intents
		// are taken off the queue and dropped.
		final Intent[] found = new Intent[1];
		waitFor("start of " + c.getSimpleName(), () -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null) {
				found[0] = c.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the home list's row of the restaurant and waits for its menu. */
	private ActivityController<ShopActivity> openShop(MainActivity main, String name) {
		clickRow((ListView) main.findViewById(R.id.lvData), name);
		return openShop(started(main, ShopActivity.class), name);
	}

	private ActivityController<ShopActivity> openShop(String rsp, String name) {
		return openShop(new Intent(app, ShopActivity.class).putExtra("rsp", rsp), name);
	}

	private ActivityController<ShopActivity> openShop(Intent it, final String name) {
		ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class, it).setup();
		final ShopActivity shop = c.get();
		// Waits for the adapter, the restaurant's name and at least one laid-out row, so taps can
		// find their views.
		waitFor("menu of " + name, () -> shop.adapter != null && name.equals(text(shop, R.id.txtShopName))
				&& ((ListView) shop.findViewById(R.id.lvData)).getChildCount() > 0);
		return c;
	}

	/** From the menu through the cart (waiting for the server's subtotal) to checkout's preorder. */
	private CheckoutActivity toCheckout(ShopActivity shop, final String subtotal) {
		shop.findViewById(R.id.imgGouWuChe).performClick();
		final ShopSubmitActivity cart = Robolectric.buildActivity(ShopSubmitActivity.class,
				shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
		waitFor("cart priced", () -> subtotal.equals(text(cart, R.id.txtMoneySun)));
		cart.findViewById(R.id.btSubmit).performClick();
		final CheckoutActivity co = Robolectric.buildActivity(CheckoutActivity.class,
				started(cart, CheckoutActivity.class)).setup().get();
		// Checkout shows 立即送出 once its preorder answer has come.
		waitFor("preorder", () -> "立即送出".equals(text(co, R.id.txtSelTime)));
		return co;
	}

	/** No address yet: the list opens the edit screen, whose new address comes back to checkout as the default. */
	private void addAddress(CheckoutActivity co, String phone, String address) {
		co.findViewById(R.id.rlAddAddress).performClick();
		IntentForResult li = next(co);
		// Opened from checkout with no address, the list starts the edit screen by itself.
		assertTrue(li.intent.getBooleanExtra("isShop", false) && li.intent.getBooleanExtra("isNoAddress", false));
		final UserAddressListActivity list = Robolectric.buildActivity(UserAddressListActivity.class, li.intent).setup().get();
		waitFor("edit screen", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		Intent ei = shadowOf(list).getNextStartedActivityForResult().intent;
		final UserEditAddressActivity edit = Robolectric.buildActivity(UserEditAddressActivity.class, ei).setup().get();
		edit.findViewById(R.id.imgGetBuild).performClick();
		// The building is chosen from the dialog that lists 世界金龙大厦.
		clickText(dialog("世界金龙大厦").getWindow().getDecorView(), "世界金龙大厦");
		((TextView) edit.findViewById(R.id.editPhone)).setText(phone);
		((TextView) edit.findViewById(R.id.editAddress)).setText(address);
		edit.findViewById(R.id.btnOk).performClick();
		waitFor("address saved", () -> edit.isFinishing());
		shadowOf(list).receiveResult(ei, shadowOf(edit).getResultCode(), null);
		waitFor("address list returns", () -> list.isFinishing());
		// The list returns 1007 with the new address, and checkout takes it as the default.
		assertEquals(1007, shadowOf(list).getResultCode());
		shadowOf(co).receiveResult(li.intent, 1007, shadowOf(list).getResultIntent());
	}

	/** Opens the address list from checkout; with a row given, makes it the default there. The address shown after. */
	private String pickAddress(CheckoutActivity co, int from, String address) {
		co.findViewById(from).performClick();
		IntentForResult li = next(co);
		final UserAddressListActivity list = Robolectric.buildActivity(UserAddressListActivity.class, li.intent).setup().get();
		if (address != null) {
			waitFor("addresses", () -> texts(list.findViewById(R.id.lvData)).contains(address));
			row(list, address).findViewById(R.id.rlItemMain).performClick();
			ok("确定设定为默认地址?");
		}
		waitFor("address list returns", () -> list.isFinishing());
		shadowOf(co).receiveResult(li.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return text(co, R.id.txtShowAddress);
	}

	/** The shown row of the list with that title, scrolled to when off screen. */
	private View row(Activity a, String title) {
		ListView lv = (ListView) a.findViewById(R.id.lvData);
		// The first pass looks only at laid-out children. If the title is not among them, the list
		// is scrolled to a matching adapter position and idled, and the children are searched
		// again. An AssertionError is thrown after the second pass.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (texts(lv.getChildAt(i)).contains(title)) {
					return lv.getChildAt(i);
				}
			}
			for (int i = 0; i < lv.getCount(); i++) {
				if (texts(lv.getAdapter().getView(i, null, lv)).contains(title)) {
					lv.setSelection(i);
					idle(50);
				}
			}
		}
		throw new AssertionError("no row " + title);
	}

	private void tap(Activity a, String title, int id) {
		row(a, title).findViewById(id).performClick();
		// The short idle lets the tap's posted updates, such as totals, run before the next check.
		idle(50);
	}

	/** Clicks the list item (header rows counted) whose view shows the text. */
	private void clickRow(ListView lv, String text) {
		// Positions count header rows, matching what performItemClick expects.
		for (int i = 0; i < lv.getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (texts(v).contains(text)) {
				lv.performItemClick(v, i, lv.getItemIdAtPosition(i));
				idle(50);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	private static boolean clickText(View v, String text) {
		// Only shown TextViews with exactly this text count, searched depth-first. The first one
		// is clicked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A shown dialog with that text (String) or view id (Integer). */
	private static Dialog find(Object key) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// An Integer key is looked up as a view id. Any other key is matched against the
			// dialog's texts.
			if (d.isShowing() && (key instanceof Integer ? d.findViewById((Integer) key) != null
					: texts(d.getWindow().getDecorView()).contains(key))) {
				return d;
			}
		}
		return null;
	}

	private Dialog dialog(final Object key) {
		// Waits until a matching dialog is shown, then looks it up again to return it.
		waitFor("dialog " + key, () -> find(key) != null);
		return find(key);
	}

	private void ok(String content) {
		dialog(content).findViewById(R.id.btnOk).performClick();
		idle(50);
	}

	/** A call to the server stand-in's own API, as the app makes it. */
	private JsonObject api(String query, String body) throws Exception {
		// The body is posted as UTF-8 to the server's tk_api.php, and the answer is parsed as
		// JSON.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "tk_api.php?" + query).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	private JsonObject lastOrder() throws Exception {
		// Takes the first entry of today's first page. The tests treat it as the order just
		// placed.
		return api("m=order&a=queryOrders", "type=today&current=1&access_token=" + pref("access_token"))
				.getAsJsonArray("data").get(0).getAsJsonObject();
	}

	private JsonObject food(String rsp) throws Exception {
		// The restaurant's data object, which holds isFocus and the focus count.
		return api("m=restaurant&a=queryFood", "rsp=" + rsp + "&access_token=" + pref("access_token")).getAsJsonObject("data");
	}
}
