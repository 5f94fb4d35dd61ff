/*
 * Registers a user from a username, phone and twice-entered password, then stores the resulting
 * login state. Checks run locally first, and the request runs on a background thread through
 * LoginService. The response is written into the shared MyGlobal.loginTable. On success, the main
 * thread stores the login type chosen by the isWeiBo extra, the login flag, the saveToken extra as
 * userPass, and the returned access token in MyShared. It then calls MyGlobal.selLogin and returns
 * PerfectUserActivityReturn to the caller.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavinix.finals.FinalLoginType;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.LoginService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectUserActivity extends Activity implements View.OnClickListener{
	Context mContext;
	String saveToken;
	Handler handler = new Handler();
	boolean isWeiBo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_user);
		mContext = this;
		
		//接收参数
 		saveToken = getIntent().getStringExtra("saveToken");
		initView();
		// Read after initView, but it is only used in the success callback, so this order has no
		// effect.
		isWeiBo = getIntent().getBooleanExtra("isWeiBo", false);
	}
	
	private void initView() {
		//返回
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		
		//提交
		Button btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}
	

	//注册
	private void regMet(){
		EditText editUser = (EditText)findViewById(R.id.editUser);
		EditText editPhone = (EditText)findViewById(R.id.editPhone);
		EditText editPass = (EditText)findViewById(R.id.editPass);
		EditText editPass2 = (EditText)findViewById(R.id.editPass2);
		
		// Inputs are trimmed, so whitespace-only fields count as empty below.
		final String txtUser = editUser.getText().toString().trim();
		final String txtPhone = editPhone.getText().toString().trim();
		final String txtPass = editPass.getText().toString().trim();
		final String txtPass2 = editPass2.getText().toString().trim();
		
		// Checks run in order, and the first failure shows its toast and returns before any
		// request is sent.
		if(txtUser.length()<1){
			ToastShow.ToastShowMesage(this, "用户名不能为空");
			return;
		}
		
		if(txtPhone.length()<1){
			ToastShow.ToastShowMesage(this, "手机号不能为空");
			return;
		}
		
		if(txtPass.length()<1){
			ToastShow.ToastShowMesage(this, "密码不能为空");
			return;
		}
		
		if(txtPass2.length()<1){
			ToastShow.ToastShowMesage(this, "确认密码不能为空");
			return;
		}
		
		// The passwords are compared after trimming, so " abc" and "abc" count as equal.
		if(!txtPass.equals(txtPass2)){
			ToastShow.ToastShowMesage(this, "两次密码必须一致");
			return;
		}
		
		//隐藏键盘
		DisplayUtil.hideInput(PerfectUserActivity.this);
		//显示等待层
		ProgressDialogShow.showLoadDialog(mContext, false, "请稍后...");
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Each user field passes through chgParamsValue. citycde comes from the stored
					// "cityCode" value, and complete is fixed at 1.
					JSONObject param = new JSONObject();
					param.put("phone", DisplayUtil.chgParamsValue(txtPhone));
					param.put("username", DisplayUtil.chgParamsValue(txtUser));
					param.put("citycde", MyShared.getData(mContext, "cityCode"));
					param.put("pwd", DisplayUtil.chgParamsValue(txtPass));
					param.put("complete", 1);
					
					// The JSON text is embedded as the info parameter next to the current access
					// token.
					String parmaStr = "info="+param.toString()+"&access_token="+MyShared.getAccessToken(mContext);
					
					LoginService loginService = new LoginService();
					// The global is overwritten before the success check, so code reading
					// MyGlobal.loginTable later sees this response even when registration fails.
					MyGlobal.loginTable = loginService.getReturnMessage("tk_api.php?m=user&a=register", parmaStr, mContext);
					
					// The dialog is dismissed before branching, so it closes on both success and
					// server failure.
					ProgressDialogShow.dismissDialog();
					
					if (MyGlobal.loginTable.isSuccess()) {
						//注册成功
						handler.post(new Runnable(){
							public void run(){
								if(isWeiBo)
									MyShared.setData(mContext, FinalLoginType.LoginType, FinalLoginType.WeiBo);
								else
									MyShared.setData(mContext, FinalLoginType.LoginType, FinalLoginType.QQ);
								MyShared.setData(mContext, "isLogin", "true");
								MyShared.setData(mContext, "userPass", saveToken);
								MyShared.setData(mContext, "access_token", MyGlobal.loginTable.getData().getAccess_token());
								ToastShow.ToastShowMesage(mContext, "注册成功", handler);
								
								MyGlobal.selLogin(mContext, handler);
								
								setResult(FinalReturn.PerfectUserActivityReturn);
								finish();
							}
						});
					} else if(MyGlobal.loginTable.getMessage()!=null){
						ToastShow.ToastShowMesage(mContext, MyGlobal.loginTable.getMessage(), handler);
					}
				} catch (JSONException e) {
					System.out.println(e.getMessage());
				}	
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			//返回
			finish();
			break;
		case R.id.btnSubmit:
			//提交
			regMet();
			break;
		default:
			break;
		}
	}
	
}
