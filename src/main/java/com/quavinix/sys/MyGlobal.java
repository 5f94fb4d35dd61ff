/*
 * Holds the app's shared static state: the current login result, the main activity,
 * page-visibility flags and two lists of open activities that are finished as a group. selLogin
 * restores a saved session on a background thread, choosing account, QQ or Weibo login by the
 * stored login type. Each of those logins replaces loginTable with the server reply and, on
 * success, posts saving the new access token to the handler. Refreshes of the user page and side
 * menu then follow through the same handler. Other methods adjust cached counters in loginTable
 * and swap the main activity's content to the order or message page.
 */
package com.quavinix.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quavinix.cxtx.LoginActivity;
import com.quavinix.cxtx.MainActivity;
import com.quavinix.cxtx.MainLeftContent;
import com.quavinix.cxtx.MessageMainActivity;
import com.quavinix.cxtx.OrderActivity;
import com.quavinix.cxtx.R;
import com.quavinix.cxtx.UserActivity;
import com.quavinix.entity.LoginTable;
import com.quavinix.entity.MyData;
import com.quavinix.entity.VersionTable;
import com.quavinix.finals.FinalLoginType;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.LoginService;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;

import java.util.ArrayList;
import java.util.List;

public class MyGlobal {

	// 整个系统的登陆信息，包含访问令牌
	public static LoginTable loginTable;

	// 充值相关页面的关闭使用
	private static List<Activity> listRecharge;
	// 订单相关页面的关闭使用
	private static List<Activity> list;
	// 列表数据缓存
	public static List<MyData> myDatas;
	// 整个系统的 主activity
	public static MainActivity mainActivity;
	// 版本更新信息
	public static VersionTable versionTable;

	// 回复信息页面是否显示判断
	public static boolean isMessageReplyShow = false;
	// 消息主页面是否显示判断
	public static boolean isMessageMainShow = false;
	// 系统主页面是否显示判断
	public static boolean isMainShow = false;

	/**
	 * 判断是否登陆
	 * 
	 * @return true:登陆了 false
	 */
	public static boolean isLogin() {
		// Both checks are needed: before any login the table is null, and after a failed one it
		// exists but reports no success.
		return MyGlobal.loginTable != null && MyGlobal.loginTable.isSuccess();
	}

	/**
	 * 进入登陆页面
	 * 
	 * @param mContext
	 */
	public static void toLogin(Context mContext) {
		// The context is cast to Activity, so callers must pass an Activity; the login page's
		// result comes back under the FinalReturn.LoginActivityReturn request code.
		Intent intent = new Intent(mContext, LoginActivity.class);
		((Activity) mContext).startActivityForResult(intent, FinalReturn.LoginActivityReturn);
		((Activity) mContext).overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end);
	}

	/**
	 * 
	 * 判断用户是否已登陆，并且调用对应方法登陆
	 */
	public static void selLogin(final Context mContext, final Handler handler) {
		String isLoginStr = MyShared.getData(mContext, "isLogin");
		// Only a stored flag of exactly "true" starts auto-login; a missing value or any other
		// string does nothing.
		if ("true".equals(isLoginStr)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The login calls run on this worker thread because they wait on a network
					// reply; a type matching none of the three skips login but still posts the
					// refresh below.
					String type = MyShared.getData(mContext, FinalLoginType.LoginType);
					if (FinalLoginType.Account.equals(type)) {
						loginByAccount(mContext, handler);
					} else if (FinalLoginType.QQ.equals(type)) {
						loginByQQ(mContext, handler);
					} else if (FinalLoginType.WeiBo.equals(type)) {
						loginByWeiBo(mContext, handler);
					}
					// Queued after the login method's own post, so the token is saved before this
					// refresh runs; the user page is redrawn only if login succeeded, the menu in
					// either case.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (MyGlobal.mainActivity.mUser != null && MyGlobal.isLogin()) {
								((UserActivity) MyGlobal.mainActivity.mUser).showUserData();
							}
							if (MyGlobal.mainActivity.mMenu != null) {
								((MainLeftContent) MyGlobal.mainActivity.mMenu).showUser();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 用户名 登陆
	 * 
	 * @param mContext
	 * @param handler
	 */
	static void loginByAccount(final Context mContext, Handler handler) {
		String userNameStr = MyShared.getData(mContext, "userName");
		String userPassStr = MyShared.getData(mContext, "userPass");
		// Name and password come from stored preferences and pass through chgParamsValue before
		// being joined into the form string with the stored access token.
		String parmaStr = "name=" + DisplayUtil.chgParamsValue(userNameStr) + "&pwd=" + DisplayUtil.chgParamsValue(userPassStr)
				+ "&access_token=" + MyShared.getAccessToken(mContext);
		// Assigned straight to the shared field, so a failed reply also overwrites an earlier
		// successful one.
		MyGlobal.loginTable = new LoginService().getReturnMessage("tk_api.php?m=user&a=login", parmaStr, mContext);
		if (MyGlobal.loginTable.isSuccess()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Only a successful reply is read for its token; saving it and the menu
					// refresh both run on the handler's thread.
					MyShared.setData(mContext, "access_token", MyGlobal.loginTable.getData().getAccess_token());
					MainActivity mainActivity = MyGlobal.mainActivity;
					if (mainActivity != null && mainActivity.mMenu != null) {
						((MainLeftContent) mainActivity.mMenu).showUser();
					}
				}
			});
		}
	}

	/**
	 * 用QQ登陆
	 * 
	 * @param mContext
	 * @param handler
	 */
	static void loginByQQ(final Context mContext, Handler handler) {
		// The QQ token is kept under the same "userPass" key as the account password.
		String qQTokenStr = MyShared.getData(mContext, "userPass");
		String parmaStr = "access_token=" + MyShared.getAccessToken(mContext) + "&qq_token=" + DisplayUtil.chgParamsValue(qQTokenStr);
		MyGlobal.loginTable = new LoginService().getReturnMessage("tk_api.php?m=user&a=qq_login", parmaStr, mContext);
		if (MyGlobal.loginTable.isSuccess()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					MyShared.setData(mContext, "access_token", MyGlobal.loginTable.getData().getAccess_token());
					MainActivity mainActivity = MyGlobal.mainActivity;
					if (mainActivity != null && mainActivity.mMenu != null) {
						((MainLeftContent) mainActivity.mMenu).showUser();
					}
				}
			});
		}
	}

	/**
	 * 用微博登陆
	 * 
	 * @param mContext
	 * @param handler
	 */
	static void loginByWeiBo(final Context mContext, Handler handler) {
		String weiBoTokenStr = MyShared.getData(mContext, "userPass");
		String parmaStr = "access_token=" + MyShared.getAccessToken(mContext) + "&sina_token=" + DisplayUtil.chgParamsValue(weiBoTokenStr);
		MyGlobal.loginTable = new LoginService().getReturnMessage("tk_api.php?m=user&a=sina_login", parmaStr, mContext);
		if (MyGlobal.loginTable.isSuccess()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					MyShared.setData(mContext, "access_token", MyGlobal.loginTable.getData().getAccess_token());
					MainActivity mainActivity = MyGlobal.mainActivity;
					if (mainActivity != null && mainActivity.mMenu != null) {
						((MainLeftContent) mainActivity.mMenu).showUser();
					}
				}
			});
		}
	}

	/**
	 * 刷新侧边菜单中的用户信息
	 */
	public static void showUser() {
		MainActivity mainActivity = MyGlobal.mainActivity;
		if (mainActivity != null && mainActivity.mMenu != null) {
			((MainLeftContent) mainActivity.mMenu).showUser();
		}
	}

	/**
	 * 登陆时更新缓存中的关注数量
	 */
	public static void myFocuesUpd(boolean isAdd) {
		// Does nothing when logged out; unlike myIntegralUpd, it does not redraw the menu.
		if (isLogin()) {
			if (isAdd) {
				loginTable.getData().setFocus(loginTable.getData().getFocus() + 1);
			} else {
				loginTable.getData().setFocus(loginTable.getData().getFocus() - 1);
			}
		}
	}

	/**
	 * 登陆时更新缓存中的积分，并刷新用户信息
	 */
	public static void myIntegralUpd(int cghCount) {
		if (isLogin()) {
			// The integral is cached as a string, so it is parsed, shifted and written back: "120"
			// with cghCount -20 becomes "100"; a non-numeric string makes parseInt throw.
			int integral = Integer.parseInt(loginTable.getData().getIntegral());
			integral += cghCount;
			loginTable.getData().setIntegral(String.valueOf(integral));
			showUser();
		}
	}

	// 将订单相关页面放置一个缓存区
	public static void addActivity(Activity activity) {
		if (list == null) {
			list = new ArrayList<Activity>();
		}
		list.add(activity);
	}

	// 充值界面缓存容器
	public static void addRchActivity(Activity activity) {
		if (listRecharge == null) {
			listRecharge = new ArrayList<Activity>();
		}
		listRecharge.add(activity);
	}

	/**
	 * 关闭已打开的充值页面
	 */
	public static void clearRecharge() {
		// Each listed page is finished and the list emptied, so a later call closes only pages
		// added since; addRchActivity must have run once, since the list is created there.
		for (Activity activity : listRecharge) {
			activity.finish();
		}
		listRecharge.clear();
	}

	/**
	 * 关闭已缓存的订单相关页面
	 */
	public static void clearOrdersPage() {
		for (Activity activity : list) {
			activity.finish();
		}
		list.clear();
	}

	/**
	 * 显示订单页面
	 */
	public static void showOeder() {
		// The first call creates the order page; later calls reuse it, reload its data and reset
		// its top tab before it is shown again.
		if (MyGlobal.mainActivity.mOrder == null) {
			MyGlobal.mainActivity.mOrder = new OrderActivity();
		} else {
			((OrderActivity) MyGlobal.mainActivity.mOrder).getOrderData(false, true);
			((OrderActivity) MyGlobal.mainActivity.mOrder).clickTop(true);
		}
		MyGlobal.mainActivity.switchContent(MyGlobal.mainActivity.mOrder);
	}

	/**
	 * 显示消息页面
	 */
	public static void showMesg() {
		if (MyGlobal.mainActivity.mMesg == null) {
			MyGlobal.mainActivity.mMesg = new MessageMainActivity();
		} else {
			((MessageMainActivity) MyGlobal.mainActivity.mMesg).getData(true);
		}
		// Set before switching so other code can tell the message page is in front.
		MyGlobal.isMessageMainShow = true;
		MyGlobal.mainActivity.switchContent(MyGlobal.mainActivity.mMesg);
	}
}
