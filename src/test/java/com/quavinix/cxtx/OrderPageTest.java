/*
 * Robolectric tests for the order page: today's and earlier orders, paging, pull-to-refresh, the
 * status buttons on each row, the detail and tracking screens, and order and food reviews. Each
 * test begins with login, which stores the home activity in main and the new user's address id in
 * addressId. order then places orders straight through CheckoutService, so no checkout screens are
 * involved, and it relies on both fields, so login must run first. openOrders reaches the page by
 * touching the side-menu row. Each screen a row starts is built with Robolectric from the captured
 * intent, and results are handed back with receiveResult. Prices are worked from the foods used:
 * 101 is 沙县拌面 at 6.00, 103 is 牛肉拉面 at 12.00, and 104 comes to 16.00 for two.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavinix.entity.CheckoutTable;
import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.lib.MyDateView;
import com.quavinix.lib.MyDateView2;
import com.quavinix.lib.MyListView;
import com.quavinix.service.CheckoutService;
import com.quavinix.service.GetAddressService;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;

public class OrderPageTest extends AppTestBase {

	/**
	 * The same number is used for the account and for the delivery address, and the detail test
	 * looks for it on screen.
	 */
	private static final String PHONE = "13800000061";
	private MainActivity main;
	private String addressId;

	/** Logs a new user in on the home page and gives him a delivery address with his own phone. */
	private void login() {
		main = startHome();
		registerAndLogin("tester6", PHONE, "secret6");
		assertTrue(new ObjService().getReturnMessage("tk_api.php?m=area&a=addAddress", token()
				+ "&info={\"address\":\"" + DisplayUtil.chgParamsValue("五四路1号") + "\",\"phone\":\"" + PHONE + "\"}", app)
				.isSuccess());
		// Takes the first address returned, which is the only one a new user has.
		addressId = new GetAddressService().getReturnMessage("tk_api.php?m=area&a=getAddress", token(), app).getData()
				.get(0).getAddressId();
	}

	private String token() {
		return "access_token=" + MyShared.getAccessToken(app);
	}

	/** Places an order at 福州鱼丸店 as CheckoutActivity posts it; foods are "foodId:count". */
	private String order(boolean online, String... foods) {
		String cart = "";
		for (String f : foods) {
			// Each "foodId:count" becomes one JSON item, with commas only between items. For
			// example, "101:2" gives {"fnums":"2","foodId":"101"}.
			cart += (cart.length() > 0 ? "," : "") + "{\"fnums\":\"" + f.split(":")[1] + "\",\"foodId\":\"" + f.split(":")[0] + "\"}";
		}
		// payOnline is 1 or 0. The online order in the status test then shows 等待支付, while the
		// others are paid on delivery.
		String info = "{\"latlng\":\"" + MyShared.getLatLng(app) + "\",\"rsp\":\"fz001\",\"addressId\":\"" + addressId
				+ "\",\"payOnline\":\"" + (online ? 1 : 0) + "\",\"pac_id\":\"\",\"info\":\""
				+ DisplayUtil.chgParamsValue("少辣") + "\",\"from_dev\":1,\"preOrderTime\":\"\",\"shopCarFoods\":[" + cart + "]}";
		CheckoutTable t = new CheckoutService().getReturnMessage("tk_api.php?m=order&a=checkout", token() + "&info=" + info, app);
		// The server's message is the assertion text, so a refused checkout shows why.
		assertTrue(t.getMessage(), t.isSuccess());
		return t.getData().getOrderno();
	}

	/** Opens the order page from the side menu's order row and waits for today's list. */
	private MyListView openOrders() {
		// The side-menu row answers touch events, not clicks, so a down and an up are dispatched.
		View line = main.findViewById(R.id.line2);
		touch(line, MotionEvent.ACTION_DOWN, 0, 0);
		touch(line, MotionEvent.ACTION_UP, 0, 0);
		assertTrue(main.mOrder != null);
		waitFor("order page", () -> main.mOrder.isAdded());
		final MyListView lv = (MyListView) main.findViewById(R.id.lvOrderToDay);
		// Both the adapter and ordersToDayTable must be set. invalidWithoutPhone edits that table
		// later.
		waitFor("today's list", () -> lv.getAdapter() != null && ((OrderActivity) main.mOrder).ordersToDayTable != null);
		return lv;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Order rows shown (without the pull header and the load-more footer). */
	private static int rows(ListView lv) {
		// Assumes exactly one header and one footer, so an adapter count of 12 gives 10 rows.
		// Before the adapter exists the result is 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	/** Order row i as the adapter draws it. */
	private static View row(ListView lv, int i) {
		// i + 1 skips the pull header at position 0.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String rowText(ListView lv, int i) {
		return String.join("|", texts(row(lv, i)));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText() {
		Dialog d = dialog();
		// Null when there is no dialog, when it is not showing, or when it has no txtContent view.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtContent);
		return t == null ? null : t.getText().toString();
	}

	/** Answers the shown Confirm3 dialog (its text must be as given) with its OK button. */
	private static void confirm(String text) {
		assertEquals(text, dialogText());
		dialog().findViewById(R.id.btnOk).performClick();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks that the intent targets the expected class before the activity is built from it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void todaysOrdersShowInPagesWithLoadMoreAndPullToRefresh() throws Exception {
		login();
		for (int i = 0; i < 11; i++) {
			// Eleven orders of 2 × 6.00 + 12.00 = 24.00 each. That gives a full first page of 10
			// and one row on the second page.
			order(false, "101:2", "103:1");
		}
		final MyListView lv = openOrders();
		waitFor("first page", () -> rows(lv) == 10);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// The row texts, in order, are restaurant, status, order time, total and the three buttons
		// 确认收货, 订单跟踪 and 催餐.
		assertTrue(rowText(lv, 0), rowText(lv, 0).matches("福州鱼丸店\\|餐厅已确认\\|下单时间: " + today
				+ " \\d\\d:\\d\\d:\\d\\d\\|￥24.00\\|确认收货\\|订单跟踪\\|催餐"));
		assertTrue(screenText(main).contains("福州鱼丸店|餐厅已确认"));

		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("查看更多", String.join("", texts(footer)));
		lv.performItemClick(footer, lv.getAdapter().getCount() - 1, -1);
		assertListInStepWhileWorking(lv);
		waitFor("second page", () -> rows(lv) == 11);
		// With all 11 loaded, the footer shows nothing.
		assertTrue(texts(footer).isEmpty());

		// A newer order of two 104 dishes (16.00) is placed. The pull returns the list to the
		// first 10 rows, with it on top and 查看更多 shown again.
		order(false, "104:2");
		pull(lv);
		idle(100);
		assertListInStepWhileWorking(lv);
		waitFor("refreshed first page", () -> rows(lv) == 10 && rowText(lv, 0).contains("￥16.00"));
		assertEquals("查看更多", String.join("", texts(footer)));

		// an invalid order whose shop lists no phone
		invalidWithoutPhone(((OrderActivity) main.mOrder).ordersToDayTable);
		assertTrue(rowText(lv, 0).contains("无效订单"));
	}

	@Test
	public void earlierOrdersAreSplitFromTodaysByOrderTime() {
		login();
		final MyListView today = openOrders();
		// A new user has no orders today, so a toast is shown and the list has no rows.
		waitFor("no order today", () -> "今天您还没有下单哦".equals(lastToast()));
		assertEquals(0, rows(today));
		main.findViewById(R.id.lineBeforeOrder).performClick();
		final MyListView before = (MyListView) main.findViewById(R.id.lvOrderBefore);
		waitFor("no earlier order", () -> "没有往日的订单信息".equals(lastToast()));
		// Switching to the earlier-orders tab hides today's list.
		assertEquals(View.GONE, today.getVisibility());

		order(false, "101:3");
		// The server ages the first order (3 × 6.00 = 18.00) by one day. The second order stays
		// today's, so the earlier list shows only the 18.00 one.
		server.ageOrders(1);
		order(false, "104:2");
		pull(before);
		waitFor("earlier order", () -> rows(before) == 1);
		// Yesterday is now minus 86,400,000 ms.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
		assertTrue(rowText(before, 0), rowText(before, 0).matches("福州鱼丸店\\|餐厅已确认\\|" + yesterday
				+ " \\d\\d:\\d\\d:\\d\\d\\|￥18.00\\|确认收货"));
		invalidWithoutPhone(((OrderActivity) main.mOrder).ordersBeforeTable);
		assertTrue(rowText(before, 0).contains("无效订单"));

		// as after paying or a push: back to today's tab, reloaded
		MyGlobal.showOeder();
		assertEquals(View.VISIBLE, today.getVisibility());
		assertEquals(View.GONE, before.getVisibility());
		waitFor("today's order", () -> rows(today) == 1);
		assertTrue(rowText(today, 0).contains("￥16.00"));
	}

	@Test
	public void detailAndTrackingFromRowThenReceiptConfirmedInTracking() {
		login();
		order(false, "101:3", "103:1");
		final MyListView lv = openOrders();
		waitFor("order row", () -> rows(lv) == 1);
		assertTrue(rowText(lv, 0).contains("￥25.00"));

		// Position 1 is the first order row, because the header is at 0.
		lv.performItemClick(row(lv, 0), 1, 1);
		final OrderDetailActivity detail = start(OrderDetailActivity.class, shadowOf(main).getNextStartedActivity());
		waitFor("detail", () -> screenText(detail).contains("沙县拌面"));
		String shown = screenText(detail);
		for (String s : new String[] { "其它 五四路1号", PHONE, "少辣", "沙县拌面|￥6.00 x 3份", "牛肉拉面|￥12.00 x 1份",
				"满30减5|1份|-5.00元" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		detail.findViewById(R.id.txtCloseOrder).performClick();
		// The phone chooser lists both restaurant phones, and tapping the first one starts a dial
		// intent for it.
		assertEquals("选择商家电话|0591-87654300|13805911000", String.join("|", texts(dialog().getWindow().getDecorView())));
		dialog().findViewById(R.id.txtCallPhone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0591-87654300", dial.getDataString());

		row(lv, 0).findViewById(R.id.txtOederJD).performClick();
		IntentForResult track = shadowOf(main).getNextStartedActivityForResult();
		final OrderTrackingsActivity tr = start(OrderTrackingsActivity.class, track.intent);
		// A second tracking screen is built from the same intent. It is used after the first
		// screen has confirmed receipt, to see the server refuse.
		final OrderTrackingsActivity stale = start(OrderTrackingsActivity.class, track.intent);
		waitFor("trackings", () -> tr.findViewById(R.id.btnShouHuo).getVisibility() == View.VISIBLE);
		assertTrue(screenText(tr), screenText(tr).matches(".*\\d\\d:\\d\\d:\\d\\d\\|餐厅已确认\\|\\d\\d:\\d\\d:\\d\\d\\|下单成功.*"));
		tr.findViewById(R.id.btnShouHuo).performClick();
		confirm("确认收货吗?");
		waitFor("received", () -> tr.isFinishing());
		assertEquals("收货成功", lastToast());
		// Handing result 1017 back to the home activity reloads the list, which then shows 已收货 and
		// offers 去点评.
		assertEquals(1017, shadowOf(tr).getResultCode());
		shadowOf(main).receiveResult(track.intent, 1017, null);
		waitFor("list reloaded", () -> rowText(lv, 0).contains("已收货"));
		assertTrue(rowText(lv, 0).contains("去点评"));

		// the same order confirmed again from a tracking screen opened before: the server refuses
		waitFor("stale trackings", () -> stale.findViewById(R.id.btnShouHuo).getVisibility() == View.VISIBLE);
		stale.findViewById(R.id.btnShouHuo).performClick();
		confirm("确认收货吗?");
		waitFor("refused", () -> "该订单当前不能确认收货".equals(lastToast()));
		assertFalse(stale.isFinishing());
	}

	@Test
	public void statusButtonsPayHurryCallAndConfirmReceipt() {
		login();
		order(false, "101:2", "103:1");
		// The online order is newest, so it is row 0: 16.00, awaiting payment. Its status button
		// starts the payment screen for that order number.
		String unpaid = order(true, "104:2");
		final MyListView lv = openOrders();
		waitFor("order rows", () -> rows(lv) == 2);
		// The order time is cut out, because it changes from run to run.
		assertEquals("福州鱼丸店|￥16.00|等待支付", rowText(lv, 0).replaceAll("\\|下单时间: [^|]*", ""));
		row(lv, 0).findViewById(R.id.txtOrderStatus).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckoutPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, ((CheckoutTable) pay.getSerializableExtra("data")).getData().getOrderno());

		// hurry by message: the type dialog, then the message dialog with the shop's usual text
		row(lv, 1).findViewById(R.id.txtOederCC).performClick();
		// The hurry dialog's message icon opens a second dialog, which is filled with the
		// restaurant's usual text.
		dialog().findViewById(R.id.imgCuiCanMsg).performClick();
		EditText msg = (EditText) dialog().findViewById(R.id.editMsg);
		assertEquals("您好，我的餐还没送到，麻烦快一点，谢谢！", msg.getText().toString());
		msg.setText("  ");
		dialog().findViewById(R.id.btnOk).performClick();
		waitFor("empty hurry refused", () -> "请填写催单信息".equals(lastToast()));
		msg.setText("快点送");
		dialog().findViewById(R.id.btnOk).performClick();
		// The success text appears in the latest dialog's content, not as a toast.
		waitFor("hurried", () -> "催餐留言成功".equals(dialogText()));

		// hurry by phone: one row per shop phone, a tap dials it
		row(lv, 1).findViewById(R.id.txtOederCC).performClick();
		dialog().findViewById(R.id.imgCuiCanPhone).performClick();
		// lineMain holds one row per restaurant phone, so child 1 is the second number.
		assertEquals("0591-87654300|13805911000", String.join("|", texts(dialog().findViewById(R.id.lineMain))));
		ViewGroup phones = (ViewGroup) dialog().findViewById(R.id.lineMain);
		phones.getChildAt(1).findViewById(R.id.txtCallPhone).performClick();
		assertEquals("tel:13805911000", shadowOf(main).getNextStartedActivity().getDataString());

		// Row 1 is the 24.00 order paid on delivery. After its receipt is confirmed, the row
		// offers a review and the hurry button is disabled.
		row(lv, 1).findViewById(R.id.txtOrderStatus).performClick();
		confirm("确认收货吗?");
		waitFor("received", () -> rowText(lv, 1).contains("已收货|"));
		assertEquals("收货成功", lastToast());
		assertTrue(rowText(lv, 1).contains("去点评"));
		assertFalse(row(lv, 1).findViewById(R.id.txtOederCC).isEnabled());
	}

	@Test
	public void reviewOrderAndEachFoodThenSeeItBack() {
		login();
		String no = order(false, "101:2", "103:1");
		// Receipt is confirmed through the API, so the row's status button opens the review
		// screen.
		assertTrue(new ObjService().getReturnMessage("tk_api.php?m=order&a=confirmGood", token() + "&orderno=" + no, app)
				.isSuccess());
		final MyListView lv = openOrders();
		waitFor("order row", () -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.txtOrderStatus).performClick();
		IntentForResult remarkFor = shadowOf(main).getNextStartedActivityForResult();
		final OrderRemarkActivity rm = start(OrderRemarkActivity.class, remarkFor.intent);
		// A second review screen from the same intent is kept to submit twice later.
		OrderRemarkActivity stale = start(OrderRemarkActivity.class, remarkFor.intent);
		assertTrue(screenText(rm).contains("2份 餐厅已确认|￥24.00|提交时间:"));
		waitFor("sliders", () -> rm.imgSelTime.getVisibility() == View.VISIBLE);
		for (View ruler : new View[] { find(rm.sMainView, MyDateView.class), find(rm.sMainView, MyDateView2.class) }) {
			assertTrue(ruler.isShown() && ruler.getWidth() > 0 && ruler.getHeight() > 0);
		}
		assertEquals(3, rm.imgSelServer.getTag());
		assertEquals(10, rm.imgSelTime.getTag());
		// Both sliders are touched at lWidth × 5 + 2 px. The time tag goes from 10 to 30 and the
		// service tag from 3 to 2, which the review page later shows as 30min and 中评.
		int x = rm.lWidth * 5 + 2;
		touch(rm.imgSelTime, MotionEvent.ACTION_DOWN, x, 5);
		touch(rm.imgSelTime, MotionEvent.ACTION_UP, x, 5);
		touch(rm.imgSelServer, MotionEvent.ACTION_DOWN, x, 5);
		touch(rm.imgSelServer, MotionEvent.ACTION_UP, x, 5);
		assertEquals(30, rm.imgSelTime.getTag());
		assertEquals(2, rm.imgSelServer.getTag());

		// The points are read now. The order review and one food review add 10 each, so 20 more
		// are expected at the end.
		int integral = Integer.parseInt(MyGlobal.loginTable.getData().getIntegral());
		rm.findViewById(R.id.btnOk).performClick();
		waitFor("empty review refused", () -> "亲，请写点评价吧".equals(lastToast()));
		((EditText) rm.findViewById(R.id.editMsg)).setText("送得很快");
		rm.findViewById(R.id.btnOk).performClick();
		confirm("确定提交评价?");
		waitFor("order reviewed", () -> "点评成功，获取10个积分".equals(dialogText()));
		// Three seconds let the success dialog's delayed work run. After that the order part is
		// hidden and the food rows are shown.
		idle(3000);
		assertEquals(View.VISIBLE, rm.lineMain.getVisibility());
		assertEquals(View.GONE, rm.sMainView.getVisibility());
		rm.findViewById(R.id.lineDD).performClick();
		waitFor("order tab closed", () -> "订单已经评价过了".equals(lastToast()));

		// One row per ordered food: 101 first, then 103.
		assertEquals(2, rm.lineMain.getChildCount());
		View food = rm.lineMain.getChildAt(0);
		assertEquals("沙县拌面|￥6.00|提交", String.join("|", texts(food)));
		food.findViewById(R.id.btnSubMit).performClick();
		waitFor("empty food review refused", () -> "亲，写点评价吧！".equals(lastToast()));
		((RatingBar) food.findViewById(R.id.rbKwStar)).setRating(4);
		((EditText) food.findViewById(R.id.editMsg)).setText("好吃");
		food.findViewById(R.id.btnSubMit).performClick();
		waitFor("food reviewed", () -> "点评成功，获取10个积分".equals(dialogText()));
		idle(3000);
		// The reviewed food's row is removed, leaving the other one.
		assertEquals(1, rm.lineMain.getChildCount());
		assertEquals(String.valueOf(integral + 20), MyGlobal.loginTable.getData().getIntegral());
		rm.findViewById(R.id.btnReturn).performClick();
		assertTrue(rm.isFinishing());
		assertEquals(1013, shadowOf(rm).getResultCode());

		// a review screen opened before: the server refuses the order and the food reviewed twice
		ShadowToast.reset();
		((EditText) stale.findViewById(R.id.editMsg)).setText("再评一次");
		stale.findViewById(R.id.btnOk).performClick();
		confirm("确定提交评价?");
		// The toast log was reset before this, so the earlier 订单已经评价过了 toast cannot satisfy the
		// wait.
		waitFor("order review refused", () -> "订单已经评价过了".equals(lastToast()));
		View staleFood = stale.lineMain.getChildAt(0);
		((EditText) staleFood.findViewById(R.id.editMsg)).setText("再评");
		staleFood.findViewById(R.id.btnSubMit).performClick();
		waitFor("food review refused", () -> "该美食已经评价过了".equals(lastToast()));

		shadowOf(main).receiveResult(remarkFor.intent, 1013, null);
		// Handing 1013 back reloads the list, and the row's button then opens the review to view.
		waitFor("list reloaded", () -> rowText(lv, 0).contains("查看点评"));
		row(lv, 0).findViewById(R.id.txtOrderStatus).performClick();
		IntentForResult seeFor = shadowOf(main).getNextStartedActivityForResult();
		final OrderRemarkSeeActivity see = start(OrderRemarkSeeActivity.class, seeFor.intent);
		final ListView foods = (ListView) see.findViewById(R.id.lvData);
		waitFor("review shown", () -> foods.getChildCount() == 2);
		String shown = screenText(see);
		// The shown review carries the service and time chosen on the sliders, the order comment,
		// the reviewed food with its text, and the other food, which has no review yet.
		assertTrue(shown, shown.matches(".*福州鱼丸店\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|服务质量：中评     配送时间：30min\\|送得很快\\|"
				+ "沙县拌面\\|好吃\\|\\d{4}-.*\\|牛肉拉面\\|.*"));
		assertEquals(4f, ((RatingBar) foods.getChildAt(0).findViewById(R.id.rbKwStar)).getRating(), 0);
		// The unreviewed second food opens the review screen in food-only mode. The order part is
		// hidden and only that food is listed.
		foods.getChildAt(1).findViewById(R.id.btnPraise).performClick();
		IntentForResult againFor = shadowOf(see).getNextStartedActivityForResult();
		assertTrue(againFor.intent.getBooleanExtra("isFoodPraise", false));
		final OrderRemarkActivity again = start(OrderRemarkActivity.class, againFor.intent);
		assertEquals(View.GONE, again.sMainView.getVisibility());
		assertEquals("牛肉拉面|￥12.00|提交", String.join("|", texts(again.lineMain)));
		((EditText) again.lineMain.findViewById(R.id.editMsg)).setText("不错");
		again.lineMain.findViewById(R.id.btnSubMit).performClick();
		// Reviewing the last food finishes the screen with 1013. Handing that to the review page
		// finishes it in turn with 1014.
		waitFor("last food reviewed", () -> again.isFinishing());
		assertEquals(1013, shadowOf(again).getResultCode());
		shadowOf(see).receiveResult(againFor.intent, 1013, null);
		assertTrue(see.isFinishing());
		assertEquals(1014, shadowOf(see).getResultCode());
	}

	@Test
	public void reviewedOrderWithoutFoodsOpens() {
		// An empty QueryOrdersTable in food-only mode must not close the screen.
		OrderRemarkActivity rm = start(OrderRemarkActivity.class, new Intent(app, OrderRemarkActivity.class)
				.putExtra("data", new QueryOrdersTable()).putExtra("isFoodPraise", true));
		assertFalse(rm.isFinishing());
	}

	private static void invalidWithoutPhone(QueryOrdersTable t) {
		// Status "5" is drawn as 无效订单, and the empty phone array gives the restaurant no phone.
		t.getData().get(0).setOrderStatus("5");
		t.getData().get(0).setRsPhone(new String[0]);
	}

	/**
	 * Depth-first search that returns the first view of the class, or null.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
