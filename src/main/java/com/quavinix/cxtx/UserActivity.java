/*
 * Shows the logged-in user's profile (name, phone, points, balance and followed count, all read
 * from MyGlobal.loginTable) and routes taps on its rows to other screens. onActivityCreated calls
 * init, which wires the click listeners, fills the header and then calls showUserData. If the user
 * is not logged in, init stops after wiring only the side-menu image and the logout button. Logout
 * runs from a Confirm3 dialog into quitMet. quitMet refreshes the token on a worker thread and
 * posts the session clearing back through the shared handler.
 */
package com.quavinix.cxtx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavinix.finals.FinalReturn;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.TokenClass;

/**
 * @ClassName: UserActivity.java
 */
public class UserActivity extends Fragment implements View.OnClickListener{

	/**
	 * Kept as fields so showUserData can rewrite them later; they stay null when init returns
	 * early for a logged-out user.
	 */
	TextView txtUserDetial;//更新积分余额用
	TextView txtUserFocus;//更新关注量用

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment; quitMet's
	 * worker posts its UI changes through it.
	 */
	Handler handler = new Handler();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user, null);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init looks views up through the activity rather than the inflated fragment view, so it
		// must run here, after the activity exists. Any exception, such as a null view from a
		// missing id, is swallowed and leaves later listeners unwired.
		try {
			init();
		} catch (Exception e) {
		}
	}
	private void init(){

		ImageView imgUserShowLeft = (ImageView) getActivity().findViewById(R.id.imgUserShowLeft);
		imgUserShowLeft.setOnClickListener(this);

		Button btnUserOut = (Button) getActivity().findViewById(R.id.btnUserOut);
		btnUserOut.setOnClickListener(this);

		//判断是否登陆
		if(MyGlobal.loginTable == null || !MyGlobal.loginTable.isSuccess()){
			// Logged-out users get no row listeners and no data display, so showUserData is never
			// reached with a null loginTable from this path.
			return;
		}

		//地址
		RelativeLayout rlAddress = (RelativeLayout) getActivity().findViewById(R.id.rlAddress);
		rlAddress.setOnClickListener(this);

		//修改密码
		RelativeLayout rlUserChgPass = (RelativeLayout) getActivity().findViewById(R.id.rlUserChgPass);
		rlUserChgPass.setOnClickListener(this);

		//充值
		RelativeLayout rlRecharge = (RelativeLayout) getActivity().findViewById(R.id.rlRecharge);
		rlRecharge.setOnClickListener(this);

		//我关注的
		RelativeLayout rlUserFocus = (RelativeLayout) getActivity().findViewById(R.id.rlUserFocus);
		rlUserFocus.setOnClickListener(this);

		//编辑
		TextView txtUserEdit = (TextView) getActivity().findViewById(R.id.txtUserEdit);
		txtUserEdit.setOnClickListener(this);

		RelativeLayout rlUserActPackage = (RelativeLayout) getActivity().findViewById(R.id.rlUserActPackage);
		rlUserActPackage.setOnClickListener(this);

		//显示客户姓名
		TextView txtUserName = (TextView) getActivity().findViewById(R.id.txtUserName);
		txtUserDetial = (TextView) getActivity().findViewById(R.id.txtUserDetial);
		txtUserFocus = (TextView) getActivity().findViewById(R.id.txtUserFocus);
		TextView txtUserPhone = (TextView) getActivity().findViewById(R.id.txtUserPhone);
		txtUserName.setText(MyGlobal.loginTable.getData().getUsername());
		txtUserPhone.setText(MyGlobal.loginTable.getData().getPhone());

		showUserData();
	}
	/**
	 * Builds the summary line by concatenation, for example integral 120 and money 35.5 give "积分 :
	 * 120  |  余额 :  35.5", and focus 3 gives "( 3 )". It needs loginTable and both text fields to
	 * be non-null.
	 */
	public void showUserData(){
		String contentStr = "积分 : " + MyGlobal.loginTable.getData().getIntegral()
				+ "  |  余额 :  " + MyGlobal.loginTable.getData().getMoney();
		txtUserDetial.setText(contentStr);
		txtUserFocus.setText("( " + MyGlobal.loginTable.getData().getFocus() + " )");
	}
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Refreshes the token on a worker thread. Session state is cleared only if the refresh
	 * succeeds; on failure the error message is shown and the user stays logged in.
	 * The activity is kept here, as the fragment may be detached before the worker ends.
	 */
	private void quitMet(){
		final MainActivity mainActivity = (MainActivity)getActivity();
		ProgressDialogShow.showLoadDialog(mainActivity, false, "请稍等...");

		new Thread(new Runnable(){
			public void run() {
				//执行刷新TOKEN,更新SESSION
				TokenClass tokenClass = new TokenClass(mainActivity, true);
				// refreshToken blocks, which is why it runs on this worker and not on the main
				// thread.
				boolean isOk = tokenClass.refreshToken();

				if(isOk){
					handler.post(new Runnable(){
						public void run() {
							//清除SESSION
							MyShared.setData(mainActivity, "isLogin", "");
							MyGlobal.loginTable = null;

							// Once the fragment is detached, only the session is cleared.
							if(getActivity() == null) return;
							//清空左边的用户
							mainActivity.switchContent2(mainActivity.mMain);
							// Dropping the activity's reference after switching to mMain leaves no
							// user fragment attached to the activity.
							mainActivity.mUser = null;

							//更新左边的显示
							if(mainActivity.mMenu != null){
								((MainLeftContent)mainActivity.mMenu).showUser();
							}
						}
					});
				}else{
					// On failure the message is handed to the handler for display, and no session
					// state changes.
					DisplayUtil.showMsg(handler, mainActivity, tokenClass.errMsg);
				}

				// This runs on the worker right after the success Runnable is posted, so the
				// dialog can close before the session clearing has run.
				ProgressDialogShow.dismissDialog();
			}
		}).start();
	}
	/**
	 * A single listener serves every wired view and dispatches on its id; views that init never
	 * wired never reach this method.
	 */
	public void onClick(View v) {
		Intent intent = null;
		Confirm3 confirm = null;

		switch (v.getId()) {
		case R.id.imgUserShowLeft://显示左边的
			((MainActivity)getActivity()).toggle();
			break;

		case R.id.txtUserEdit:
			intent = new Intent(getActivity(), UserEditActivity.class);
			startActivity(intent);
			break;

		case R.id.rlUserFocus://我关注
			intent = new Intent(getActivity(), GetUserFocusCtActivity.class);
			// A request code is used here only so that onActivityResult can refresh the followed
			// count when this screen returns.
			startActivityForResult(intent, FinalReturn.GetUserFocusCtActivityReturn);
			break;

		case R.id.rlAddress://地址
			intent = new Intent(getActivity(), UserAddressListActivity.class);
			startActivity(intent);
			break;

		case R.id.rlUserChgPass:
			intent = new Intent(getActivity(), UserEditPassActivity.class);
			startActivity(intent);
			break;

		case R.id.rlRecharge:
			intent = new Intent(getActivity(), RechargeActivity.class);
			startActivity(intent);
			break;

		case R.id.rlUserActPackage:
			intent = new Intent(getActivity(), UserActPackageActivity.class);
			startActivity(intent);
			break;

		case R.id.btnUserOut://退出登陆
			confirm = new Confirm3(getActivity());
			confirm.setContent("确定退出登录?");
			confirm.setOkText("确定");
			confirm.setCancelText("取消");
			confirm.show();
			// The OK callback is attached after show(), and logout starts only from that callback;
			// Cancel does nothing here.
			confirm.setBtnOkClick(new Confirm3.MyBtnOkClick(){
				public void btnOkClickMet() {
					quitMet();
				}
			});
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code is checked, so any return from the followed list, including a
		// plain back press, re-reads loginTable into the labels.
		if(requestCode == FinalReturn.GetUserFocusCtActivityReturn){
			//刷新关注数量
			showUserData();
		}
	}
}
