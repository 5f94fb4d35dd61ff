/*
 * Drives the app's area, search, scan and link screens from start to finish against the ApiServer
 * that AppTestBase starts for each test. Each test opens the home page at the home position and
 * taps a control. started() catches the intent that the tap produced, and the next screen is built
 * from that same intent. waitFor then runs the looper until the rows, texts, toasts or saved
 * preferences match. Robolectric does not carry results between screens that are built separately,
 * so the test passes each result code back to the caller with receiveResult. Rows are read through
 * the list adapter, and any position whose item id is -1 is skipped.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** Changing the delivery area, searching restaurants, scanning a restaurant's code, links. */
public class AreaSearchTest extends AppTestBase {

	@Test
	public void changeAreaByPositionReloadsHomeList() {
		MainActivity main = startHome();
		main.findViewById(R.id.rlSelAddress).performClick();
		// The area screen is built from the intent that main actually sent, so it receives
		// whatever extras main put in it.
		Intent toArea = started(main, ChgAreaActivity.class);
		final ChgAreaActivity area = Robolectric.buildActivity(ChgAreaActivity.class, toArea).setup().get();
		final ListView lv = (ListView) area.findViewById(R.id.lvData);
		// These two rows come from the server's areas near the coordinates that startHome set;
		// both the count and the first name must match before the test goes on.
		waitFor("areas near home", () -> rows(lv).size() == 2 && rows(lv).get(0).equals("五四路商圈"));
		// 描述里没有区名: 显示整段描述
		giveLocation(26.0856, 119.3035, "0591", "福州市五四路", "鼓楼区");
		// Tapping the location row reads the position just given again; the wait also requires the
		// latest dialog to be gone, so the lookup has finished.
		area.findViewById(R.id.rlLocation).performClick();
		waitFor("whole description", () -> "福州市五四路".equals(((TextView) area.findViewById(R.id.txtLocation)).getText()
				.toString()) && !ShadowDialog.getLatestDialog().isShowing());

		giveLocation(26.042, 119.276, "0591", "福建省福州市仓山区浦上大道", "仓山区");
		area.findViewById(R.id.rlLocation).performClick();
		waitFor("areas near the new position", () -> rows(lv).size() == 2 && rows(lv).get(0).equals("仓山万达"));
		// Here the description contains the district 仓山区, so the shown text begins at the district
		// and the part before it, 福建省福州市, is dropped.
		assertEquals("仓山区浦上大道", ((TextView) area.findViewById(R.id.txtLocation)).getText().toString());

		// The saved longitude 119.275 differs from the device's 119.276 given above, so the value
		// saved comes from the chosen row, not from the device.
		click(lv, 0);
		assertEquals("26.042,119.275", pref("latlng"));
		assertEquals("仓山万达", pref("latlngStr"));
		assertTrue(area.isFinishing());
		assertEquals(1003, shadowOf(area).getResultCode());

		// Main gets back the 1003 code that the area screen set and must reload its list for the
		// new area.
		shadowOf(main).receiveResult(toArea, 1003, null);
		// Both halves are needed: a list that only appended the new area's shops would still
		// contain 福州鱼丸店 and fail.
		waitFor("the new area's list", () -> screenText(main).contains("万达牛排馆") && !screenText(main).contains("福州鱼丸店"));
		assertEquals("仓山万达", ((TextView) main.findViewById(R.id.txtAddress)).getText().toString());
	}

	@Test
	public void searchedAddressInAnotherCityChangesCityAndArea() {
		MainActivity main = startHome();
		// The token is kept so the test can later show that a new one was saved.
		String token = pref("access_token");
		main.findViewById(R.id.rlSelAddress).performClick();
		Intent toArea = started(main, ChgAreaActivity.class);
		ChgAreaActivity area = Robolectric.buildActivity(ChgAreaActivity.class, toArea).setup().get();
		final ListView areas = (ListView) area.findViewById(R.id.lvData);
		waitFor("areas near home", () -> rows(areas).size() == 2);
		area.findViewById(R.id.lineSearch).performClick();
		Intent toSearch = started(area, ChgArea2Activity.class);
		ChgArea2Activity search = Robolectric.buildActivity(ChgArea2Activity.class, toSearch).setup().get();
		final ListView pois = (ListView) search.findViewById(R.id.lvData);

		// 另一个城市的地点: 关键字前加城市名
		((EditText) search.findViewById(R.id.editSearch)).setText("厦门中山路");
		waitFor("places", () -> rows(pois).contains("中山路步行街"));
		pick(pois, "中山路步行街");
		// Choosing a place in another city does not finish the screen at once, so the test waits;
		// a pick in the same city (see addressSearch...) finishes right away.
		waitFor("new server info", () -> search.isFinishing());
		assertEquals(1004, shadowOf(search).getResultCode());
		assertEquals("0592", pref("cityCode"));
		assertEquals("24.4572", pref("lat"));
		// A changed access token shows that a fresh session was saved for city 0592.
		assertFalse(token.equals(pref("access_token")));

		// With the 1004 code, the area screen reloads around the picked place, and here exactly
		// one area, 中山路, is expected.
		shadowOf(area).receiveResult(toSearch, 1004, null);
		waitFor("areas near the place", () -> rows(areas).size() == 1 && rows(areas).get(0).equals("中山路"));
		click(areas, 0);
		assertEquals(1003, shadowOf(area).getResultCode());
		shadowOf(main).receiveResult(toArea, 1003, null);
		waitFor("the new city's list", () -> screenText(main).contains("厦门沙茶面") && !screenText(main).contains("福州鱼丸店"));
	}

	@Test
	public void restaurantSearchPagesAndOpensShop() {
		MainActivity main = startHome();
		main.findViewById(R.id.imgCTSearch).performClick();
		RestaurantSearchActivity s = Robolectric.buildActivity(RestaurantSearchActivity.class,
				started(main, RestaurantSearchActivity.class)).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.lvData);
		((EditText) s.findViewById(R.id.editSearch)).setText("肉");
		// rowCount reads the wrapped adapter, so the ten counted are shops only and the footer is
		// not among them.
		waitFor("first page", () -> rowCount(lv) == 10);
		// 尾部"查看更多": 第二页
		ListAdapter a = lv.getAdapter();
		// The last adapter position is the footer; clicking it with id -1 asks for the next page.
		lv.performItemClick(a.getView(a.getCount() - 1, null, lv), a.getCount() - 1, -1);
		// Eleven rows means the second page added one shop to the first ten.
		waitFor("second page", () -> rowCount(lv) == 11);
		List<String> r = rows(lv);
		assertTrue(r.get(0).contains("福州鱼丸店"));
		assertTrue(r.get(10).contains("深夜食堂"));
		assertFalse(String.join("", r).contains("台湾奶茶铺"));

		// The third shop row opens ShopActivity with rsp fz003, and shopShows waits for its menu.
		click(lv, 2);
		Intent toShop = started(s, ShopActivity.class);
		assertEquals("fz003", toShop.getStringExtra("rsp"));
		shopShows(toShop, "卤肉饭");
	}

	@Test
	public void searchClosedWhileLoadingMore() {
		startHome();
		ActivityController<RestaurantSearchActivity> c = Robolectric.buildActivity(RestaurantSearchActivity.class).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.lvData);
		((EditText) c.get().findViewById(R.id.editSearch)).setText("肉");
		waitFor("first page", () -> rowCount(lv) == 10);
		ListAdapter a = lv.getAdapter();
		// The footer view is kept so its label can still be checked after the screen is destroyed.
		final View footer = a.getView(a.getCount() - 1, null, lv);
		lv.performItemClick(footer, a.getCount() - 1, -1);
		// The screen is destroyed while the second page request may still be running; the wait
		// below needs the footer label back at 查看更多.
		c.pause().stop().destroy();
		waitFor("load-more ended", () -> "查看更多".equals(first(footer, TextView.class).getText().toString()));
	}

	@Test
	public void scannedCodeOpensShop() {
		MainActivity main = startHome();
		main.findViewById(R.id.imgSaoMiao).performClick();
		Intent toScan = started(main, MipcaActivityCapture.class);
		// The scan screen must be started with FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((toScan.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, toScan).setup().get();
		View root = scan.getWindow().getDecorView();
		// The capture screen's first EditText and first Button take the code and submit it, and it
		// sets result 1010.
		first(root, EditText.class).setText("fz004");
		first(root, Button.class).performClick();
		assertEquals(1010, shadowOf(scan).getResultCode());

		// The scan screen's own result intent, which carries the code, is passed to main, which
		// then opens shop fz004.
		shadowOf(main).receiveResult(toScan, 1010, shadowOf(scan).getResultIntent());
		Intent toShop = started(main, ShopActivity.class);
		assertEquals("fz004", toShop.getStringExtra("rsp"));
		shopShows(toShop, "荔枝肉");
	}

	@Test
	public void linkOpensShopOnceCoordinatesAndTokenAreSaved() {
		// 首次启动前(没有坐标和令牌)链接被忽略
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, link("http://localhost/shop?shopid=fz003")).setup();
		// On a first start, before any home page has saved coordinates and a token, the link
		// starts no activity at all.
		assertNull(shadowOf(first.get()).getNextStartedActivity());
		first.pause().stop().destroy();

		// startHome saves coordinates and a token, after which the same link opens shop fz003.
		startHome();
		Intent toShop = started(Robolectric.buildActivity(MainActivity.class, link("http://localhost/shop?shopid=fz003")).setup().get(),
				ShopActivity.class);
		assertEquals("fz003", toShop.getStringExtra("rsp"));
		shopShows(toShop, "卤肉饭");
	}

	@Test
	public void linkFormsAndUnrecognisedLink() {
		startHome();
		// The shop id can come from an rsp query parameter or from the path after /r/.
		assertEquals("fz002", linkRsp("http://localhost/shop?rsp=fz002"));
		assertEquals("fz005", linkRsp("http://localhost/r/fz005"));
		// A link with neither form shows the toast below and must not open a shop.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, link("http://localhost?x=1")).setup().get();
		waitFor("toast", () -> "扫描未识别，请再次扫描".equals(lastToast()));
		Intent next = shadowOf(m).getNextStartedActivity();
		assertTrue(next == null || !ShopActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void areaScreenNoCoverageAndLeavingWithoutChoice() {
		MainActivity main = startHome();
		main.findViewById(R.id.rlSelAddress).performClick();
		final ChgAreaActivity area = Robolectric.buildActivity(ChgAreaActivity.class, started(main, ChgAreaActivity.class)).setup().get();
		final ListView lv = (ListView) area.findViewById(R.id.lvData);
		waitFor("areas near home", () -> rows(lv).size() == 2);

		// 远离所有区域的位置
		giveLocation(31.24, 121.49, "021", "上海市黄浦区中山东一路", "黄浦区");
		area.findViewById(R.id.rlLocation).performClick();
		waitFor("no coverage", () -> "附近没有覆盖的外卖,请切换位置".equals(lastToast()));
		waitFor("empty list", () -> rows(lv).isEmpty());
		// The position is saved even though no area covers it.
		assertEquals("31.24", pref("lat"));

		// Leaving with back sets RESULT_CANCELED, and latlngStr still holds the home area chosen
		// by startHome.
		area.onBackPressed();
		assertTrue(area.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(area).getResultCode());
		assertEquals("五四路商圈", pref("latlngStr"));
	}

	@Test
	public void addressSearchSameCityNoMatchOtherCityAndUnservedCity() {
		startHome();
		String token = pref("access_token");
		ChgArea2Activity s = Robolectric.buildActivity(ChgArea2Activity.class).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.lvData);
		((EditText) s.findViewById(R.id.editSearch)).setText("东街");
		waitFor("places", () -> rows(lv).contains("东街口"));
		// A place in the same city finishes the screen at once and keeps the city code and access
		// token unchanged.
		pick(lv, "东街口");
		assertTrue(s.isFinishing());
		assertEquals(1004, shadowOf(s).getResultCode());
		assertEquals("26.0887", pref("lat"));
		assertEquals("0591", pref("cityCode"));
		assertEquals(token, pref("access_token"));

		final ChgArea2Activity s2 = Robolectric.buildActivity(ChgArea2Activity.class).setup().get();
		final ListView lv2 = (ListView) s2.findViewById(R.id.lvData);
		final EditText edit2 = (EditText) s2.findViewById(R.id.editSearch);
		final TextView tip2 = (TextView) s2.findViewById(R.id.txtTip);
		edit2.setText("找不到的地方");
		// A search with no place found shows the tip and hides the list completely.
		waitFor("no match", () -> "对不起，没有搜索到相关数据！".equals(tip2.getText().toString()) && lv2.getVisibility() == View.GONE);
		edit2.setText("中关村");
		// A match that exists only in another city gets a different tip, one that asks for the
		// province or city name.
		waitFor("other city", () -> "对不起，没有搜索到相关数据，请在搜索前加上所属省市区名称！".equals(tip2.getText().toString()));

		// 未开通服务的城市: 服务器拒绝, 提示不可取消
		edit2.setText("上海外滩");
		waitFor("places", () -> rows(lv2).contains("外滩"));
		// 网络出错: 提示, "重试"再问服务器
		int port = server.port();
		// With the server stopped, the pick fails and the error dialog offers 重试.
		server.stop();
		pick(lv2, "外滩");
		waitFor("error", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
		Button retry = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
		assertEquals("重试", retry.getText().toString());
		server = ApiServer.start(port);
		retry.performClick();
		// After the restart, the retry reaches the server, which refuses the unserved city with a
		// dialog.
		waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该城市暂未开通服务，请选择其他城市"));
		assertFalse(s2.isFinishing());
		// City code 021 is saved before the refusal, even though the screen stays open.
		assertEquals("021", pref("cityCode"));
	}

	@Test
	public void restaurantSearchMatchesNameOrFoodAndTellsNoResult() {
		startHome();
		RestaurantSearchActivity s = Robolectric.buildActivity(RestaurantSearchActivity.class).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.lvData);
		final TextView tip = (TextView) s.findViewById(R.id.txtTip);
		((EditText) s.findViewById(R.id.editSearch)).setText("芋泥");
		// Two shops match 芋泥, one by its name and one by a food.
		waitFor("matches", () -> rowCount(lv) == 2);
		String r = String.join("|", rows(lv));
		assertTrue(r, r.contains("台湾奶茶铺") && r.contains("甜蜜芋泥"));
		((EditText) s.findViewById(R.id.editSearch)).setText("汉堡");
		// An empty result leaves no rows and shows lineNoDataTip.
		waitFor("no result", () -> rowCount(lv) == 0 && s.findViewById(R.id.lineNoDataTip).getVisibility() == View.VISIBLE);
		assertEquals("没有指定的搜索结果，请更换关键词", tip.getText().toString());
	}

	// ---- helpers ----

	private Intent started(final Activity from, Class<?> cls) {
		// A one-slot array lets the lambda keep the intent it found.
		final Intent[] got = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is stored in the same
		// condition that tests it.
		waitFor(cls.getSimpleName() + " started", () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	private void shopShows(Intent toShop, String dish) {
		final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop).setup().get();
		waitFor("menu", () -> screenText(shop).contains(dish));
	}

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	private String linkRsp(String uri) {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, link(uri)).setup().get();
		return started(m, ShopActivity.class).getStringExtra("rsp");
	}

	/** The texts of the list's own rows (headers and footers left out). */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Headers and footers report item id -1 and are skipped.
			if (a.getItemId(i) != -1) {
				out.add(String.join(" ", texts(a.getView(i, null, lv))));
			}
		}
		return out;
	}

	private static int rowCount(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A null adapter counts as 0; a wrapped adapter's count leaves the header and footer views
		// out.
		return a == null ? 0 : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** Taps the n-th own row. */
	private static void click(ListView lv, int n) {
		ListAdapter a = lv.getAdapter();
		// Header views come first in the adapter, so the nth row is offset by their count.
		int pos = n + lv.getHeaderViewsCount();
		lv.performItemClick(a.getView(pos, null, lv), pos, a.getItemId(pos));
	}

	/** Taps the place's title in the POI list. */
	private static void pick(ListView lv, String title) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			// The click goes to the title view itself, not through the list's item click.
			if (title.equals(((TextView) v.findViewById(R.id.txtTitle)).getText().toString())) {
				v.findViewById(R.id.txtTitle).performClick();
				return;
			}
		}
		throw new AssertionError("no place " + title);
	}

	/**
	 * A depth-first search that returns the view itself if it matches, otherwise the first match
	 * among its children in child order, or null if there is none.
	 */
	private static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = first(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
