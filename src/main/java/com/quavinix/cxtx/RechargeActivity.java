/*
 * Lets the user pick a recharge amount and opens RechargeActivity2 with it. The five preset
 * TextViews act as a single-choice group whose view tags hold the amounts. Tapping one restyles
 * all five and stores its tag in money, which stays "50" until a preset is tapped. A custom-amount
 * dialog accepts whole numbers from 10 to 500 and opens RechargeActivity2 with that value instead.
 * The dialog's close and OK views carry the Dialog in their tags, so the shared onClick can
 * dismiss it.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;

public class RechargeActivity extends Activity implements View.OnClickListener{
	
	Context mContext;
	/**
	 * Sent on submit when no preset has been tapped.
	 */
	String money = "50";
	TextView txtUserMoney,txtMoney1,txtMoney2,txtMoney3,txtMoney4,txtMoney5;
	EditText editMoney;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		mContext = this;
		
		// Registers this activity in MyGlobal's list before any views are set up.
		MyGlobal.addRchActivity(this);
		
		init();
	}
	
	private void init() {
		//提交
		Button btnSubMit = (Button)findViewById(R.id.btnSubMit);
		btnSubMit.setOnClickListener(this);
		
		//返回
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		
		//自定义金额
		Button btnSetMoney = (Button)findViewById(R.id.btnSetMoney);
		btnSetMoney.setOnClickListener(this);
		
		txtUserMoney = (TextView)findViewById(R.id.txtUserMoney);
		// MyGlobal.loginTable and its data must already be filled when this screen opens.
		txtUserMoney.setText("当前账户余额 ￥"+MyGlobal.loginTable.getData().getMoney());
		
		txtMoney1 = (TextView)findViewById(R.id.txtMoney1);
		txtMoney2 = (TextView)findViewById(R.id.txtMoney2);
		txtMoney3 = (TextView)findViewById(R.id.txtMoney3);
		txtMoney4 = (TextView)findViewById(R.id.txtMoney4);
		txtMoney5 = (TextView)findViewById(R.id.txtMoney5);
		
		txtMoney1.setOnClickListener(this);
		txtMoney2.setOnClickListener(this);
		txtMoney3.setOnClickListener(this);
		txtMoney4.setOnClickListener(this);
		txtMoney5.setOnClickListener(this);
	}
	
	/**
	 * Resets all five presets to the default colour and background, then highlights v. v's tag
	 * must be non-null, or toString throws.
	 */
	private void initTextView(View v){
		int defaultColor = Color.parseColor("#5F5F5F");
		txtMoney1.setTextColor(defaultColor);
		txtMoney2.setTextColor(defaultColor);
		txtMoney3.setTextColor(defaultColor);
		txtMoney4.setTextColor(defaultColor);
		txtMoney5.setTextColor(defaultColor);
	    txtMoney1.setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge_money_bg_default_style));
		txtMoney2.setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge_money_bg_default_style));
		txtMoney3.setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge_money_bg_default_style));
		txtMoney4.setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge_money_bg_default_style));
		txtMoney5.setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge_money_bg_default_style));
		
		((TextView)v).setTextColor(Color.parseColor("#FFFFFF"));
		((TextView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge_money_bg_style));
		money = v.getTag().toString();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn://返回
			finish();
			break;
		case R.id.txtMoney1:
		case R.id.txtMoney2:
		case R.id.txtMoney3:
		case R.id.txtMoney4:
		case R.id.txtMoney5:
			initTextView(v);
			break;
		case R.id.txtClose://关闭窗口
			((Dialog)v.getTag()).dismiss();
			break;
		case R.id.btnSubMit:
			//跳转支付
			Intent intent=new Intent(this,RechargeActivity2.class);
        	intent.putExtra("money", money);
        	startActivity(intent);
			break;
		case R.id.txtOk://自定义金额
			// editMoney is set in popSetMoney, and txtOk exists only inside that dialog, so it is
			// non-null here.
			String moneyStr = editMoney.getText().toString().trim();
			if(moneyStr.length()<1){
				DisplayUtil.showMsg(handler, mContext, "请输入金额");
				return;
			}else if(Integer.parseInt(moneyStr)<10||Integer.parseInt(moneyStr)>500){
				DisplayUtil.showMsg(handler, mContext, "充值金额最低为10元，最高不能超过500元");
				return;
			}
			
			//跳转支付
			Intent intent2=new Intent(this,RechargeActivity2.class);
        	intent2.putExtra("money", moneyStr);
        	startActivity(intent2);
			((Dialog)v.getTag()).dismiss();
			break;
		case R.id.btnSetMoney:
			popSetMoney();
			break;
		default:
			break;
		}
	}

	
    //自定义金额窗口
  	private void popSetMoney(){
  		final Dialog dialogPhoto = new Dialog(mContext,R.style.my_dialog);
  		dialogPhoto.setContentView(R.layout.pop_recharge);
  		dialogPhoto.setCanceledOnTouchOutside(true);
  		dialogPhoto.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
  		// Reads the window attributes and writes them back unchanged.
  		WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
  		dialogPhoto.getWindow().setAttributes(lp);
  		dialogPhoto.show();
  		
  		TextView txtClose = (TextView)dialogPhoto.findViewById(R.id.txtClose);
  		txtClose.setOnClickListener(this);
  		// The close and OK views both carry this dialog as their tag so onClick can dismiss it.
  		txtClose.setTag(dialogPhoto);
  		
  		editMoney = (EditText)dialogPhoto.findViewById(R.id.editMoney);
  		// The field starts with TYPE_NULL, which requests no soft keyboard, and switches to
  		// numeric input 300 ms later.
  		editMoney.setInputType(InputType.TYPE_NULL);
  		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				editMoney.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}, 300);
  		
  		TextView txtOk = (TextView)dialogPhoto.findViewById(R.id.txtOk);
  		txtOk.setOnClickListener(this);
  		txtOk.setTag(dialogPhoto);
  		
  	}
	
}
