/*
 * Covers account login, registration, SMS password recovery, QQ and Weibo sign-in and logout
 * through the app's activities against the test server. A login is counted as reaching the UI when
 * MainActivity's side menu shows the user's name, checked through assertMenuShows. LoginActivity
 * is opened with MyGlobal.toLogin, which must start it with request code 1001, and is built from
 * that intent. Social sign-in takes the token set by SocialSignIn.setTestToken: the first time, it
 * sends the user to PerfectUserActivity with request code 1011, and later it signs in directly.
 * Both test tokens are reset after each test.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.quavinix.sys.MyGlobal;

import signin.SocialSignIn;

public class LoginTest extends AppTestBase {

	@After
	public void clearTokens() {
		// false is the QQ token and true the Weibo one, matching their use in the tests below.
		SocialSignIn.setTestToken(false, null);
		SocialSignIn.setTestToken(true, null);
	}

	@Test
	public void accountLoginThroughLoginActivity() {
		MainActivity main = startHome();
		register(main, "alice01", "13800000011", "secret1");
		logout(main);

		LoginActivity login = openLogin(main);
		// The local checks run in order: an empty user name, then an empty password. Both toast at
		// once, with no server call.
		click(login, R.id.btnLogin);
		assertEquals("用户名不能为空", lastToast());
		fill(login, R.id.editUser, "alice01");
		click(login, R.id.btnLogin);
		assertEquals("密码不能为空", lastToast());
		fill(login, R.id.editPass, "secret2");
		click(login, R.id.btnLogin);
		// A wrong password is refused by the server, so the wait is needed; the screen stays open
		// and no login is stored.
		waitFor("wrong password refused", () -> "用户名或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		assertNull(MyGlobal.loginTable);

		fill(login, R.id.editPass, "secret1");
		click(login, R.id.btnLogin);
		waitFor("login", login::isFinishing);
		// A successful login finishes with result code 1001.
		assertEquals(1001, shadowOf(login).getResultCode());
		assertEquals("alice01", MyGlobal.loginTable.getData().getUsername());
		assertEquals("true", pref("isLogin"));
		// LoginType "0" marks an account login; the password itself is saved for the later
		// auto-login.
		assertEquals("0", pref("LoginType"));
		assertEquals("alice01", pref("userName"));
		assertEquals("secret1", pref("userPass"));
		assertEquals(MyGlobal.loginTable.getData().getAccess_token(), pref("access_token"));
		assertMenuShows(main, "alice01");

		// Built without an intent; each link starts its page, and by the register link the login
		// screen is finishing.
		LoginActivity links = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(links, R.id.txtFindPass);
		assertEquals(FindPassActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
		click(links, R.id.txtReg);
		assertEquals(RegistActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
		assertTrue(links.isFinishing());
	}

	@Test
	public void autoLoginAtStartWithSavedAccountOrWeiboToken() {
		register(startHome(), "carol01", "13800000031", "secret3");
		// Clearing loginTable makes the next startHome sign in again from the saved preferences.
		MyGlobal.loginTable = null;
		MainActivity main = startHome();
		assertMenuShows(main, "carol01");

		// a Weibo account: sign in, complete the profile, then start again
		SocialSignIn.setTestToken(true, "wbtoken-carol");
		LoginActivity login = openLogin(main);
		click(login, R.id.btnWeiBo);
		IntentForResult form = waitForStarted(login);
		assertTrue(form.intent.getBooleanExtra("isWeiBo", false));
		PerfectUserActivity perfect = completeProfile(form, "carol02", "13800000032");
		assertEquals(1011, shadowOf(perfect).getResultCode());
		// A Weibo login saves LoginType "2" and keeps the token in userPass in place of a
		// password.
		assertEquals("2", pref("LoginType"));
		assertEquals("wbtoken-carol", pref("userPass"));
		assertMenuShows(main, "carol02");

		MyGlobal.loginTable = null;
		// A fresh start signs in again with the saved Weibo token.
		assertMenuShows(startHome(), "carol02");
	}

	@Test
	public void registerChecksThenServerRefusesDuplicates() {
		MainActivity main = startHome();
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Each case holds user, phone, password, confirm and the expected toast. Fields are
		// checked in this order, a 10-digit phone is refused, and so is a user name equal to the
		// phone.
		String[][] cases = { { "", "", "", "", "用户名不能为空" }, { "dav", "", "", "", "用户名长度不能小于4位" },
				{ "dave01", "", "", "", "手机号不能为空" }, { "dave01", "1380000004", "", "", "手机号格式不正确" },
				{ "13800000041", "13800000041", "", "", "用户名和手机号不能一致" },
				{ "dave01", "13800000041", "", "", "密码不能为空" }, { "dave01", "13800000041", "12345", "", "密码长度不能小于6位" },
				{ "dave01", "13800000041", "secret4", "", "确认密码不能为空" },
				{ "dave01", "13800000041", "secret4", "secret5", "两次密码必须一致" } };
		for (String[] c : cases) {
			fillForm(reg, R.id.btnReg, c[0], c[1], c[2], c[3]);
			// These checks are local, so the toast is there without waiting.
			assertEquals(c[4], lastToast());
		}
		assertFalse(reg.isFinishing());

		fillForm(reg, R.id.btnReg, "dave01", "13800000041", "secret4", "secret4");
		// A valid form registers and then logs in on its own.
		waitFor("register and auto-login", () -> reg.isFinishing() && MyGlobal.isLogin());
		assertEquals("注册成功", lastToast());
		assertEquals("0", pref("LoginType"));
		assertEquals("dave01", pref("userName"));
		assertEquals("secret4", pref("userPass"));
		assertMenuShows(main, "dave01");

		final RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		fillForm(again, R.id.btnReg, "dave01", "13800000042", "secret4", "secret4");
		// Duplicates are refused by the server, one after the other, and the form stays open.
		waitFor("duplicate name refused", () -> "用户名已存在".equals(lastToast()));
		fillForm(again, R.id.btnReg, "dave02", "13800000041", "secret4", "secret4");
		waitFor("duplicate phone refused", () -> "该手机号已被注册".equals(lastToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void findPasswordBySmsThenLoginWithNewPassword() {
		MainActivity main = startHome();
		register(main, "erin01", "13800000051", "secret5");
		LoginActivity login = openLogin(main);
		click(login, R.id.txtFindPass);
		final FindPassActivity find = Robolectric
				.buildActivity(FindPassActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		idle(300);

		// A 10-digit phone is refused before any code is sent.
		fill(find, R.id.editPhone, "1380000005");
		click(find, R.id.btnSendCode);
		waitFor("short phone refused", () -> "请正确输入手机号".equals(lastToast()));
		fill(find, R.id.editPhone, "13800000051");
		click(find, R.id.btnSendCode);
		// While the countdown runs, the send button's text starts with "(".
		waitFor("code sent, countdown", () -> text(find, R.id.btnSendCode).startsWith("("));
		// The test server reports the code it sent to this number.
		String code = server.lastSmsCode("13800000051");
		assertNotNull(code);

		String[][] cases = { { "", "secret6", "secret6", "请正确输入验证码" }, { code, "12345", "12345", "新密码不能小于6位" },
				{ code, "secret6", "secret7", "两次密码不一致" },
				{ code.equals("1234") ? "4321" : "1234", "secret6", "secret6", "验证码错误" } };
		for (final String[] c : cases) {
			fill(find, R.id.editCode, c[0]);
			fill(find, R.id.editPass, c[1]);
			fill(find, R.id.editPass2, c[2]);
			click(find, R.id.btnFindPass);
			waitFor(c[3], () -> c[3].equals(lastToast()));
		}
		assertFalse(find.isFinishing());

		fill(find, R.id.editCode, code);
		fill(find, R.id.editPass, "secret6");
		fill(find, R.id.editPass2, "secret6");
		click(find, R.id.btnFindPass);
		waitFor("password changed", () -> find.isFinishing() && "密码修改成功".equals(lastToast()));

		// The login screen opened earlier is reused; the old password no longer works.
		fill(login, R.id.editUser, "erin01");
		fill(login, R.id.editPass, "secret5");
		click(login, R.id.btnLogin);
		waitFor("old password refused", () -> "用户名或密码错误".equals(lastToast()));
		fill(login, R.id.editPass, "secret6");
		click(login, R.id.btnLogin);
		waitFor("login with the new password", login::isFinishing);
		assertEquals("secret6", pref("userPass"));
	}

	@Test
	public void qqSignInCompletesProfileThenSignsInDirectly() {
		MainActivity main = startHome();
		SocialSignIn.setTestToken(false, "qqtoken-frank");
		LoginActivity login = openLogin(main);
		click(login, R.id.btnQQ);
		IntentForResult form = waitForStarted(login);
		assertEquals(PerfectUserActivity.class.getName(), form.intent.getComponent().getClassName());
		// The first QQ sign-in starts the profile form with request code 1011, the token as
		// saveToken and isWeiBo false; the default of true proves the extra was set.
		assertEquals(1011, form.requestCode);
		assertEquals("qqtoken-frank", form.intent.getStringExtra("saveToken"));
		assertFalse(form.intent.getBooleanExtra("isWeiBo", true));

		PerfectUserActivity perfect = Robolectric.buildActivity(PerfectUserActivity.class, form.intent).setup().get();
		// This form has no length checks, unlike registration.
		String[][] cases = { { "", "", "", "", "用户名不能为空" }, { "frank01", "", "", "", "手机号不能为空" },
				{ "frank01", "13800000061", "", "", "密码不能为空" }, { "frank01", "13800000061", "secret8", "", "确认密码不能为空" },
				{ "frank01", "13800000061", "secret8", "secret9", "两次密码必须一致" } };
		for (String[] c : cases) {
			fillForm(perfect, R.id.btnSubmit, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], lastToast());
		}
		// A 10-digit phone passes the local checks but the server refuses it, so the form stays
		// open.
		fillForm(perfect, R.id.btnSubmit, "frank01", "1380000006", "secret8", "secret8");
		waitFor("server refuses the phone", () -> "手机号格式不正确".equals(lastToast()));
		assertFalse(perfect.isFinishing());

		// The profile is completed in a fresh form built from the same intent.
		completeProfile(form, "frank01", "13800000061");
		assertEquals("1", pref("LoginType"));
		assertEquals("qqtoken-frank", pref("userPass"));
		assertEquals("true", pref("isLogin"));
		// When the 1011 result comes back, the login screen finishes with 1001.
		shadowOf(login).receiveResult(form.intent, 1011, null);
		assertTrue(login.isFinishing());
		assertEquals(1001, shadowOf(login).getResultCode());
		assertMenuShows(main, "frank01");

		logout(main);
		final LoginActivity again = openLogin(main);
		click(again, R.id.btnQQ);
		// The profile is already complete, so QQ now signs in directly and starts no form.
		waitFor("QQ sign-in", again::isFinishing);
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		assertEquals(1001, shadowOf(again).getResultCode());
		assertMenuShows(main, "frank01");
	}

	@Test
	public void logoutFromUserPage() {
		MainActivity main = startHome();
		register(main, "gina01", "13800000071", "secret9");
		String token = pref("access_token");
		logout(main);
		// Logout empties isLogin, drops loginTable and replaces the access token.
		assertEquals("", pref("isLogin"));
		assertNull(MyGlobal.loginTable);
		assertNotEquals(token, pref("access_token"));
		// The home content becomes the current page again, and the menu shows the login buttons.
		assertEquals(main.mMain, main.mCurrentMain);
		assertTrue(main.mMain.isVisible());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lineLogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lineUser).getVisibility());
	}

	/** Registers through RegistActivity and waits until the auto-login has refreshed the menu. */
	private void register(MainActivity main, String user, String phone, String pass) {
		registerAndLogin(user, phone, pass);
		assertMenuShows(main, user);
	}

	/** Opens the user page from the menu's avatar and logs out there (confirming the dialog). */
	private void logout(final MainActivity main) {
		// The avatar opens the user page, whose name must match the logged-in user.
		main.findViewById(R.id.imgPhoto).performClick();
		waitFor("user page", () -> main.mUser != null && main.mUser.isVisible());
		assertEquals(MyGlobal.loginTable.getData().getUsername(), text(main, R.id.txtUserName));
		click(main, R.id.btnUserOut);
		// The confirm dialog is taken as the latest dialog shown.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定退出登录?"));
		confirm.findViewById(R.id.btnOk).performClick();
		// The user page is dropped (mUser becomes null) once logout completes.
		waitFor("logged out", () -> main.mUser == null
				&& main.findViewById(R.id.lineLogin).getVisibility() == View.VISIBLE);
	}

	private LoginActivity openLogin(Activity from) {
		MyGlobal.toLogin(from);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The login screen must have been started with request code 1001.
		assertEquals(1001, started.requestCode);
		return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
	}

	private IntentForResult waitForStarted(final Activity a) {
		// A one-slot array lets the lambda hand out the intent it took, since taking it removes it
		// from the queue.
		final IntentForResult[] got = new IntentForResult[1];
		waitFor("started activity", () -> (got[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		return got[0];
	}

	/** Fills and submits the profile form that the social sign-in opened; waits for its result. */
	private PerfectUserActivity completeProfile(IntentForResult form, String user, String phone) {
		final PerfectUserActivity p = Robolectric.buildActivity(PerfectUserActivity.class, form.intent).setup().get();
		// Always uses the password secret8.
		fillForm(p, R.id.btnSubmit, user, phone, "secret8", "secret8");
		waitFor("profile completed", () -> p.isFinishing() && MyGlobal.isLogin());
		assertEquals(1011, shadowOf(p).getResultCode());
		return p;
	}

	private void assertMenuShows(final MainActivity main, final String name) {
		waitFor("menu shows " + name, () -> main.findViewById(R.id.lineUser).getVisibility() == View.VISIBLE
				&& name.equals(text(main, R.id.txtLoginName)));
		assertEquals(View.GONE, main.findViewById(R.id.lineLogin).getVisibility());
		// A newly registered user shows 0 points and a balance of ￥0.00.
		assertEquals("积分:0   余额:￥0.00", text(main, R.id.txtLoginContent));
	}

	private void fillForm(Activity a, int button, String user, String phone, String pass, String pass2) {
		fill(a, R.id.editUser, user);
		fill(a, R.id.editPhone, phone);
		fill(a, R.id.editPass, pass);
		fill(a, R.id.editPass2, pass2);
		click(a, button);
	}

	/**
	 * The TextView cast also covers the EditText fields.
	 */
	private static void fill(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
