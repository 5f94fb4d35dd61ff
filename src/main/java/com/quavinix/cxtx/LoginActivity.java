/*
 * Signs the user in with an account name and password, or with a QQ or Weibo token, and links to
 * registration and password recovery. Each login path builds a form-style parameter string and
 * passes it to login. login runs the request on a worker thread and posts the outcome back through
 * the handler. On success the reply goes into MyGlobal and the shared preferences, and the
 * activity closes with the login result code. An unbound social account goes to
 * PerfectUserActivity first, and that activity's own result code also closes this screen.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavinix.entity.LoginTable;
import com.quavinix.finals.FinalLoginType;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.LoginService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import signin.SocialSignIn;

/**
 * 登录界面: 账号登录, QQ/微博登录, 注册和找回密码入口。
 * 登录成功返回1001(FinalReturn.LoginActivityReturn)。
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds this activity once onCreate runs, so the anonymous runnables in login can reach
	 * preferences and toasts. It is null before onCreate.
	 */
	Context mContext;
	/**
	 * Created together with the activity on the main thread, so runnables that the login worker
	 * thread posts to it touch views and preferences on the UI thread.
	 */
	Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		mContext = this;
		init();

		// 会话过期时由HttpConnet打开
		if (getIntent().getBooleanExtra("Expire", false)) {
			ToastShow.ToastShowMesage(this, "登录已过期，请重新登录");
		}
	}

	/**
	 * 数据初始化
	 */
	private void init() {
		Button btn = (Button) findViewById(R.id.btnReturn);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btnLogin);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btnQQ);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btnWeiBo);
		btn.setOnClickListener(this);

		TextView txt = (TextView) findViewById(R.id.txtReg);
		txt.setOnClickListener(this);

		txt = (TextView) findViewById(R.id.txtFindPass);
		txt.setOnClickListener(this);
	}

	/**
	 * 账号登录
	 */
	private void loginMet() {
		EditText editUser = (EditText) findViewById(R.id.editUser);
		EditText editPass = (EditText) findViewById(R.id.editPass);

		// Both values are trimmed, so input made only of spaces counts as empty and the checks
		// below reject it. For example, " bob " is sent and saved as "bob".
		String txtUser = editUser.getText().toString().trim();
		String txtPass = editPass.getText().toString().trim();

		if (txtUser.length() < 1) {
			ToastShow.ToastShowMesage(this, "用户名不能为空");
		} else if (txtPass.length() < 1) {
			ToastShow.ToastShowMesage(this, "密码不能为空");
		} else {
			DisplayUtil.hideInput(this);
			// 与MyGlobal.loginByAccount相同的请求
			String parmaStr = "name=" + DisplayUtil.chgParamsValue(txtUser) + "&pwd=" + DisplayUtil.chgParamsValue(txtPass)
					+ "&access_token=" + MyShared.getAccessToken(mContext);
			// The trimmed name and password are passed along so login can store them once the
			// server accepts them.
			login("tk_api.php?m=user&a=login", parmaStr, FinalLoginType.Account, txtUser, txtPass);
		}
	}

	/**
	 * QQ/微博登录, token保存在userPass中(与MyGlobal.loginByQQ/loginByWeiBo一致)
	 */
	private void socialLoginMet(boolean isWeiBo) {
		// The token is the request parameter and is also passed as userPass, the value saved after
		// success. userName is null, so a previously saved account name is left as it was.
		String token = SocialSignIn.getToken(this, isWeiBo);
		if (isWeiBo) {
			String parmaStr = "access_token=" + MyShared.getAccessToken(mContext) + "&sina_token=" + DisplayUtil.chgParamsValue(token);
			login("tk_api.php?m=user&a=sina_login", parmaStr, FinalLoginType.WeiBo, null, token);
		} else {
			String parmaStr = "access_token=" + MyShared.getAccessToken(mContext) + "&qq_token=" + DisplayUtil.chgParamsValue(token);
			login("tk_api.php?m=user&a=qq_login", parmaStr, FinalLoginType.QQ, null, token);
		}
	}

	/**
	 * 登录请求, 成功后保存登录信息(MyGlobal.selLogin自动登录时读取)
	 */
	private void login(final String urlStr, final String parmaStr, final String loginType, final String userName, final String userPass) {
		// Shown before the worker starts; the worker closes it once the reply arrives, whatever
		// the outcome.
		ProgressDialogShow.showLoadDialog(this, false, "登录中...");

		new Thread(new Runnable() {
			public void run() {
				// This blocking network call runs on its own thread so the UI thread is not held
				// up.
				final LoginTable loginTable = new LoginService().getReturnMessage(urlStr, parmaStr, mContext);
				ProgressDialogShow.dismissDialog();

				// Exactly one branch runs: success, the unbound social-account case, or a toast
				// with the server message. When none applies, for example a failed account login
				// with no message, the dialog closes and nothing else is shown.
				if (loginTable.isSuccess()) {
					handler.post(new Runnable() {
						public void run() {
							MyGlobal.loginTable = loginTable;
							// The access token from the reply's data replaces the stored one, so
							// later requests that read MyShared.getAccessToken send the new value.
							MyShared.setData(mContext, "access_token", loginTable.getData().getAccess_token());
							MyShared.setData(mContext, FinalLoginType.LoginType, loginType);
							MyShared.setData(mContext, "isLogin", "true");
							if (userName != null) {
								MyShared.setData(mContext, "userName", userName);
							}
							// For account logins this is the password; for QQ and Weibo it is the
							// social token.
							MyShared.setData(mContext, "userPass", userPass);
							ToastShow.ToastShowMesage(mContext, "登录成功");
							MyGlobal.showUser();
							// Success is carried by this result code itself rather than RESULT_OK,
							// so a caller must compare against FinalReturn.LoginActivityReturn.
							setResult(FinalReturn.LoginActivityReturn);
							outFrm();
						}
					});
				} else if (loginTable.getResult() == 2 && !FinalLoginType.Account.equals(loginType)) {
					// result 2: 该QQ/微博账号还没有绑定用户, 先完善个人资料
					handler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(mContext, PerfectUserActivity.class);
							intent.putExtra("saveToken", userPass);
							intent.putExtra("isWeiBo", FinalLoginType.WeiBo.equals(loginType));
							startActivityForResult(intent, FinalReturn.PerfectUserActivityReturn);
						}
					});
				} else if (loginTable.getMessage() != null) {
					// This overload takes the handler, which is what allows the toast to be raised
					// from the worker thread.
					ToastShow.ToastShowMesage(mContext, loginTable.getMessage(), handler);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 完善资料成功: PerfectUserActivity已保存登录信息并自动登录
		if (resultCode == FinalReturn.PerfectUserActivityReturn) {
			setResult(FinalReturn.LoginActivityReturn);
			outFrm();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			outFrm();
			break;
		case R.id.btnLogin:
			loginMet();
			break;
		case R.id.btnQQ:
			socialLoginMet(false);
			break;
		case R.id.btnWeiBo:
			socialLoginMet(true);
			break;
		case R.id.txtReg: {
			// 与RegistActivity的"登录"相同: 互相切换, 不返回结果
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
		case R.id.txtFindPass: {
			// The login screen stays open underneath, so leaving password recovery returns to the
			// login form.
			Intent intent = new Intent(this, FindPassActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * Every exit goes through here so the closing animation is the same; overridePendingTransition
	 * must follow finish to apply to this exit.
	 */
	private void outFrm() {
		finish();
		overridePendingTransition(R.anim.in_from_down_star, R.anim.in_from_down_end);
	}

	/**
	 * Sends the Back key through outFrm, so it uses the same closing animation and sets no result
	 * of its own.
	 */
	public void onBackPressed() {
		outFrm();
	}
}
