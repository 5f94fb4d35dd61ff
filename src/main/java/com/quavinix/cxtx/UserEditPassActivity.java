/*
 * Changes the user's password: three fields are checked on the main thread, then old and new
 * passwords with the stored access token go to the changePwd endpoint on a worker thread. On
 * success the new password is saved under "userPass" and the screen closes; a server message is
 * shown otherwise.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavinix.entity.ChangePwdTable;
import com.quavinix.service.ChangePwdService;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

//个人信息->> 修改密码
public class UserEditPassActivity extends Activity implements View.OnClickListener{

	/**
	 * Written on the worker thread by the service call and read there to choose the outcome.
	 */
	ChangePwdTable changePwdTable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_pass);
		init();
	}
	private void init(){
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		Button btnCmd = (Button) findViewById(R.id.btnCmd);
		btnCmd.setOnClickListener(this);
		
	
	}
	
	/**
	 * Field-initialized on the main thread; the worker posts the success steps through it.
	 */
	Handler handler = new Handler();
	
	private void chgPassMet(){
		EditText editPass = (EditText) findViewById(R.id.editPass);
		EditText editPass2 = (EditText) findViewById(R.id.editPass2);
		EditText editPass3 = (EditText) findViewById(R.id.editPass3);
		final String txtPass = editPass.getText().toString().trim();
		final String txtPass2 = editPass2.getText().toString().trim();
		final String txtPass3 = editPass3.getText().toString().trim();
		
		
		// Checks run in order and only the first failure is shown; a length below 6 is rejected,
		// so "12345" fails and "123456" passes.
		if(txtPass.length()<6){
			ToastShow.ToastShowMesage(UserEditPassActivity.this, "原密码必须大于5位");
		}else if(txtPass2.length()<6){
			ToastShow.ToastShowMesage(UserEditPassActivity.this, "新密码必须大于5位");
		}else if(txtPass3.length()<6){
			ToastShow.ToastShowMesage(UserEditPassActivity.this, "确认密码必须大于5位");
		}else if(!txtPass2.equals(txtPass3)){
			ToastShow.ToastShowMesage(UserEditPassActivity.this, "新密码与确认密码不一致");
		}else{
			
			DisplayUtil.hideInput(UserEditPassActivity.this);
			ProgressDialogShow.showLoadDialog(UserEditPassActivity.this, false,"请稍候...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Each value goes through chgParamsValue before the fields are joined with
					// "&".
					String parmaStr = "new_pwd=" +DisplayUtil.chgParamsValue(txtPass2);
					parmaStr+="&old_pwd=" +DisplayUtil.chgParamsValue( txtPass);
					parmaStr+="&access_token="+DisplayUtil.chgParamsValue(MyShared.getData(UserEditPassActivity.this, "access_token"));
					
					changePwdTable = new ChangePwdService().getReturnMessage("tk_api.php?m=user&a=changePwd", parmaStr, UserEditPassActivity.this);
					// Dismissed before the result check, so the loading dialog closes on success
					// and on failure.
					ProgressDialogShow.dismissDialog();
					if(changePwdTable.isSuccess()){
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The saved "userPass" value is overwritten only after the server
								// reports success.
								MyShared.setData(UserEditPassActivity.this, "userPass",txtPass2);
								ToastShow.ToastShowMesage(UserEditPassActivity.this,"修改成功", handler);
								finish();
							}
						});
						
					}else if(changePwdTable.getMessage()!=null){
						ToastShow.ToastShowMesage(UserEditPassActivity.this,changePwdTable.getMessage(), handler);
					}
				}
			}).start();
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.btnCmd:
			chgPassMet();
			break;

		default:
			break;
		}
	}

	
	
	
}
