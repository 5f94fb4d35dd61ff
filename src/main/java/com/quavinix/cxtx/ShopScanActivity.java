/*
 * Shows the details of the restaurant whose code arrives as the "rsp" intent extra, and lets the
 * user follow or unfollow it or go on to ordering. onCreate reads rsp and calls initView, which
 * calls getData. getData fetches the restaurant on a worker thread and, on success, posts
 * showDetail to the main thread. The fetched dataTable is state shared by showDetail,
 * chgGuanZhuBtnTxt, opFocusRes and opFocusResMet, so the follow button works only after showDetail
 * has bound it. Following goes through opFocusRes (login check and confirm dialog), then
 * opFocusResMet, which stores the new flag in dataTable and redraws the button.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.entity.ObjTable;
import com.quavinix.entity.RestaurantTable2;
import com.quavinix.service.ObjService;
import com.quavinix.service.RestaurantService2;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class ShopScanActivity extends Activity implements View.OnClickListener{

	/**
	 * Created during construction on the main thread, so runnables posted here from worker threads
	 * run where views may be touched.
	 */
	Handler handler = new Handler();
	
	boolean isOut = false ; 
	/**
	 * Restaurant code from the launching intent; it is sent with both requests and forwarded to
	 * ShopActivity.
	 */
	String rsp ;
	Context mContext;
	/**
	 * Response envelope written by the getData worker thread; the restaurant fields live in its
	 * nested getData() object.
	 */
	RestaurantTable2 dataTable ;
	/**
	 * Assigned only in showDetail, so chgGuanZhuBtnTxt must not run before a successful load.
	 */
	Button btnGuanZhu;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_scan);
		MyGlobal.addActivity(this);
		rsp = this.getIntent().getStringExtra("rsp");
		mContext = this;
		
		initView();
	}
	
	private void initView(){
		ImageView imgReurn = (ImageView)findViewById(R.id.imgReurn);
		imgReurn.setOnClickListener(this);
		
		LinearLayout lineDatail = (LinearLayout)findViewById(R.id.lineDatail);
		// Alpha runs 0 to 255, so 240 leaves the detail panel background nearly opaque.
		lineDatail.getBackground().setAlpha(240);
		
		getData();
	}
	
	private void getData(){
		// The dialog is shown before the thread starts, and the finally block dismisses it on
		// success, failure and exception alike.
		ProgressDialogShow.showLoadDialog(mContext, false, "请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String parmaStr = "access_token="+MyShared.getAccessToken(mContext);
					parmaStr += "&latlng="+MyShared.getLatLng(mContext);
					// The rsp value passes through DisplayUtil.chgParamsValue before it is
					// appended; the token and lat/lng values are appended as they are.
					parmaStr += "&rsp="+DisplayUtil.chgParamsValue(rsp);
					
					RestaurantService2 rService = new RestaurantService2();
					dataTable = rService.getReturnMessage("tk_api.php?m=restaurant&a=resQRcode", parmaStr,mContext);
					
					// On failure a toast appears only when the server sent a message; otherwise
					// the screen stays unfilled and silent.
					if(dataTable.isSuccess()){
						// View updates must happen on the main thread, so showDetail is posted
						// rather than called here.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showDetail();
							}
						});
					} else {
						if(dataTable.getMessage() != null){
							ToastShow.ToastShowMesage(mContext, dataTable.getMessage(),handler);
						}
					}
				}catch (Exception e) {
					System.out.println(e.getMessage()+"");
					// Appending "" turns a null exception message into the text "null" instead of
					// passing null to the toast.
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				} finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	private void showDetail(){
		// With no nested data nothing is filled in and neither button gets a listener.
		if(dataTable.getData() != null){
			TextView txtFocus = (TextView) findViewById(R.id.txtFocus);
			txtFocus.setText(dataTable.getData().getFocus());
			
			TextView txtGoodsNums = (TextView) findViewById(R.id.txtGoodsNums);
			txtGoodsNums.setText(dataTable.getData().getGoodsNums());
			
			TextView txtRsName = (TextView) findViewById(R.id.txtRsName);
			txtRsName.setText(dataTable.getData().getRsName());
			
			TextView txtIntro = (TextView) findViewById(R.id.txtIntro);
			txtIntro.setText("餐厅简介："+dataTable.getData().getIntro());
			
			TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
			txtAddress.setText("餐厅地址："+dataTable.getData().getAddress());
			
			TextView txtOpenTime = (TextView) findViewById(R.id.txtOpenTime);
			txtOpenTime.setText("营业时间："+dataTable.getData().getOpenTime());
			
			TextView txtMinSendFee = (TextView) findViewById(R.id.txtMinSendFee);
			// A fee of "20" is shown with the currency suffix appended directly after it.
			txtMinSendFee.setText("起送价格："+dataTable.getData().getMinSendFee()+"元");
			
			TextView txtAvgSendTime = (TextView) findViewById(R.id.txtAvgSendTime);
			txtAvgSendTime.setText("平均时间："+dataTable.getData().getAvgSendTime()+"分钟");
			
			btnGuanZhu = (Button) findViewById(R.id.btnGuanZhu);
			btnGuanZhu.setOnClickListener(this);
			chgGuanZhuBtnTxt();
			
			Button btnDinCan = (Button) findViewById(R.id.btnDinCan);
			btnDinCan.setOnClickListener(this);
		}
	}
	
	/** 
	 * 修改关注按钮的文字,
	 */  
	private void chgGuanZhuBtnTxt(){
		// Only the exact string "1" counts as followed; "0", null or any other value draws the
		// follow style.
		boolean isFocus = "1".equals(dataTable.getData().getIsFocus());
		if(isFocus){
			btnGuanZhu.setText("取消关注");
			btnGuanZhu.setBackgroundResource(R.drawable.shop_sacn_gz_style2);
		} else{
			btnGuanZhu.setText("关 注");
			btnGuanZhu.setBackgroundResource(R.drawable.shop_sacn_gz_style);
		}
	}
	
	/** 
	 * 关注或取消关注餐厅,
	 */  
	private void opFocusRes(){
		// Without a login no request is sent; confirming opens LoginActivity with a slide-in
		// animation.
		if(!MyGlobal.isLogin()){
			Confirm3 confirm3 = new Confirm3(mContext);
			confirm3.setContent("请先登录...");
			confirm3.setOkText("去登录");
			confirm3.setCancelText("取消");
			confirm3.show();
			confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
				@Override
				public void btnOkClickMet() {
					Intent intentLogin = new Intent(mContext,LoginActivity.class);
					startActivity(intentLogin);
					overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end);
				}
			});
		} else {
			// Read once when the dialog opens; the OK callback uses this captured value even if
			// the flag changes later.
			String isFocus = dataTable.getData().getIsFocus();
			
			String tipStr = "确定取消关注?";
			if("0".equals(isFocus)){
				tipStr = "确定关注?";
			}
			
			Confirm3 confirm3 = new Confirm3(mContext);
			confirm3.setContent(tipStr);
			confirm3.setOkText("确定");
			confirm3.setCancelText("取消");
			confirm3.show();
			confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
				@Override
				public void btnOkClickMet() {
					// Sends "1" when the current flag is exactly "0", and "0" for any other value,
					// including null.
					opFocusResMet("0".equals(isFocus)?"1":"0");
				}
			});
		}
	}
	
	private  void opFocusResMet(final String isFocus) {
		// The loading text depends on the target flag: target "0" means an unfollow is in
		// progress.
		ProgressDialogShow.showLoadDialog(this, false,("0".equals(isFocus)?"取消中...":"关注中..."));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String parmaStr = "access_token=" + MyShared.getAccessToken(mContext);
					parmaStr += "&isFocus=" + isFocus ;
					parmaStr += "&rsp=" + DisplayUtil.chgParamsValue(rsp) ;
					
					ObjService mService = new ObjService();
					ObjTable objTable = mService.getReturnMessage("tk_api.php?m=restaurant&a=opFocusRes",parmaStr, mContext);
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The local flag changes only after the server reports success, so
								// the button always matches the last confirmed state.
								dataTable.getData().setIsFocus(isFocus);
								chgGuanZhuBtnTxt();
							}
						});
					} else {
						if (objTable.getMessage() != null) {
							ToastShow.ToastShowMesage(mContext,objTable.getMessage(), handler);
						}
					}
				} catch (Exception e) {
					// Unlike getData, exceptions here are only printed and the user sees no toast.
					System.out.println(e.getMessage() + "");
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	
	@Override
	public void onBackPressed() {
		isOut = true ;  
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
		case R.id.btnReturn:
			finish();
			break;
		case R.id.imgReurn:
			finish();
			break;
		case R.id.btnGuanZhu:
			opFocusRes();
			break;
		// Passes the same restaurant code on so the ordering screen opens for the restaurant shown
		// here.
		case R.id.btnDinCan:{
			Intent intent = new Intent(mContext,ShopActivity.class);
			intent.putExtra("rsp", rsp);
			startActivity(intent);
			break;
		}	
		default:
			break;
		}
		
	}

}
