/*
 * Exercises the gifts page and the about page, both reached through the home screen's side menu,
 * against the ApiServer. earnPoints and api set up server-side state with direct HTTP posts to
 * tk_api.php, and api fails unless the reply has result 1. The gift tests then follow the user's
 * path: the detail dialog, login when logged out, and the exchange form. Results are passed back
 * to main with receiveResult, and points are checked on screen and on the server. The about test
 * covers the hotline dial, feedback, the version check, the share text and the update download.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.quavinix.sys.MyGlobal;

public class GiftAboutTest extends AppTestBase {

	@Test
	public void loggedOutUserLogsInAndExchangesGiftForPoints() throws Exception {
		// The account gets its points on the server before the app starts, so the app is still
		// logged out here and the points row stays hidden.
		earnPoints("giftfan", "13800000011", "secret1");
		final MainActivity main = startHome();
		tapRow(main, R.id.line4);
		waitFor("gift list", () -> screenText(main).contains("精美水杯"));
		assertEquals(View.GONE, main.findViewById(R.id.lineGiftIntegral).getVisibility());
		final Dialog dlg = openGift(main, "便携纸巾");
		assertEquals("10分", text(dlg.findViewById(R.id.txtGrade)));
		final GiftActivity gift = (GiftActivity) main.mGift;
		// The wait ends only when the loaded picture and the dialog's drawable are the same bitmap
		// object.
		waitFor("gift picture", () -> gift.imgBitmap != null
				&& ((BitmapDrawable) ((ImageView) dlg.findViewById(R.id.imgPho)).getDrawable()).getBitmap() == gift.imgBitmap);

		dlg.findViewById(R.id.txtDuiHuan).performClick();
		// When logged out, the exchange tap shows a toast and starts LoginActivity instead.
		waitFor("login prompt", () -> "请先登录".equals(lastToast()));
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(R.id.editUser)).setText("giftfan");
		((TextView) login.findViewById(R.id.editPass)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("login", () -> login.isFinishing());
		// Handing code 1001 to main makes it show the 20 points earned: 10 for the order review
		// and 10 for the food review.
		shadowOf(main).receiveResult(toLogin, 1001, null);
		assertEquals("20分", text(main.findViewById(R.id.txtGiftIntegral)));

		dlg.findViewById(R.id.txtDuiHuan).performClick();
		Intent toExchange = shadowOf(main).getNextStartedActivity();
		// Once logged in, the same tap starts the exchange for gift id 4 and closes the dialog.
		assertEquals("4", toExchange.getStringExtra("giftId"));
		assertTrue(!dlg.isShowing());
		final GiftExchangeActivity ex = Robolectric.buildActivity(GiftExchangeActivity.class, toExchange).setup().get();
		// The form is given time to finish its startup before the fields are filled.
		idle(300);
		fill(ex, "张三", "13800000011", "五四路1号");
		ex.findViewById(R.id.btnOk).performClick();
		waitFor("exchange done", () -> ex.isFinishing());
		assertEquals(1015, shadowOf(ex).getResultCode());
		shadowOf(main).receiveResult(toExchange, 1015, null);
		// The gift costs 10 points, which the dialog showed earlier, so 20 − 10 = 10 is shown on
		// the page and in the login line.
		assertEquals("10分", text(main.findViewById(R.id.txtGiftIntegral)));
		assertTrue(text(main.findViewById(R.id.txtLoginContent)).startsWith("积分:10 "));
		// the server took the points: a fresh login reads the lower total
		assertEquals("10", api("user&a=login", "name=giftfan&pwd=secret1").getJSONObject("data").getString("integral"));

		// a refresh the server does not answer empties the list, and the list is told first
		server.stop();
		ListView lv = (ListView) main.findViewById(R.id.lvGiftData);
		// The refresh request fails because the server was stopped above.
		pull(lv);
		idle(100);
		// The counts are checked while the worker is still running, before the looper runs again.
		assertListInStepWhileWorking(lv);
		waitFor("emptied", () -> lv.getAdapter().getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount());
	}

	@Test
	public void exchangeRefusedWithoutPointsAndFormChecks() {
		final MainActivity main = startHome();
		// A freshly registered account starts with 0 points.
		registerAndLogin("nopoints", "13800000012", "secret2");
		tapRow(main, R.id.line4);
		waitFor("gift list", () -> screenText(main).contains("精美水杯"));
		assertEquals("0分", text(main.findViewById(R.id.txtGiftIntegral)));
		Dialog dlg = openGift(main, "便携纸巾");
		dlg.findViewById(R.id.txtDuiHuan).performClick();
		waitFor("refused", () -> "您当前的积分不足".equals(lastToast()));
		// The refusal here happens in the app: no activity starts and the dialog stays open.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(dlg.isShowing());

		// the form's own checks, then the server's refusal when the points fall short
		Intent i = new Intent(main, GiftExchangeActivity.class).putExtra("giftId", "4");
		final GiftExchangeActivity ex = Robolectric.buildActivity(GiftExchangeActivity.class, i).setup().get();
		idle(300);
		// Each step fills one more field; an address of only a space still counts as empty.
		String[][] steps = { { "", "", "", "真实姓名不能为空" }, { "张三", "", "", "联系电话不能为空" },
				{ "张三", "13800000012", " ", "您的地址不能为空" } };
		for (String[] s : steps) {
			fill(ex, s[0], s[1], s[2]);
			ex.findViewById(R.id.btnOk).performClick();
			// A short idle lets the toast show before it is read.
			idle(10);
			assertEquals(s[3], lastToast());
		}
		fill(ex, "张三", "13800000012", "五四路1号");
		ex.findViewById(R.id.btnOk).performClick();
		waitFor("server refusal", () -> "您当前的积分不足".equals(lastToast()));
		assertTrue(!ex.isFinishing());
		// The refused exchange leaves the stored point total at 0.
		assertEquals("0", MyGlobal.loginTable.getData().getIntegral());
	}

	@Test
	public void aboutShowsHotlineSharesAndAnswersUpdateCheck() throws Exception {
		final MainActivity main = startHome();
		tapRow(main, R.id.line5);
		waitFor("hotline", () -> "400-800-1234".equals(text(main.findViewById(R.id.txtAboutPhone))));
		assertEquals("当前版本：1.0", text(main.findViewById(R.id.txtAboutUpdate)));

		main.findViewById(R.id.rlAboutPhone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());

		main.findViewById(R.id.rlAboutFeedback).performClick();
		Intent fb = shadowOf(main).getNextStartedActivity();
		Activity leave = Robolectric.buildActivity(LeaveMsgActivity.class, fb).setup().get();
		assertEquals("反馈建议", text(leave.findViewById(R.id.txtTitle)));

		main.findViewById(R.id.rlAboutUpdate).performClick();
		waitFor("up to date", () -> "当前已经是最新版本".equals(lastToast()));

		// an older installed version: re-entering the page finds the update, which is downloaded and installed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		idle(300);
		tapRow(main, R.id.line5);
		final AboutActivity about = (AboutActivity) main.mAbout;
		// The wait ends on the version reply reporting 1 and on the check's dialog being closed.
		waitFor("update found", () -> about.versionTable.getData().getIsCurrentVer() == 1
				&& !ShadowDialog.getLatestDialog().isShowing());
		// the share text carries the update address once, also after re-entering the page
		main.findViewById(R.id.txtAboutSFriend).performClick();
		// The share goes through a chooser whose EXTRA_INTENT holds the SEND intent.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("哦！" + server.base() + "update.apk"));
		main.findViewById(R.id.rlAboutUpdate).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.findViewById(R.id.txtContent)).startsWith("发现新版本"));
		// Confirming downloads the package and then starts an install view intent for the file.
		confirm.findViewById(R.id.btnOk).performClick();
		final Intent[] install = new Intent[1];
		waitFor("install", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's path points at the downloaded file, whose contents are read back.
		String apk = new String(Files.readAllBytes(new java.io.File(install[0].getData().getPath()).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(apk.startsWith("stand-in update package"));
	}

	/** Presses and releases a side-menu row (the rows answer touches). */
	private void tapRow(MainActivity main, int id) {
		View row = main.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// The touches are sent at 0,0 and followed by 400 ms of idle, so the side-menu page can
		// switch.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(400);
	}

	/** Taps the gift row with the title and returns the detail dialog. */
	private Dialog openGift(MainActivity main, String title) {
		ListView lv = (ListView) main.findViewById(R.id.lvGiftData);
		ListAdapter a = lv.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			// Rows with item id -1 are headers or footers and are skipped.
			if (a.getItemId(p) != -1) {
				View v = a.getView(p, null, lv);
				if (title.equals(text(v.findViewById(R.id.txtTitle)))) {
					lv.performItemClick(v, p, a.getItemId(p));
					// The dialog that the item click opened is the latest one shown.
					return ShadowDialog.getLatestDialog();
				}
			}
		}
		throw new AssertionError("no gift " + title);
	}

	private static void fill(Activity a, String name, String phone, String address) {
		((TextView) a.findViewById(R.id.editName)).setText(name);
		((TextView) a.findViewById(R.id.editPhone)).setText(phone);
		((TextView) a.findViewById(R.id.editAddress)).setText(address);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Points the server's own way: one order received and reviewed (order and food, 10 points each). */
	private void earnPoints(String user, String phone, String pass) throws Exception {
		// The registration details go as JSON in the info field.
		api("user&a=register", "info=" + new JSONObject().put("username", user).put("phone", phone).put("pwd", pass));
		String token = "&access_token="
				+ api("user&a=login", "name=" + user + "&pwd=" + pass).getJSONObject("data").getString("access_token");
		// Checkout needs an address id, so an address is added and read back first.
		api("area&a=addAddress", "info=" + new JSONObject().put("address", "五四路1号").put("phone", phone) + token);
		String addressId = api("area&a=getAddress", token).getJSONArray("data").getJSONObject(0).getString("addressId");
		String foods = "[{\"foodId\":\"101\",\"fnums\":\"3\"}]";
		// The checkout is for three of food 101 from shop fz001, without online payment.
		String orderno = api("order&a=checkout", "info=" + new JSONObject().put("rsp", "fz001").put("shopCarFoods", foods)
				.put("addressId", addressId).put("payOnline", "0") + token).getJSONObject("data").getString("orderno");
		// The order is confirmed as received before it is reviewed.
		api("order&a=confirmGood", "orderno=" + orderno + token);
		JSONObject review = new JSONObject().put("orderno", orderno).put("content", "好吃").put("fwStar", "5");
		api("order&a=orderPraise", "info=" + review.put("sendTime", "30") + token);
		// The same review object is reused, so the food review also carries sendTime 30 as well as
		// foodId 101.
		api("order&a=foodPraise", "info=" + review.put("foodId", "101") + token);
	}

	/** One request to the server stand-in; fails unless it answers result 1. */
	private JSONObject api(String ma, String body) throws Exception {
		// ma already contains "&a=", so for example "user&a=login" becomes m=user&a=login.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "tk_api.php?m=" + ma).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// Splitting on \A reads the whole body as one token.
			JSONObject j = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
			assertEquals(ma + ": " + j, 1, j.getInt("result"));
			return j;
		}
	}
}
