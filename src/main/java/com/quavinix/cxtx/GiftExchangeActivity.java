/*
 * Collects the recipient's name, phone, address and an optional note for one gift, and submits
 * them as an exchange request. The gift id comes from the "giftId" intent extra set by
 * GiftActivity. On success it writes the new point balance into the global login data, shows a 3 s
 * confirmation, then returns GiftExchangeActivityReturn as its result code so the caller refreshes
 * the points.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavinix.entity.ObjTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftExchangeActivity extends Activity  implements View.OnClickListener {
	Context mContext;
	Handler handler=new Handler();
	/**
	 * Set by the back key so the delayed initView is skipped if the user leaves within the first
	 * 300 ms.
	 */
	boolean isOut = false;
	String giftId="";
	protected void onCreate(Bundle savedInstanceState)
    {
	   	 super.onCreate(savedInstanceState);
	     setContentView(R.layout.gift_exchange);
	     mContext=this;
	     this.giftId = getIntent().getStringExtra("giftId");
	     handler.postDelayed(new Runnable() {	
	   		public void run() {
	   			if(isOut==false)
	   			{
	   				initView();
	   			}
	   		}
	   	}, 300L);
     }
	private void initView()
	{
		Button btnReturn=(Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		Button btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
	}
	private void exchangeGift()
	{
		EditText editName=(EditText) findViewById(R.id.editName);
		EditText editPhone=(EditText) findViewById(R.id.editPhone);
		EditText editAddress=(EditText) findViewById(R.id.editAddress);
		EditText editContent=(EditText) findViewById(R.id.editContent);
		final String txtName=editName.getText().toString().trim();
		final String txtPhone=editPhone.getText().toString().trim();
		final String txtAddress=editAddress.getText().toString().trim();
		final String txtContent=editContent.getText().toString().trim();
		// Checks run in order and stop at the first empty field. The note is the only field that
		// may be blank.
		if(txtName.length()<1)
		{
			ToastShow.ToastShowMesage(this, "真实姓名不能为空");
		}
		else if(txtPhone.length()<1)
		{
			ToastShow.ToastShowMesage(this, "联系电话不能为空");
		}
		else if(txtAddress.length()<1)
		{
			ToastShow.ToastShowMesage(this, "您的地址不能为空");
		}
		else
		{
			// The keyboard is hidden and the dialog is shown before the thread starts. The dialog
			// is dismissed only after the request returns.
			DisplayUtil.hideInput(this);
			ProgressDialogShow.showLoadDialog(mContext, false, "兑换中...");
			new Thread(new Runnable(){
				public void run() {
					try
					{
						JSONObject param = new JSONObject();
						param.put("name", DisplayUtil.chgParamsValue(txtName));
						param.put("phone", DisplayUtil.chgParamsValue(txtPhone));
						param.put("address", DisplayUtil.chgParamsValue(txtAddress));
						param.put("content", DisplayUtil.chgParamsValue(txtContent));
						param.put("giftId", giftId);
						param.put("latlng", MyShared.getLatLng(mContext));
						// All fields travel as one JSON object in the "info" parameter, next to
						// the access token.
						String parmaStr="info="+param.toString()+"&access_token="+MyShared.getAccessToken(mContext);
						ObjService tableService=new ObjService();
						ObjTable data=tableService.getReturnMessage("tk_api.php?m=gift&a=exchangeGift", parmaStr,mContext);
						ProgressDialogShow.dismissDialog();
						if(data.isSuccess()==true)
						{
							// The "data" member is read as a string and parsed again as its own
							// object, which must contain "integral" (the new balance).
							JSONObject jsonObjKey=new JSONObject(data.jsonStr);
							JSONObject tmpObj = new JSONObject(jsonObjKey.getString("data"));
							String integral = tmpObj.getString("integral");
							MyGlobal.loginTable.getData().setIntegral(integral);
							Confirm5 confirm5=new Confirm5(mContext,handler);
							// The confirmation stays 3000 ms, and the post below finishes the
							// screen after the same delay.
							confirm5.show(3000, "礼品兑换成功", R.drawable.icon_order_submit_sucess);
							//3秒后
							handler.postDelayed(new Runnable(){
								public void run() {
									MyGlobal.showUser();
									// This code is what GiftActivity.onActivityResult checks
									// before refreshing the points.
									setResult(FinalReturn.GiftExchangeActivityReturn);
									GiftExchangeActivity.this.finish();
								}
							}, 3000L);
						}
						else
						{
							if(data.getMessage()!=null)
							{
								//显示异常提示
								ToastShow.ToastShowMesage(mContext,data.getMessage(), handler);
							}
						}
					}
					catch (JSONException e) {
						System.out.println(""+e.getMessage());
					}
				}
			}).start();
		}
	}
	@Override
	public void onBackPressed() {
		isOut=true;
		finish();
	}
	public void onDestroy()
	{
		System.gc();
		super.onDestroy();
	}
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btnReturn:
				finish();
				break;
			case R.id.btnOk:
				exchangeGift();
				break;
		}
	}
}
