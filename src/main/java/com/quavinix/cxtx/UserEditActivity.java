/*
 * Shows the logged-in user's phone and links to the password and address screens. The return
 * button is always wired. If no successful login is stored in MyGlobal.loginTable, init stops
 * before filling the phone or wiring either row, so those taps then do nothing.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavinix.sys.MyGlobal;

/**
 * @ClassName: UserEditActivity.java
 */
public class UserEditActivity extends Activity implements View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_edit);
		
		init();
	}
	
	private void init(){
		Button btnReturn = (Button)this.findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		
		//判断是否登陆
		if(MyGlobal.loginTable == null || !MyGlobal.loginTable.isSuccess()){
			// Early exit leaves the phone text and both row listeners unset for logged-out users.
			return;
		}
		
		TextView txtPhone = (TextView)this.findViewById(R.id.txtPhone);
		txtPhone.setText(MyGlobal.loginTable.getData().getPhone());
		
		TextView txtAddress = (TextView)this.findViewById(R.id.txtAddress);
		
		RelativeLayout rlChgPass = (RelativeLayout)this.findViewById(R.id.rlChgPass);
		rlChgPass.setOnClickListener(this);
		
		RelativeLayout rlAddress = (RelativeLayout)this.findViewById(R.id.rlAddress);
		rlAddress.setOnClickListener(this);
	}

	/**
	 * Every wired view shares this listener and is dispatched by id. Both targets open with
	 * startActivity, so no result comes back here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn://返回
			finish();
			break;
			
		case R.id.rlAddress://地址
			Intent intent2 = new Intent(this, UserAddressListActivity.class);
			startActivity(intent2);
			break;
			
		case R.id.rlChgPass://密码
			Intent intent = new Intent(this, UserEditPassActivity.class);
			startActivity(intent);
			break;
		}
	}
}
