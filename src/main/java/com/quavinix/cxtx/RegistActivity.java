/*
 * Registration screen: regMet checks the form fields in a fixed order and shows a toast for the
 * first rule that fails. If every check passes, it sends the details as JSON plus an access token
 * to the register endpoint on a worker thread. On success it stores login data in MyShared, calls
 * MyGlobal.selLogin and closes with a slide animation. The return button, the back key and the
 * success path all leave through outFrm.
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

import com.quavinix.entity.RegisterTable;
import com.quavinix.finals.FinalLoginType;
import com.quavinix.service.RegisterService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	Context mContext;
	Handler handler=new Handler();
	RegisterTable registerTable;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		
		mContext = this;
		init();
	}
	
	/**
	 * 数据初始化
	 */
	private void init() {
		Button btn=(Button)findViewById(R.id.btnReturn);
		btn.setOnClickListener(this);
		
		btn=(Button)findViewById(R.id.btnReg);
		btn.setOnClickListener(this);
		
		TextView txt = (TextView) findViewById(R.id.txtLogin);
		txt.setOnClickListener(this);
	}

	/**
	 * Rules: username at least 4 characters, phone passing isMobile and differing from the
	 * username, password at least 6 characters, and a matching confirmation. For example, username
	 * "abc" fails on length before the phone is looked at.
	 */
	private void regMet() {
		EditText editUser = (EditText) findViewById(R.id.editUser);
		EditText editPhone = (EditText) findViewById(R.id.editPhone);
		EditText editPass = (EditText) findViewById(R.id.editPass);
		EditText editPass2 = (EditText) findViewById(R.id.editPass2);

		final String txtUser = editUser.getText().toString().trim();
		final String txtPhone = editPhone.getText().toString().trim();
		final String txtPass = editPass.getText().toString().trim();
		final String txtPass2 = editPass2.getText().toString().trim();

		if (txtUser.length() < 1) {
			ToastShow.ToastShowMesage(this, "用户名不能为空");
		} else if (txtUser.length() < 4) {
			ToastShow.ToastShowMesage(this, "用户名长度不能小于4位");
		} else if (txtPhone.length() < 1) {
			ToastShow.ToastShowMesage(this, "手机号不能为空");
		} else if (!DisplayUtil.isMobile(txtPhone)) {
			ToastShow.ToastShowMesage(this, "手机号格式不正确");
		} else if (txtUser.equals(txtPhone)) {
			ToastShow.ToastShowMesage(this, "用户名和手机号不能一致");
		} else if (txtPass.length() < 1) {
			ToastShow.ToastShowMesage(this, "密码不能为空");
		} else if (txtPass.length() < 6) {
			ToastShow.ToastShowMesage(this, "密码长度不能小于6位");
		} else if (txtPass2.length() < 1) {
			ToastShow.ToastShowMesage(this, "确认密码不能为空");
		} else if (!txtPass.equals(txtPass2)) {
			ToastShow.ToastShowMesage(this, "两次密码必须一致");
		} else {
			DisplayUtil.hideInput(this);
			ProgressDialogShow.showLoadDialog(this, false, "注册中...");

			new Thread(new Runnable() {
				//这里进行注册
				public void run() {
					try {
						// Phone, username and password go through chgParamsValue before entering
						// the JSON; the city code comes from MyShared, and complete is always 0.
						JSONObject param = new JSONObject();
						param.put("phone", DisplayUtil.chgParamsValue(txtPhone));
						param.put("username",DisplayUtil.chgParamsValue(txtUser));
						param.put("citycde",MyShared.getData(RegistActivity.this, "cityCode"));
						param.put("pwd",DisplayUtil.chgParamsValue(txtPass));
						param.put("complete",0);
						
						// The JSON text is appended after "info=" without passing through
						// chgParamsValue; only the access token does.
						String parmaStr="info="+param.toString()+"&access_token="+
							DisplayUtil.chgParamsValue(MyShared.getData(RegistActivity.this, "access_token"));
						
						// A local, as onDestroy nulls the field while this request may still run.
						final RegisterTable registerTable = new RegisterService().getReturnMessage("tk_api.php?m=user&a=register", parmaStr, RegistActivity.this);
	
						// Dismissed before the result is examined, so both the success and failure
						// branches leave the loader closed.
						ProgressDialogShow.dismissDialog();
						if (registerTable.isSuccess()) {
							handler.post(new Runnable() {
								public void run() {
									ToastShow.ToastShowMesage(RegistActivity.this, "注册成功",handler);
									//自动登录
									MyShared.setData(mContext, FinalLoginType.LoginType, FinalLoginType.Account);
									MyShared.setData(mContext, "isLogin", "true");
									MyShared.setData(mContext, "userName", txtUser);
									MyShared.setData(mContext, "userPass", txtPass);
									MyGlobal.selLogin(mContext,handler);
									outFrm();
								}
							});
						} else {
							if(registerTable.getMessage() != null){
								ToastShow.ToastShowMesage(RegistActivity.this, registerTable.getMessage(),handler);
							}
						}
					} catch (JSONException e) {
						System.out.println(e.getMessage());
					}
				}
			}).start();
		}
	}

	public void onDestroy(){
		registerTable=null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			outFrm();
			break;
		case R.id.btnReg:
			regMet();
			break;
		// Opens the login screen and finishes this one, so going back from login does not return
		// here.
		case R.id.txtLogin: {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
		}
	}
	
	/**
	 * Finishes, then replaces the default transition with the slide-down animations.
	 */
	private void outFrm(){
		finish();
		overridePendingTransition(R.anim.in_from_down_star,R.anim.in_from_down_end);
	}
	
	/**
	 * Routes the back key through outFrm so it uses the same exit animation.
	 */
	public void onBackPressed() {
		outFrm();
	}
}
