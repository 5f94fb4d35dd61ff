/*
 * Shows an order's status history as a timeline and lets the user confirm receipt of the order.
 * View setup is delayed 300 ms through the handler and skipped if back was pressed first. Each
 * tracking entry with status "0" to "4" becomes a row showing its time of day and a status label.
 * Confirming receipt asks in a Confirm3 dialog, then calls the server on a background thread. On
 * success it posts back to the main thread to set OrderTrackingsActivityReturn and finish.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.entity.ObjTable;
import com.quavinix.entity.OrderTrackings;
import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.ObjService;
import com.quavinix.util.Confirm3;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class OrderTrackingsActivity extends Activity implements View.OnClickListener{
	 Context mContext;
     QueryOrdersTable data;
     Handler handler = new Handler();
     /**
      * Set by onBackPressed so that the delayed initView does not build views on a finishing
      * activity.
      */
     boolean isOut = false;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_trackings);
		mContext = this;
		// initView runs on the main thread about 300 ms after onCreate, not during it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isOut)
					initView();
			}
		}, 300);
	}
	
	private void initView() {
		data = (QueryOrdersTable)getIntent().getSerializableExtra("data");
		String mStatus = data.getOrderStatus();

    	// The receipt button is shown only when the order status is 2, 3 or 4 and received is "0".
    	// Otherwise its visibility is left as the layout defines it.
    	if(("2".equals(mStatus)||"3".equals(mStatus)||"4".equals(mStatus))&&"0".equals(data.getReceived())){
    		Button btnShouHuo = (Button)findViewById(R.id.btnShouHuo);
    		btnShouHuo.setOnClickListener(this);
    		btnShouHuo.setVisibility(View.VISIBLE);
    	}
		
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
       
        if(data!=null){
			if (data.getOrderTrackings() != null) {
				LinearLayout lineMain = (LinearLayout)findViewById(R.id.lineMain);
				LinearLayout lineBg = (LinearLayout)findViewById(R.id.lineBg);
				lineBg.setVisibility(View.VISIBLE);
				// Each entry inflates its own row, so the timeline has one row per recognised
				// status, including repeats.
				for(OrderTrackings oData:data.getOrderTrackings()){
					String status = oData.getOrderStatus();
					String statusTxt = "";
					if("0".equals(status)){
						statusTxt = "下单成功";
					}else if("1".equals(status)){
						statusTxt = "餐厅确认中";
					}else if("2".equals(status)){
						statusTxt = "餐厅已确认";
					}else if("3".equals(status)){
						statusTxt = "配送中";
					}else if("4".equals(status)){
						statusTxt = "已完成";
					}else
						continue;
					
					View v = LayoutInflater.from(mContext).inflate(R.layout.order_trackings_item, null);
					
					TextView txtTime = (TextView)v.findViewById(R.id.txtTime);
					// Keeps only the text after the first space, so "day 12:30" becomes "12:30". A
					// value with no space is shown whole, and a null value throws at indexOf.
					String timeStr = oData.getUpdateTime();
					if(timeStr.indexOf(" ")!=-1)
						timeStr = timeStr.substring(timeStr.indexOf(" ")+1);
					txtTime.setText(timeStr);
					TextView txtStatus = (TextView)v.findViewById(R.id.txtStatus);
					txtStatus.setText(statusTxt);
					
					// Inserting at index 0 prepends each row, so the last entry in the list
					// appears at the top.
					lineMain.addView(v,0);
				}
			}
		}
	}
	
   //确认收货
  	private void confirmGoodMet(final String orderno) {
		// The dialog is shown before the OK listener is attached. The request starts only when OK
		// is tapped, and cancel sends nothing.
		Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent("确认收货吗?");
		confirm3.setOkText("收货");
		confirm3.setCancelText("取消");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			@Override
			public void btnOkClickMet() {
				ProgressDialogShow.showLoadDialog(mContext, false, "收货中...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Builds a query-style parameter string from the access token and the
							// order number. The order number is appended as given.
							String parmaStr = "access_token="+MyShared.getAccessToken(mContext);
							parmaStr += "&orderno="+orderno;
							ObjService objService = new ObjService();
							ObjTable objTable = objService.getReturnMessage("tk_api.php?m=order&a=confirmGood", parmaStr, mContext);
							// A successful response posts to the main thread, which sets
							// OrderTrackingsActivityReturn and then finishes this screen.
							if(objTable.isSuccess()){
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastShow.ToastShowMesage(mContext, "收货成功", handler);
										setResult(FinalReturn.OrderTrackingsActivityReturn);
										finish();
									}
								});
							}else if(objTable.getMessage()!=null)
								ToastShow.ToastShowMesage(mContext, objTable.getMessage(), handler);
						} catch (Exception e) {
							System.out.println(e.getMessage());
							ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
						}finally{
							// This runs after success, failure and exception alike, from the
							// background thread. The posted success runnable may run before or
							// after it.
							ProgressDialogShow.dismissDialog();
						}
					}
				}).start();
			}
		});
	}
	   
   @Override
	public void onBackPressed() {
    	// Marks the exit before finishing so that a pending delayed initView does nothing.
    	isOut = true;
		finish();
	}

	@Override
	public void onDestroy() {
		data = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.btnShouHuo:
			// data is set only once initView has run, so this button exists in a usable state only
			// after the delayed setup.
			confirmGoodMet(data.getOrderno());
			break;
		default:
			break;
		}
	}
     
}
