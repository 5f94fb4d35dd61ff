/*
 * Resets a forgotten password by phone: the user first requests an SMS code, then submits phone,
 * code and new password. sendSms and findPassMet each post their form to the server on a worker
 * thread and show the server's message on failure. After a successful SMS request, btnSendCode
 * runs a 60-second countdown. While it runs, the button's non-null tag blocks another request. The
 * views are bound 300 ms after onCreate unless the user has already backed out.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.quavinix.entity.ObjTable;
import com.quavinix.service.ObjService;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;

public class FindPassActivity extends Activity implements OnClickListener{

	EditText editPhone;
	Button btnSendCode;//点击之后就进行倒计时
	
	Handler handler = new Handler();
	boolean isOut = false;
	/**
	 * Countdown value, shared between the counter thread and the UI runnables it posts; it is
	 * reset to 60 at each start.
	 */
	int second = 60;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pass);
		mContext = this;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// isOut, set in onBackPressed, skips binding if the user left during the 300 ms
				// delay.
				if (!isOut) initView();
			}
		}, 300);
	}
	private void initView(){
		editPhone = (EditText) findViewById(R.id.editPhone);
		
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		
		btnSendCode = (Button) findViewById(R.id.btnSendCode);
		btnSendCode.setOnClickListener(this);
		
		Button btnFindPass = (Button) findViewById(R.id.btnFindPass);
		btnFindPass.setOnClickListener(this);
	}
	
	private void sendSms(){
		ProgressDialogShow.showLoadDialog(this, false, "请稍等...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					
					String parmaStr = "access_token="+ MyShared.getAccessToken(mContext);
					// The phone is read from the field when the thread runs and passed through
					// chgParamsValue like every submitted value.
					parmaStr = parmaStr + "&phone="+ DisplayUtil.chgParamsValue(editPhone.getText().toString().trim());
					
					
					
					ObjTable objTable = new ObjService().getReturnMessage("tk_api.php?m=message&a=sendSms", parmaStr, mContext);
					// Only on success does the countdown start, posted to the UI thread. A failure
					// without a message shows nothing.
					if (objTable.isSuccess()) {
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								showSleepCode();
							}
						});
					}else if (objTable.getMessage() != null) {
						DisplayUtil.showMsg(handler, mContext, objTable.getMessage());
					}
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
					DisplayUtil.showMsg(handler, mContext, e.getMessage()+"");
				}finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	private void showSleepCode(){
		// A non-null tag marks the countdown as running; snedCodeMet refuses to send while it is
		// set.
		btnSendCode.setTag("true");
		btnSendCode.setBackgroundColor(Color.parseColor("#8B8B8B"));
		second = 60;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each pass decrements, posts the label update and sleeps one second. The first
				// pass shows "(59)" and the last shows "(0)", about 60 s later. Posted runnables
				// read second when they run, so the label may lag by one.
				while (second > 0) {
					second--;
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							btnSendCode.setText("("+second+")");
						}
					});
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// After the loop, the tag is cleared, the drawable and the "发送" label are
				// restored, and a new code can be requested.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						btnSendCode.setTag(null);
						btnSendCode.setBackground(getResources().getDrawable(R.drawable.confirm4_btn_style));
						btnSendCode.setText("发送");
					}
				});
			}
		}).start();
		
	}
	
	private void findPassMet(){
		final String txtPhone = editPhone.getText().toString().trim();
		
		EditText editCode = (EditText) findViewById(R.id.editCode);
		final String txtCode = editCode.getText().toString().trim();
		EditText editPass = (EditText) findViewById(R.id.editPass);
		final String txtPass = editPass.getText().toString().trim();
		EditText editPass2 = (EditText) findViewById(R.id.editPass2);
		final String txtPass2 = editPass2.getText().toString().trim();
		
		// The checks run in order (phone format, code of at least 4 characters, password of at
		// least 6, matching confirmation); only the first failure is shown.
		if (!DisplayUtil.isMobile(txtPhone)) {
			DisplayUtil.showMsg(handler, mContext, "请正确输入手机号");
		} else if (txtCode.length() < 4) {
			DisplayUtil.showMsg(handler, mContext, "请正确输入验证码");
		} else if (txtPass.length() < 6) {
			DisplayUtil.showMsg(handler, mContext, "新密码不能小于6位");
		} else if (!txtPass.equals(txtPass2)) {
			DisplayUtil.showMsg(handler, mContext, "两次密码不一致");
		}else{
			ProgressDialogShow.showLoadDialog(this, false, "请稍等...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String parmaStr = "access_token="+ MyShared.getAccessToken(mContext);
						parmaStr = parmaStr + "&phone="+ DisplayUtil.chgParamsValue(txtPhone);
						parmaStr = parmaStr + "&verCode="+ DisplayUtil.chgParamsValue(txtCode);
						parmaStr = parmaStr + "&new_pwd="+ DisplayUtil.chgParamsValue(txtPass);
						
						
						ObjTable objTable = new ObjService().getReturnMessage("tk_api.php?m=user&a=findPwd", parmaStr, mContext);
						// On success the message is shown and the screen finishes on the UI
						// thread. On failure the form stays open.
						if (objTable.isSuccess()) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									DisplayUtil.showMsg(handler, mContext, "密码修改成功");
									finish();
								}
							});
						}else if (objTable.getMessage() != null) {
							DisplayUtil.showMsg(handler, mContext, objTable.getMessage());
						}
						
					} catch (Exception e) {
						System.out.println(e.getMessage());
						DisplayUtil.showMsg(handler, mContext, e.getMessage()+"");
					}finally{
						ProgressDialogShow.dismissDialog();
					}
				}
			}).start();
		}
	}
	
	private void snedCodeMet(){
		// Taps during the countdown are ignored. This check only requires an 11-character phone,
		// whereas findPassMet uses DisplayUtil.isMobile.
		if (btnSendCode.getTag() == null) {
			String txtPhone = editPhone.getText().toString().trim();
			if (txtPhone.length() != 11) {
				DisplayUtil.showMsg(handler, mContext, "请正确输入手机号");
			}else{
				sendSms();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		isOut = true;
		finish();
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The return button finishes directly without setting isOut; only the back key sets
			// it.
			case R.id.btnReturn:
				finish();
				break;
			case R.id.btnSendCode:
				snedCodeMet();
				break;
			case R.id.btnFindPass:
				findPassMet();
				break;
		}
		
	}

}
