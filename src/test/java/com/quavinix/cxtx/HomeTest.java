/*
 * Drives the home screen (MainActivity) and its side menu under Robolectric against a local
 * ApiServer, and checks what reaches the screen, the shared preferences and the started intents.
 * Each test starts the home with the inherited startHome or builds MainActivity after a chosen
 * location fix. The helpers read the restaurant list through its adapter rather than its drawn
 * children, and they find dialogs by the text they show. Asynchronous loads are awaited with
 * waitFor on a condition. Some tests stop the server and restart it on the same port, so the base
 * address the app has saved still reaches it.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavinix.lib.MyListView;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.MyShared;

import stubserver.ApiServer;

/** The home page (MainContent) and the side menu (MainLeftContent) against the server stand-in. */
public class HomeTest extends AppTestBase {

	@Test
	public void startupChainLoadsTheAreaListInPagesWithRefresh() {
		MainActivity main = startHome();
		// The startup chain stores the city code, the service base address, a client id, an access
		// token and the position in preferences; the base must equal the running server's address.
		assertEquals("0591", pref("cityCode"));
		assertEquals(server.base(), pref("priServiceName"));
		assertTrue(pref("clientId").length() > 0 && pref("access_token").length() > 0);
		assertEquals("26.08,119.3", pref("latlng"));
		assertEquals("五四路商圈", ((TextView) main.findViewById(R.id.txtAddress)).getText().toString());

		final MyListView lv = list(main);
		// The first page holds 10 restaurants; the second page adds the remaining 3, so the list
		// reaches 13.
		assertEquals(10, rows(lv));
		View r0 = row(lv, 0);
		assertEquals("福州鱼丸店", text(r0, R.id.txtTitle));
		assertEquals(3.5f, ((RatingBar) r0.findViewById(R.id.rbKwStar)).getRating(), 0.01);
		// The leading spaces and the bar are part of the expected text, so layout text changes
		// break this check.
		assertEquals("   |   关注度:5", text(r0, R.id.txtFocus));
		assertEquals("月售20单 /  15元起送  /  25分钟", text(r0, R.id.txtContent));
		assertEquals(View.GONE, r0.findViewById(R.id.txtStatus).getVisibility());

		// load more: the footer row brings page 2 (the last 3), then goes away
		final View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// The footer sits at the adapter's last position; a visible first child shows that more
		// pages can still load.
		assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
		// A click on the footer's position, with id -1, is what asks for the next page.
		lv.performItemClick(footer, lv.getAdapter().getCount() - 1, -1);
		waitFor("page 2", () -> rows(lv) == 13);
		assertEquals(View.VISIBLE, row(lv, 10).findViewById(R.id.imgYuYue).getVisibility());
		View closed = row(lv, 11);
		assertEquals("打烊", text(closed, R.id.txtStatus));
		// A closed restaurant's title is greyed to #A2A2A2 and its row is disabled, so it can't be
		// tapped.
		assertEquals(Color.parseColor("#A2A2A2"), ((TextView) closed.findViewById(R.id.txtTitle)).getCurrentTextColor());
		assertFalse(closed.isEnabled());
		assertEquals("忙碌不接单", text(row(lv, 12), R.id.txtStatus));
		// Once the server has no further page, the footer's child is hidden instead of the footer
		// being removed.
		waitFor("no more pages", () -> ((ViewGroup) footer).getChildAt(0).getVisibility() == View.GONE);

		// pull to refresh: back to page 1
		pull(lv);
		// Pulling resets paging, so the count drops from 13 back to 10.
		waitFor("refreshed to page 1", () -> rows(lv) == 10);

		// a tap opens the restaurant
		View r1 = row(lv, 1);
		// Adapter position 2 is restaurant row 1 because position 0 is the refresh header; its rsp
		// is fz002.
		lv.performItemClick(r1, 2, 1);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("fz002", shop.getStringExtra("rsp"));
	}

	@Test
	public void fixWithoutCityCodeAsksForTheCityAndGoesOn() throws Exception {
		// A fix with an empty city code and empty names gives startup nothing to match, so it
		// opens CityListActivity.
		giveLocation(26.0856, 119.3035, "", "", "");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("city list opened", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent toCity = shadowOf(main).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), toCity.getComponent().getClassName());

		// the first load fails (server down); a pull refresh brings the cities
		int port = server.port();
		server.stop();
		final CityListActivity city = Robolectric.buildActivity(CityListActivity.class, toCity).setup().get();
		final ListView cities = (ListView) city.findViewById(R.id.lvData);
		// An adapter set while the server is down marks the end of the failed first load.
		waitFor("failed load", () -> cities.getAdapter() != null);
		server = ApiServer.start(port);
		pull((MyListView) cities);
		idle(0);
		// Checked right after the pull starts, before the cities arrive.
		assertListInStepWhileWorking(cities);
		// The adapter holds 5 entries; position 1 is 福州 and position 2 is 厦门.
		waitFor("cities", () -> cities.getAdapter().getCount() == 5);
		View fuzhou = cities.getAdapter().getView(1, null, cities);
		assertEquals("福州", text(fuzhou, R.id.txtTitle));
		assertEquals("厦门", text(cities.getAdapter().getView(2, null, cities), R.id.txtTitle));
		// Choosing a city saves its code 0591 and finishes the list with result code 1000.
		cities.performItemClick(fuzhou, 1, 0);
		assertTrue(city.isFinishing());
		assertEquals(1000, shadowOf(city).getResultCode());
		assertEquals("0591", pref("cityCode"));

		// Handing that result back to MainActivity lets it go on with the startup chain and load
		// the restaurants.
		shadowOf(main).receiveResult(toCity, 1000, null);
		waitFor("restaurant list", () -> screenText(main).contains("福州鱼丸店"));
		assertEquals(server.base(), pref("priServiceName"));
	}

	@Test
	public void newerVersionOffersTheUpdateDownloadAndInstall() throws Exception {
		// the server's data file with a version newer than the app's 1.0
		int port = server.port();
		server.stop();
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json")
				.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonObject("version").addProperty("versionNo", "1.1");
		File f = File.createTempFile("data", ".json");
		// The temporary copy is removed when the JVM exits.
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.data", f.getPath());
		try {
			server = ApiServer.start(port);
		} finally {
			// The property is cleared right after the start, so later server starts use the
			// default data file.
			System.clearProperty("stubserver.data");
		}

		giveHomeLocation();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The prompt is found by its button text, because it shows only once the version check
		// returns.
		waitFor("update prompt", () -> dialogWith("立即更新") != null);
		Dialog prompt = dialogWith("立即更新");
		assertTrue(texts(prompt.getWindow().getDecorView()).contains("下回更新"));
		// The texts are joined with "|" because "发现新版本" is part of a longer text, and
		// List.contains would only match a whole entry.
		assertTrue(String.join("|", texts(prompt.getWindow().getDecorView())).contains("发现新版本"));
		prompt.findViewById(R.id.btnOk).performClick();

		// Accepting downloads the package to the files dir as update.apk; the installer intent
		// follows the download.
		waitFor("installer asked", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(app.getFilesDir(), "update.apk");
		assertEquals("file://" + apk.getAbsolutePath(), install.getData().toString());
		assertEquals("stand-in update package, version 1.1",
				new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void startupRefusalsShowTheirTips() {
		// a city the server does not serve: newVersion refuses and only a retry is offered
		giveLocation(22.54, 114.06, "0755", "广东省深圳市", "福田区");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("refusal", () -> dialogWith("该城市暂未开通服务") != null);
		assertTrue(texts(dialogWith("该城市暂未开通服务").getWindow().getDecorView()).contains("点击重试"));

		// a served city but a spot outside every area: the "not covered" tip, whose button opens the area choice
		app.getSharedPreferences("123wmw", 0).edit().clear().commit();
		// 0591 is served, but this point lies outside every area, so the home shows the tip
		// instead of a list.
		giveLocation(26.3, 119.6, "0591", "福建省福州市", "晋安区");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View tip = main.findViewById(R.id.lineMainContent_tip);
		waitFor("not covered tip", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals("当前区域未覆盖，努力覆盖中", text(main.getWindow().getDecorView(), R.id.txtMainContent_tip));
		TextView btn = (TextView) main.findViewById(R.id.btnMainOk_tip);
		assertEquals("切换区域", btn.getText().toString());
		// No area accepted the point, so the position is not saved and latlng stays empty.
		assertEquals("", pref("latlng"));
		btn.performClick();
		assertEquals(ChgAreaActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sortAndFiltersReloadTheListFromTheServer() {
		MainActivity main = startHome();
		final MyListView lv = list(main);
		// rl[i] pairs with sorts[i]: the label the sort button should show, and the expected start
		// of the first two titles joined with "|". rl1 comes last to restore the default order.
		int[] rl = { R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl1 };
		String[][] sorts = { { "评价最好", "永和鲜浆" }, { "关注数最多", "黄焖鸡米饭" }, { "销售最高", "老字号锅边" },
				{ "送餐速度最快", "福州鱼丸店|台湾奶茶铺" }, { "默认排序", "福州鱼丸店|沙县小吃" } };
		for (int i = 0; i < rl.length; i++) {
			final String[] s = sorts[i];
			main.findViewById(R.id.rlZongHeSort).performClick();
			// The sort dialog is recognized by one of its option texts.
			Dialog d = dialogWith("送餐速度最快");
			d.findViewById(rl[i]).performClick();
			assertFalse(d.isShowing());
			assertEquals(s[0], text(main.getWindow().getDecorView(), R.id.txtZongHeSort));
			// startsWith lets a single title check only row 0; for example, "评价最好" needs row 0 to
			// be 永和鲜浆, and title returns "" for missing rows, so the wait keeps going.
			waitFor(s[0], () -> (title(lv, 0) + "|" + title(lv, 1)).startsWith(s[1]));
		}

		// taste: 甜品饮品
		pickFilter(main, R.id.rlKouWeiSort, "甜品饮品");
		waitFor("desserts", () -> rows(lv) == 2 && "台湾奶茶铺".equals(title(lv, 0)));
		assertEquals("甜品饮品", text(main.getWindow().getDecorView(), R.id.txtKouWeiSort));
		// promotion: 新店推荐; the taste label goes back
		pickFilter(main, R.id.rlCuXiaoSort, "新店推荐");
		waitFor("new shops", () -> rows(lv) == 3 && "永和鲜浆".equals(title(lv, 0)));
		assertEquals("菜品口味", text(main.getWindow().getDecorView(), R.id.txtKouWeiSort));
		pickFilter(main, R.id.rlCuXiaoSort, "全部");
		waitFor("all again", () -> rows(lv) == 10);
		// "全部" brings back all 10 first-page rows and the promotion button's default label.
		assertEquals("活动促销", text(main.getWindow().getDecorView(), R.id.txtCuXiaoSort));
	}

	@Test
	public void followByLongPressAndMyFollows() {
		final MainActivity main = startHome();
		final MyListView lv = list(main);
		// logged out: no follow, and "my follows" asks for the login
		longPress(lv, 0);
		waitFor("login needed", () -> "登录后才能执行关注".equals(lastToast()));
		main.findViewById(R.id.rlMeFocus).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		registerAndLogin("follower", "13800000002", "secret2");
		longPress(lv, 0);
		// Logged in, a long press asks for confirmation first.
		Dialog ask = dialogWith("确定关注?");
		ask.findViewById(R.id.btnOk).performClick();
		waitFor("followed", () -> "关注成功".equals(lastToast()));
		// The follow count on the logged-in user's data rises from 0 to 1.
		assertEquals(1, MyGlobal.loginTable.getData().getFocus());

		main.findViewById(R.id.rlMeFocus).performClick();
		// "My follows" reloads the same list view with only the followed restaurant.
		waitFor("my follows", () -> rows(lv) == 1);
		assertEquals("福州鱼丸店", title(lv, 0));
		// Its focus count shows 6, one more than the 5 on the home list.
		assertEquals("   |   关注度:6", text(row(lv, 0), R.id.txtFocus));

		// unfollow inside "my follows": the list reloads empty
		longPress(lv, 0);
		dialogWith("确定取消关注?").findViewById(R.id.btnOk).performClick();
		waitFor("unfollowed", () -> "取消成功".equals(lastToast()) && rows(lv) == 0);
		assertEquals(0, MyGlobal.loginTable.getData().getFocus());
	}

	@Test
	public void unfinishedOrderShowsDetailsAndCanBeHurried() throws Exception {
		MainActivity main = startHome();
		final MyListView lv = list(main);
		registerAndLogin("eater", "13800000003", "secret3");
		// The order is placed straight through the service, for restaurant fz001, which is row 0.
		placeOrder();
		// A pull makes the list fetch again, so the new order is reflected on its row.
		pull(lv);
		waitFor("order on its row", () -> row(lv, 0).findViewById(R.id.lineCuiDan).getVisibility() == View.VISIBLE);
		// Only the restaurant with an unfinished order shows the hurry block.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.lineCuiDan).getVisibility());

		row(lv, 0).findViewById(R.id.txtDDXX).performClick();
		List<String> detail = texts(dialogWith("订单详情").getWindow().getDecorView());
		assertTrue(detail.contains("沙县拌面"));
		// The detail shows the food name and the unit price times the count, here ￥6.00 x 3份.
		assertTrue(detail.contains("￥6.00 x 3份"));

		// hurry by message: empty text is refused, then the message reaches the server
		row(lv, 0).findViewById(R.id.txtCuiDan).performClick();
		Dialog type = dialogWith("选择催餐方式");
		type.findViewById(R.id.imgCuiCanMsg).performClick();
		// Choosing the message method closes the method dialog before the message dialog opens.
		assertFalse(type.isShowing());
		Dialog msg = dialogWith("催餐留言");
		EditText edit = (EditText) msg.findViewById(R.id.editMsg);
		assertTrue(edit.getText().toString().startsWith("您好，我的餐还没送到"));
		// A single space counts as empty, so the text is trimmed before the check.
		edit.setText(" ");
		msg.findViewById(R.id.btnOk).performClick();
		waitFor("empty refused", () -> "请填写催单信息".equals(lastToast()));
		edit.setText("麻烦快一点");
		msg.findViewById(R.id.btnOk).performClick();
		waitFor("hurried", () -> dialogWith("催餐留言成功") != null);
		// The server's message list is read with the same token, to confirm the message was
		// stored; the list text doubles as the failure message.
		ObjService s = new ObjService();
		String list = s.getReturnMessage("tk_api.php?m=message&a=getMsgList",
				"access_token=" + MyShared.getAccessToken(app), app).jsonStr;
		assertTrue(list, list.contains("麻烦快一点"));

		// hurry by phone: the restaurant's numbers, a tap dials
		row(lv, 0).findViewById(R.id.txtCuiDan).performClick();
		dialogWith("选择催餐方式").findViewById(R.id.imgCuiCanPhone).performClick();
		// The phone dialog is found by the mobile number and also lists the landline
		// 0591-87654300.
		Dialog phones = dialogWith("13805911000");
		assertTrue(texts(phones.getWindow().getDecorView()).contains("0591-87654300"));
		// The tap dials the landline with ACTION_DIAL and closes the dialog.
		phones.findViewById(R.id.txtCallPhone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0591-87654300", dial.getData().toString());
		assertFalse(phones.isShowing());
	}

	@Test
	public void pictureThatFailedIsFetchedAgain() {
		// a list picture that failed while the server was down loads on the next request
		final List<Bitmap> got = new ArrayList<Bitmap>();
		AsyncImageLoader loader = new AsyncImageLoader(app, 300, 300);
		String url = server.base() + "img/fz001.png";
		int port = server.port();
		server.stop();
		loader.loadDrawable(url, (b, u) -> got.add(b));
		// With the server down, the first callback delivers null.
		waitFor("failed load", () -> got.size() == 1 && got.get(0) == null);
		server = ApiServer.start(port);
		// The second request returns null, so nothing from the failure was kept; the bitmap then
		// arrives through the callback.
		assertNull(loader.loadDrawable(url, (b, u) -> got.add(b)));
		waitFor("picture on the next request", () -> got.size() == 2 && got.get(1) != null);
	}

	@Test
	public void sideMenuSwitchesPagesAndBackExits() {
		final MainActivity main = startHome();
		// Logged out, the menu shows login and register buttons that start their activities.
		main.findViewById(R.id.btnLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnReg).performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// pages[i] is the page expected after touching lines[i]; line1 comes last and returns to
		// MainContent.
		Class<?>[] pages = { OrderActivity.class, MessageMainActivity.class, GiftActivity.class, AboutActivity.class,
				MainContent.class };
		int[] lines = { R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line1 };
		for (int i = 0; i < lines.length; i++) {
			// The menu is opened each round because choosing a page closes it.
			main.findViewById(R.id.imgShowLeft).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			// Menu items are hit with a raw down/up touch pair rather than performClick.
			touch(main.findViewById(lines[i]));
			final Class<?> page = pages[i];
			// The switch counts as done when mCurrentMain has the expected type and is visible.
			waitFor(page.getSimpleName(), () -> page.isInstance(main.mCurrentMain) && main.mCurrentMain.isVisible());
			assertFalse(main.getSlidingMenu().isMenuShowing());
			idle(300);
		}
		// Pages left behind are hidden, not removed.
		assertTrue(main.mOrder.isHidden() && main.mAbout.isHidden());

		// the avatar opens the user page of the logged-in user
		registerAndLogin("menuuser", "13800000004", "secret4");
		main.findViewById(R.id.imgPhoto).performClick();
		waitFor("user page", () -> main.mCurrentMain instanceof UserActivity && main.mCurrentMain.isVisible());
		// After login, the avatar opens UserActivity with the logged-in user's name.
		assertEquals("menuuser", text(main.mUser.getView(), R.id.txtUserName));

		// back: closes an open menu first; then two presses within 2 s exit
		main.getSlidingMenu().showMenu();
		// Toasts are reset so the next check sees only what this back press shows.
		ShadowToast.reset();
		main.onBackPressed();
		// With the menu open, back only closes it and shows no toast.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNull(lastToast());
		main.onBackPressed();
		assertEquals("再按一次退出程序", lastToast());
		// Waiting 2100 ms passes the 2 s window, so the next press shows the toast again instead
		// of exiting.
		idle(2100);
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		// A second press within the window finishes the activity and clears MyGlobal.isMainShow.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(MyGlobal.isMainShow);
	}

	// ---- helpers ----

	/** Puts a cash order for 3 x 沙县拌面 at 福州鱼丸店 to the logged-in user's new address, as the app posts it. */
	private void placeOrder() throws Exception {
		ObjService s = new ObjService();
		// The token starts with "&" so it can be appended to info; substring(1) drops it when it
		// is the only parameter.
		String token = "&access_token=" + MyShared.getAccessToken(app);
		assertTrue(s.getReturnMessage("tk_api.php?m=area&a=addAddress", "info={\"address\":\"五四路100号\",\"phone\":"
				+ "\"13800000003\",\"buildId\":\"101\",\"backupPhone\":\"\"}" + token, app).isSuccess());
		// The id of the address just added is read back as the first entry of getAddress.
		String addr = new JSONObject(s.getReturnMessage("tk_api.php?m=area&a=getAddress", token.substring(1), app).jsonStr)
				.getJSONArray("data").getJSONObject(0).getString("addressId");
		// The checkout asks for food 101 x 3, to the new address, with payOnline 0 and no
		// pre-order time.
		assertTrue(s.getReturnMessage("tk_api.php?m=order&a=checkout", "info={\"rsp\":\"fz001\",\"shopCarFoods\":"
				+ "[{\"foodId\":\"101\",\"fnums\":\"3\"}],\"addressId\":\"" + addr + "\",\"payOnline\":\"0\","
				+ "\"preOrderTime\":\"\",\"info\":\"\"}" + token, app).isSuccess());
	}

	private static MyListView list(Activity a) {
		// Both the home list and the city list use the id lvData.
		return (MyListView) a.findViewById(R.id.lvData);
	}

	/** Restaurant rows in the list (without the refresh header and the load-more footer). */
	private static int rows(ListView lv) {
		// The cast assumes the list wraps its adapter for header and footer; the wrapped count
		// leaves both out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i as the list's adapter makes it. */
	private static View row(ListView lv, int i) {
		// Position i + 1 skips the refresh header; a null convertView makes a fresh view each
		// call, not the row on screen.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String title(ListView lv, int i) {
		// Returns "" when the list has fewer rows, so waits don't throw while a reload is under
		// way.
		return rows(lv) > i ? text(row(lv, i), R.id.txtTitle) : "";
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The newest showing dialog with the text, or null. */
	private static Dialog dialogWith(String text) {
		List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		// Reversing puts the newest dialog first, so a repeated text resolves to the latest
		// dialog.
		Collections.reverse(shown);
		for (Dialog d : shown) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** Picks the row of a taste / promotion filter dialog. */
	private void pickFilter(MainActivity main, int button, String name) {
		main.findViewById(button).performClick();
		Dialog d = null;
		// The last showing dialog holding an lvData list is taken as the filter dialog.
		for (Dialog x : ShadowDialog.getShownDialogs()) {
			if (x.isShowing() && x.findViewById(R.id.lvData) != null) {
				d = x;
			}
		}
		ListView lv = (ListView) d.findViewById(R.id.lvData);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (name.equals(text(r, R.id.txtTitle))) {
				// The click goes to the row's rlSearch child, and choosing a row closes the
				// dialog.
				r.findViewById(R.id.rlSearch).performClick();
				assertFalse(d.isShowing());
				return;
			}
		}
		throw new AssertionError("no filter " + name);
	}

	private void longPress(ListView lv, int i) {
		// The listener is called directly, with adapter position i + 1 for the header and id i;
		// the idle lets the response run.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), i + 1, i);
		idle(100);
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one downTime, with the up 50 ms later at the same point (1, 1).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
