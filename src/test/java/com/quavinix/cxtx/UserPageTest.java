/*
 * Exercises the logged-in user's pages against the test server. Each test registers the account,
 * then opens screens either by clicking from the home page or by building the activity directly.
 * Robolectric only records started activities, so open and started take each recorded intent and
 * launch it, and a form's result is handed back with receiveResult. Outcomes are read from toasts,
 * dialogs, preferences and list rows. rows renders each adapter position afresh, and waitFor polls
 * until the screens' background requests have finished.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavinix.entity.GetAddressTable;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.MyShared;

/** The user page (UserActivity) and the screens it opens: profile, password, addresses, recharge, packages, follows. */
public class UserPageTest extends AppTestBase {

	/**
	 * Registration data used by each test. PHONE is also the number the recharge bind dialog
	 * shows.
	 */
	static final String USER = "user8", PHONE = "13800000081", PASS = "secret1";
	/**
	 * The current test's home activity, set by startHome or openUserPage. The user page is a
	 * fragment inside it.
	 */
	MainActivity main;

	@Test
	public void profileShowsTheLoginAndTheEditScreenThePhone() {
		UserActivity page = openUserPage();
		assertEquals(PHONE, text(page.getView(), R.id.txtUserPhone));
		// A new account starts with no points, a zero balance and no follows.
		assertEquals("积分 : 0  |  余额 :  0.00", text(page.getView(), R.id.txtUserDetial));
		assertEquals("( 0 )", text(page.getView(), R.id.txtUserFocus));

		main.findViewById(R.id.txtUserEdit).performClick();
		UserEditActivity edit = open(main, UserEditActivity.class);
		assertEquals(PHONE, text(edit.getWindow().getDecorView(), R.id.txtPhone));
		edit.findViewById(R.id.rlChgPass).performClick();
		assertEquals(UserEditPassActivity.class.getName(), started(edit).getComponent().getClassName());
		edit.findViewById(R.id.rlAddress).performClick();
		assertEquals(UserAddressListActivity.class.getName(), started(edit).getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() {
		openUserPage();
		main.findViewById(R.id.rlUserChgPass).performClick();
		UserEditPassActivity pass = open(main, UserEditPassActivity.class);
		// A successful change also stores the new password in the preferences.
		assertEquals("修改成功", submitPass(pass, PASS, "newpass1", "newpass1"));
		waitFor("screen closed", () -> pass.isFinishing());
		assertEquals("newpass1", pref("userPass"));

		// The old password is refused afterwards, which shows the change reached the server and
		// not only the local store.
		assertEquals("用户名或密码错误", login(USER, PASS));
		assertEquals("登录成功", login(USER, "newpass1"));
		assertEquals(USER, MyGlobal.loginTable.getData().getUsername());
	}

	@Test
	public void passwordFormChecksAndTheServersRefusal() {
		startHome();
		registerAndLogin(USER, PHONE, PASS);
		UserEditPassActivity pass = Robolectric.buildActivity(UserEditPassActivity.class).setup().get();
		// Empty and three-character fields fail the local length check and eight characters pass.
		// Only the wrong old password gets as far as the server.
		assertEquals("原密码必须大于5位", submitPass(pass, "", "newpass1", "newpass1"));
		assertEquals("新密码必须大于5位", submitPass(pass, PASS, "new", "new"));
		assertEquals("确认密码必须大于5位", submitPass(pass, PASS, "newpass1", ""));
		assertEquals("新密码与确认密码不一致", submitPass(pass, PASS, "newpass1", "newpass2"));
		assertEquals("原密码错误", submitPass(pass, "wrongpw1", "newpass1", "newpass1"));
		// A refusal leaves the screen open and the stored password unchanged.
		assertFalse(pass.isFinishing());
		assertEquals(PASS, pref("userPass"));
		assertEquals("登录成功", login(USER, PASS));
	}

	@Test
	public void addressesAddEditMakeDefaultAndDelete() throws Exception {
		openUserPage();
		main.findViewById(R.id.rlAddress).performClick();
		UserAddressListActivity list = open(main, UserAddressListActivity.class);
		// An empty list reports itself with a toast instead of rows.
		waitFor("no address yet", () -> "没有配送地址,快去添加地址吧".equals(lastToast()));

		addAddress(list, "福建大厦", "13800000082", "1号");
		addAddress(list, "其它", "13800000083", "2号");
		assertListInStepWhileWorking((ListView) list.findViewById(R.id.lvData));
		waitFor("two addresses", () -> rows(list).size() == 2);
		// A row shows street, phones, then the delete and edit labels. The first address added is
		// the default.
		assertEquals(Arrays.asList("鼓楼区五四路1号", "手机号:13800000082   备用号码：", "删除", "编辑"), texts(rows(list).get(0)));
		assertEquals(Arrays.asList(true, false), defaults(list));

		// edit the second: the building stays, the rest changes
		rows(list).get(1).findViewById(R.id.btnEdit).performClick();
		// The edit intent carries the row's data, so the form opens prefilled.
		Intent ei = started(list);
		UserEditAddressActivity edit = Robolectric.buildActivity(UserEditAddressActivity.class, ei).setup().get();
		View form = edit.getWindow().getDecorView();
		assertEquals("编辑配送地址", text(form, R.id.txtTitle));
		assertEquals("其它", text(form, R.id.txtBuildName));
		assertEquals("13800000083", text(form, R.id.editPhone));
		((EditText) edit.findViewById(R.id.editAddress)).setText("鼓楼区五四路3号");
		((EditText) edit.findViewById(R.id.editPhone2)).setText("13800000084");
		assertEquals("编辑成功", toastOf(edit.findViewById(R.id.btnOk)));
		waitFor("edit closed", () -> edit.isFinishing());
		// The form finishes with result code 1002. The list reloads only once that code is
		// delivered to it.
		assertEquals(1002, shadowOf(edit).getResultCode());
		shadowOf(list).receiveResult(ei, 1002, null);
		waitFor("edited row", () -> texts(rows(list).get(1)).contains("手机号:13800000083   备用号码：13800000084"));
		assertEquals("鼓楼区五四路3号", text(rows(list).get(1), R.id.txtAddress));

		// the default row does nothing; the other asks and becomes the default
		rows(list).get(0).findViewById(R.id.rlItemMain).performClick();
		// The latest dialog is taken before the next click, so the check below proves the tap on
		// the default row opened none.
		Dialog before = ShadowDialog.getLatestDialog();
		rows(list).get(1).findViewById(R.id.rlItemMain).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask != before && texts(ask.getWindow().getDecorView()).contains("确定设定为默认地址?"));
		assertEquals("设置成功", toastOf(ask.findViewById(R.id.btnOk)));
		// The mark moves to the second row, and still exactly one row shows it.
		waitFor("new default", () -> defaults(list).equals(Arrays.asList(false, true)));

		rows(list).get(1).findViewById(R.id.btnDel).performClick();
		Dialog del = ShadowDialog.getLatestDialog();
		assertTrue(texts(del.getWindow().getDecorView()).contains("确定删除这条地址?"));
		assertEquals("删除成功", toastOf(del.findViewById(R.id.btnOk)));
		waitFor("one address left", () -> rows(list).size() == 1);
		assertEquals("鼓楼区五四路1号", text(rows(list).get(0), R.id.txtAddress));
		// The remaining row keeps the default mark after the other is deleted.
		assertEquals(Collections.singletonList(true), defaults(list));
	}

	@Test
	public void fromCheckoutTheListAddsOrPicksAnAddressAndReturnsIt() {
		startHome();
		registerAndLogin(USER, PHONE, PASS);
		// no address yet: the add form opens at once, and the new address comes straight back
		Intent none = new Intent(app, UserAddressListActivity.class).putExtra("isShop", true).putExtra("isNoAddress", true);
		UserAddressListActivity first = Robolectric.buildActivity(UserAddressListActivity.class, none).setup().get();
		waitFor("add form opened", () -> shadowOf(first).peekNextStartedActivity() != null && UserEditAddressActivity.class
				.getName().equals(shadowOf(first).peekNextStartedActivity().getComponent().getClassName()));
		fillAddress(first, started(first), "福建大厦", "13800000082", "1号");
		waitFor("returned", () -> first.isFinishing());
		// From checkout the list finishes with result 1007, with the address as the data extra,
		// instead of staying open.
		assertEquals(1007, shadowOf(first).getResultCode());
		assertEquals("鼓楼区五四路1号", returned(first).getAddress());

		Intent shop = new Intent(app, UserAddressListActivity.class).putExtra("isShop", true);
		UserAddressListActivity list = Robolectric.buildActivity(UserAddressListActivity.class, shop).setup().get();
		waitFor("one address", () -> rows(list).size() == 1);
		addAddress(list, "温泉公园小区", "13800000083", "2号");
		waitFor("two addresses", () -> rows(list).size() == 2);
		// Picking the non-default row asks for confirmation. The returned address then has
		// isDefault "1", so confirming also made it the default.
		rows(list).get(1).findViewById(R.id.rlItemMain).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		waitFor("picked", () -> list.isFinishing());
		assertEquals(1007, shadowOf(list).getResultCode());
		GetAddressTable picked = returned(list);
		assertEquals("鼓楼区五四路2号", picked.getAddress());
		assertEquals("温泉公园小区", picked.getBulidName());
		assertEquals("1", picked.getIsDefault());
	}

	@Test
	public void addressFormChecks() {
		startHome();
		registerAndLogin(USER, PHONE, PASS);
		UserEditAddressActivity add = Robolectric.buildActivity(UserEditAddressActivity.class).setup().get();
		// The building is checked before the other fields, which are valid here.
		assertEquals("请选择楼宇信息", saveAddress(add, "13800000082", "五四路1号"));
		pickBuild(add, "世界金龙大厦");
		assertEquals("手机号码不能为空", saveAddress(add, "", "五四路1号"));
		// Seven digits fail the phone format check.
		assertEquals("手机号码格式有误", saveAddress(add, "1380000", "五四路1号"));
		assertEquals("地址不能为空", saveAddress(add, "13800000082", ""));
		assertFalse(add.isFinishing());
		// a fix without a description fills nothing; the next one with it fills the street
		giveLocation(26.0856, 119.3035, "0591", null, "鼓楼区");
		add.findViewById(R.id.imgDingWei).performClick();
		idle(100);
		giveHomeLocation();
		waitFor("location fix", () -> "鼓楼区五四路".equals(text(add.getWindow().getDecorView(), R.id.editAddress)));

		GetAddressTable a = new GetAddressTable();
		// An address id makes this an edit form, which locks the building.
		a.setAddressId("1");
		Intent i = new Intent(app, UserEditAddressActivity.class).putExtra("data", a);
		UserEditAddressActivity edit = Robolectric.buildActivity(UserEditAddressActivity.class, i).setup().get();
		assertEquals("楼宇信息不能修改", toastOf(edit.findViewById(R.id.imgGetBuild)));
		assertEquals("手机号码不能为空", saveAddress(edit, "", "五四路1号"));
		// Ten digits starting with 2 fail the format check as well.
		assertEquals("手机号码格式有误", saveAddress(edit, "2380000008", "五四路1号"));
		assertEquals("地址不能为空", saveAddress(edit, "13800000082", ""));
		// the server checks the address is the user's own
		assertEquals("地址不存在", saveAddress(edit, "13800000082", "五四路1号"));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void rechargeBindsThePhoneAndStaysUnpaid() {
		openUserPage();
		main.findViewById(R.id.rlRecharge).performClick();
		RechargeActivity amount = open(main, RechargeActivity.class);
		assertEquals("当前账户余额 ￥0.00", text(amount.getWindow().getDecorView(), R.id.txtUserMoney));
		// The third preset amount is 100, as the next screen shows.
		amount.findViewById(R.id.txtMoney3).performClick();
		amount.findViewById(R.id.btnSubMit).performClick();
		RechargeActivity2 pay = open(amount, RechargeActivity2.class);
		View screen = pay.getWindow().getDecorView();
		assertEquals("充值金额 ￥100", text(screen, R.id.txtAddMoney));
		pay.findViewById(R.id.rlRechargeZFB).performClick();
		pay.findViewById(R.id.btnOk).performClick();

		// the phone from the registration is not verified: bind it first
		dialogWith("绑定手机号码才能在线充值").findViewById(R.id.btnOk).performClick();
		Dialog bind = dialogWith(PHONE);
		bind.findViewById(R.id.btnSendCd).performClick();
		// The server records each code it sends, and the test reads it later to type the right
		// one.
		waitFor("code sent", () -> server.lastSmsCode(PHONE) != null);
		((EditText) bind.findViewById(R.id.editCode)).setText("12");
		// Two digits fail the local length check. A wrong four-digit code reaches the server and
		// is refused. Neither creates a recharge.
		assertEquals("请正确输入验证码", toastOf(bind.findViewById(R.id.btnOk)));
		((EditText) bind.findViewById(R.id.editCode)).setText("0000");
		assertEquals("验证码错误", toastOf(bind.findViewById(R.id.btnOk)));
		assertTrue(server.unpaidRecharges(USER).isEmpty());
		((EditText) bind.findViewById(R.id.editCode)).setText(server.lastSmsCode(PHONE));
		assertEquals("绑定成功", toastOf(bind.findViewById(R.id.btnOk)));

		// bound: the recharge is made, Alipay's stand-in leaves it unpaid, and the screen stays as it was
		waitFor("recharge made", () -> server.unpaidRecharges(USER).equals(Collections.singletonList("100.00"))
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The bind dialog closed, no failure dialog was shown and both recharge screens stay open.
		assertFalse(bind.isShowing());
		assertFalse(pay.isFinishing() || amount.isFinishing());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(texts(d.getWindow().getDecorView()).contains("充值失败"));
		}
		// The balance stays zero on screen and after a fresh login, since the recharge is unpaid.
		assertEquals("账户余额 ￥0.00", text(screen, R.id.txtUserMoney));
		assertEquals("登录成功", login(USER, PASS));
		assertEquals("0.00", MyGlobal.loginTable.getData().getMoney());
	}

	@Test
	public void rechargeChecksAndTypedAmount() {
		startHome();
		registerAndLogin(USER, PHONE, PASS);
		RechargeActivity amount = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		amount.findViewById(R.id.btnSetMoney).performClick();
		Dialog typed = ShadowDialog.getLatestDialog();
		idle(300);
		EditText money = (EditText) typed.findViewById(R.id.editMoney);
		assertEquals("请输入金额", toastOf(typed.findViewById(R.id.txtOk)));
		money.setText("5");
		// 5 and 501 both fail the range check with the same message, while 88 passes and opens the
		// payment screen.
		assertEquals("充值金额最低为10元，最高不能超过500元", toastOf(typed.findViewById(R.id.txtOk)));
		money.setText("501");
		assertEquals("充值金额最低为10元，最高不能超过500元", toastOf(typed.findViewById(R.id.txtOk)));
		money.setText("88");
		typed.findViewById(R.id.txtOk).performClick();
		assertFalse(typed.isShowing());
		RechargeActivity2 pay = open(amount, RechargeActivity2.class);
		assertEquals("充值金额 ￥88", text(pay.getWindow().getDecorView(), R.id.txtAddMoney));

		// With no platform chosen, and with the other platform row chosen, the button only gives a
		// toast. Only rlRechargeZFB leads on to binding.
		assertEquals("请选择支付平台", toastOf(pay.findViewById(R.id.btnOk)));
		pay.findViewById(R.id.rlRechargeWX).performClick();
		assertEquals("微信支付集成中，请先使用支付宝支付", toastOf(pay.findViewById(R.id.btnOk)));
		pay.findViewById(R.id.rlRechargeZFB).performClick();
		pay.findViewById(R.id.btnOk).performClick();
		dialogWith("绑定手机号码才能在线充值").findViewById(R.id.btnOk).performClick();
		Dialog bind = dialogWith(PHONE);
		EditText phone = (EditText) bind.findViewById(R.id.editChePhone);
		// The phone field is editable. Empty and seven-digit values are refused before any code is
		// sent.
		phone.setText("");
		assertEquals("请输入手机号码", toastOf(bind.findViewById(R.id.btnSendCd)));
		phone.setText("1380000");
		assertEquals("请正确输入手机号码", toastOf(bind.findViewById(R.id.btnSendCd)));
		// A binding that never completes creates no recharge.
		assertTrue(server.unpaidRecharges(USER).isEmpty());
	}

	@Test
	public void activityPackagesInPages() throws Exception {
		openUserPage();
		server.sendPackages(USER, 10);
		main.findViewById(R.id.rlUserActPackage).performClick();
		UserActPackageActivity packs = open(main, UserActPackageActivity.class);
		// Pages hold ten rows, and the footer offers more while rows remain.
		waitFor("first page", () -> rows(packs).size() == 10 && footerShown(packs));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		long now = System.currentTimeMillis();
		// Rows show validity from today to thirty days ahead, in the yyyy-MM-dd form.
		String valid = "有效时间: " + f.format(new Date(now)) + " — " + f.format(new Date(now + 30 * 86400000L));
		assertEquals(Arrays.asList("未使用", "满50减10券", "系统赠送", valid), texts(rows(packs).get(0)));

		ListView lv = (ListView) packs.findViewById(R.id.lvData);
		// The footer tap appends the second page. With all twelve rows shown, the footer stops
		// offering more.
		loadMore(packs);
		assertListInStepWhileWorking(lv);
		waitFor("second page", () -> rows(packs).size() == 12 && !footerShown(packs));
		assertEquals(Arrays.asList("未使用", "新用户红包", "系统赠送", valid), texts(rows(packs).get(11)));
		// A pull to refresh drops back to the first page of ten.
		pull(lv);
		idle(100);
		assertListInStepWhileWorking(lv);
		waitFor("refreshed to page 1", () -> rows(packs).size() == 10 && footerShown(packs));
	}

	@Test
	public void followedRestaurantsInPagesUnfollowAndOpenTheShop() throws Exception {
		main = startHome();
		registerAndLogin(USER, PHONE, PASS);
		for (int i = 1; i <= 11; i++) {
			// Follows shops through the API directly, padding the number to three digits: i = 5
			// gives fz005 and i = 11 gives fz011.
			String params = "access_token=" + MyShared.getAccessToken(app) + "&isFocus=1&rsp=fz0" + (i < 10 ? "0" : "") + i;
			assertTrue(new ObjService().getReturnMessage("tk_api.php?m=restaurant&a=opFocusRes", params, app).isSuccess());
		}
		// A new login refreshes the stored user data, so the page reads 11 follows.
		assertEquals("登录成功", login(USER, PASS));
		UserActivity page = showUserPage();
		assertEquals("( 11 )", text(page.getView(), R.id.txtUserFocus));

		main.findViewById(R.id.rlUserFocus).performClick();
		// Peeked, not taken, so open can still consume it. It is kept to hand the list's result
		// back to main later.
		Intent fi = shadowOf(main).peekNextStartedActivity();
		GetUserFocusCtActivity focus = open(main, GetUserFocusCtActivity.class);
		waitFor("first page", () -> rows(focus).size() == 10 && footerShown(focus));
		assertEquals("兰州拉面", text(rows(focus).get(0), R.id.txtTitle));
		ListView lv = (ListView) focus.findViewById(R.id.lvData);
		loadMore(focus);
		assertListInStepWhileWorking(lv);
		waitFor("second page", () -> rows(focus).size() == 11 && !footerShown(focus));
		assertEquals("福州鱼丸店", text(rows(focus).get(10), R.id.txtTitle));
		pull(lv);
		idle(100);
		assertListInStepWhileWorking(lv);
		waitFor("refreshed to page 1", () -> rows(focus).size() == 10 && footerShown(focus));

		rows(focus).get(0).findViewById(R.id.txtCFocuse).performClick();
		dialogWith("确定取消关注?").findViewById(R.id.btnOk).performClick();
		// Unfollowing reloads the first page. Ten follows remain, so the page is still full, but
		// its first title changes.
		waitFor("unfollowed", () -> rows(focus).size() == 10 && !"兰州拉面".equals(text(rows(focus).get(0), R.id.txtTitle)));
		assertEquals(10, MyGlobal.loginTable.getData().getFocus());
		// Delivering the list's result, even a cancel, makes the user page show the lower count.
		shadowOf(main).receiveResult(fi, Activity.RESULT_CANCELED, null);
		assertEquals("( 10 )", text(page.getView(), R.id.txtUserFocus));

		View row = rows(focus).get(0);
		// Adapter position 1 is taken for the first data row, rows index 0, with one header ahead
		// of it. The started intent carries that row's rsp.
		lv.performItemClick(row, 1, lv.getAdapter().getItemId(1));
		Intent shop = started(focus);
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("fz010", shop.getStringExtra("rsp"));
	}

	@Test
	public void logoutEndsTheSessionAlsoWhenTheScreenIsRecreated() {
		openUserPage();
		main.findViewById(R.id.btnUserOut).performClick();
		dialogWith("确定退出登录?").findViewById(R.id.btnOk).performClick();
		main.recreate(); // e.g. rotated while the token refresh runs
		// The session ends once the isLogin preference is empty, even though recreate interrupts
		// the screen mid-request.
		waitFor("logged out", () -> "".equals(pref("isLogin")));
	}

	// ---- helpers ----

	/** Home page, a new account logged in, and the user page opened from the side menu's avatar. */
	private UserActivity openUserPage() {
		main = startHome();
		registerAndLogin(USER, PHONE, PASS);
		return showUserPage();
	}

	/**
	 * The avatar tap opens the user page fragment. The wait ends once its view shows the account's
	 * name.
	 */
	private UserActivity showUserPage() {
		main.findViewById(R.id.imgPhoto).performClick();
		waitFor("user page", () -> main.mUser != null && main.mUser.getView() != null
				&& USER.equals(text(main.mUser.getView(), R.id.txtUserName)));
		return (UserActivity) main.mUser;
	}

	private Intent started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		return i;
	}

	private <T extends Activity> T open(Activity from, Class<T> c) {
		Intent i = started(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Clicks and waits for the toast it gives. */
	private String toastOf(View v) {
		// The toast record is cleared first, so the wait only accepts a toast from this click.
		ShadowToast.reset();
		v.performClick();
		waitFor("toast", () -> lastToast() != null);
		return lastToast();
	}

	private String login(String user, String pass) {
		// A fresh LoginActivity per call. The returned toast tells whether the login succeeded.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.editUser)).setText(user);
		((EditText) l.findViewById(R.id.editPass)).setText(pass);
		return toastOf(l.findViewById(R.id.btnLogin));
	}

	private String submitPass(UserEditPassActivity a, String old, String pass, String again) {
		((EditText) a.findViewById(R.id.editPass)).setText(old);
		((EditText) a.findViewById(R.id.editPass2)).setText(pass);
		((EditText) a.findViewById(R.id.editPass3)).setText(again);
		return toastOf(a.findViewById(R.id.btnCmd));
	}

	private String saveAddress(UserEditAddressActivity a, String phone, String address) {
		((EditText) a.findViewById(R.id.editPhone)).setText(phone);
		((EditText) a.findViewById(R.id.editAddress)).setText(address);
		return toastOf(a.findViewById(R.id.btnOk));
	}

	/** Picks the building from the area's list (getBuild and the added "其它"). */
	private void pickBuild(UserEditAddressActivity a, String name) {
		a.findViewById(R.id.imgGetBuild).performClick();
		// Waits for the building dialog, which must contain the name passed.
		Dialog d = dialogWith(name);
		assertEquals(Arrays.asList("世界金龙大厦", "温泉公园小区", "福建大厦", "其它"), texts(d.findViewById(R.id.lineMain)));
		withText(d.getWindow().getDecorView(), name).performClick();
		assertFalse(d.isShowing());
		assertEquals(name, text(a.getWindow().getDecorView(), R.id.txtBuildName));
	}

	/** Adds an address from the list's add form: the building from getBuild, the street from the location fix. */
	private void addAddress(UserAddressListActivity list, String build, String phone, String house) {
		list.findViewById(R.id.txtAdd).performClick();
		fillAddress(list, started(list), build, phone, house);
	}

	private void fillAddress(UserAddressListActivity list, Intent i, String build, String phone, String house) {
		assertEquals(UserEditAddressActivity.class.getName(), i.getComponent().getClassName());
		UserEditAddressActivity add = Robolectric.buildActivity(UserEditAddressActivity.class, i).setup().get();
		pickBuild(add, build);
		// The location button fills the street from the fix, and the house number is appended to
		// it before saving.
		add.findViewById(R.id.imgDingWei).performClick();
		EditText street = (EditText) add.findViewById(R.id.editAddress);
		waitFor("location fix", () -> "鼓楼区五四路".equals(street.getText().toString()));
		assertEquals("添加成功", saveAddress(add, phone, street.getText() + house));
		waitFor("form closed", () -> add.isFinishing());
		assertEquals(1002, shadowOf(add).getResultCode());
		// The list reloads only once the form's result is delivered here.
		shadowOf(list).receiveResult(i, 1002, null);
	}

	private static GetAddressTable returned(Activity a) {
		// The data extra of the result the list set before finishing.
		return (GetAddressTable) shadowOf(a).getResultIntent().getSerializableExtra("data");
	}

	private Dialog dialogWith(String text) {
		Dialog[] d = new Dialog[1];
		waitFor("dialog " + text, () -> {
			// Re-read on each poll, so a dialog opened after the call is still found.
			d[0] = ShadowDialog.getLatestDialog();
			return d[0] != null && d[0].isShowing() && texts(d[0].getWindow().getDecorView()).contains(text);
		});
		return d[0];
	}

	/** The list's data rows, each made by its adapter. */
	private static List<View> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lvData);
		ListAdapter ad = lv.getAdapter();
		List<View> l = new ArrayList<View>();
		// Skips headers and footers, and a null adapter yields an empty list. Each row comes fresh
		// from getView, so it reflects the adapter's data now, not the views on screen.
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			l.add(ad.getView(i, null, lv));
		}
		return l;
	}

	private static List<Boolean> defaults(Activity list) {
		List<Boolean> l = new ArrayList<Boolean>();
		for (View r : rows(list)) {
			// A row is the default when its imgSel mark is visible.
			l.add(r.findViewById(R.id.imgSel).getVisibility() == View.VISIBLE);
		}
		return l;
	}

	private static View footer(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lvData);
		// The last adapter position is taken as the footer.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static boolean footerShown(Activity a) {
		// Shown means the footer offers more rows. Otherwise its label differs.
		return texts(footer(a)).contains("查看更多");
	}

	/** Taps the list's "more" footer. */
	private static void loadMore(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lvData);
		// Clicks the footer's position with id -1, as an item tap on it would.
		lv.performItemClick(footer(a), lv.getAdapter().getCount() - 1, -1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first TextView whose text equals t. Returns null when none
	 * matches.
	 */
	private static View withText(View v, String t) {
		if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), t);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
