/*
 * Lets the user add a new delivery address or edit the one passed in the intent extra "data",
 * which is null in add mode and set in edit mode. In add mode the user picks a building from a
 * dialog filled by a server query, and the chosen building id is kept as the tag of txtBuildName
 * until OK submits it. The locate button starts an AMap position request whose description fills
 * the address field, with a 12 second timeout. Server calls run on worker threads, and results
 * return to the main thread through handler.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quavinix.entity.AddAddressTable;
import com.quavinix.entity.GetAddressTable;
import com.quavinix.entity.GetBuildTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.AddAddressService;
import com.quavinix.service.GetBuildService;
import com.quavinix.service.ObjService;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import org.json.JSONException;
import org.json.JSONObject;

//修改添加配送地址
public class UserEditAddressActivity extends Activity implements
		View.OnClickListener,AMapLocationListener {

	/**
	 * Written by getLy on its worker thread and read by showBuild once handler runs it on the main
	 * thread; its getData list supplies one dialog row per building.
	 */
	GetBuildTable getBuildTable;
	TextView txtBuildName;
	ImageView imgGetBuild;
	
	/**
	 * Null selects add mode and non-null selects edit mode; set once in onCreate and read by init,
	 * onClick and chgAddress.
	 */
	private GetAddressTable data;
	
	Context mContext;
	AddAddressTable dataTable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_address);
		mContext = this;
		// getSerializableExtra returns null when the extra is absent, which puts the screen in add
		// mode.
		data = (GetAddressTable) getIntent().getSerializableExtra("data");
		init();
	}
	
	private void init(){
		txtBuildName = (TextView) findViewById(R.id.txtBuildName);
		imgGetBuild = (ImageView) findViewById(R.id.imgGetBuild);
		imgGetBuild.setOnClickListener(this);
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		ImageView imgDingWei = (ImageView) findViewById(R.id.imgDingWei);
		imgDingWei.setOnClickListener(this);
		
		// Edit mode fills the fields and the building name, but leaves txtBuildName's tag unset;
		// the edit path never reads that tag.
		if(data!=null){
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			EditText editPhone = (EditText) findViewById(R.id.editPhone);
			EditText editPhone2 = (EditText) findViewById(R.id.editPhone2);
			EditText editAddress = (EditText) findViewById(R.id.editAddress);
			txtTitle.setText("编辑配送地址");
			editPhone.setText(data.getPhone());
			editPhone2.setText(data.getBackupPhone());
			editAddress.setText(data.getAddress());
			txtBuildName.setText(data.getBulidName());
		}
	
		
	}
	/**
	 * Created as a field initializer, so it belongs to the main thread; worker threads and the
	 * location timeout post UI work through it.
	 */
	Handler handler = new Handler();
	private LocationManagerProxy mAMapLocManager = null;
	private void starLocation() {
		ProgressDialogShow.showLoadDialog(this, false,"获取当前位置中...");
		mAMapLocManager = LocationManagerProxy
				.getInstance(UserEditAddressActivity.this);
		// Reset before requesting, so the timeout for this attempt only gives up when no usable
		// description arrives in this attempt.
		isLocationOk = false;
		// Asks the "lbs" provider for updates every 3000 ms or 10 m; positions arrive in
		// onLocationChanged(AMapLocation).
		mAMapLocManager.requestLocationUpdates(
				"lbs", 3000, 10, this);
		// Give up if no position arrived within 12 seconds
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isLocationOk is set only when a non-empty description arrived; otherwise updates
				// are stopped and the loading dialog closed.
				if (!isLocationOk) {
					ToastShow.ToastShowMesage(UserEditAddressActivity.this,
							"获取当前位置失败，请重试", handler);
					stopLocation();
					ProgressDialogShow.dismissDialog();
				}
			}
		}, 12000);
	}
	
	//添加配送地址
	private void addAddress(){
		EditText editPhone = (EditText) findViewById(R.id.editPhone);
		EditText editPhone2 = (EditText) findViewById(R.id.editPhone2);
		EditText editAddress = (EditText) findViewById(R.id.editAddress);
		
		final String txtPhone = editPhone.getText().toString().trim();
		final String txtPhone2 = editPhone2.getText().toString().trim();
		final String txtAddress = editAddress.getText().toString().trim();
		
		// A null tag means no building was picked in the dialog; this check runs first, so with no
		// building and no phone only the building message is shown.
		if(txtBuildName.getTag()==null){
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "请选择楼宇信息");
		}else if(txtPhone.length() < 1) {
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "手机号码不能为空");
		}else if(!DisplayUtil.isMobile(txtPhone)){
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "手机号码格式有误");
		}else if(txtAddress.length() < 1) {
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "地址不能为空");
		}else{
			DisplayUtil.hideInput(UserEditAddressActivity.this);
			ProgressDialogShow.showLoadDialog(UserEditAddressActivity.this, false,"添加中...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject param = new JSONObject();
						// The stored "latlng" value is sent with the new address; address and
						// backup phone pass through chgParamsValue, the phone is sent as typed.
						param.put("latlng", MyShared.getData(UserEditAddressActivity.this, "latlng"));
						// Reads the tag on the worker thread; it was set on the main thread when a
						// dialog row was clicked.
						param.put("buildId", txtBuildName.getTag().toString());
						param.put("address", DisplayUtil.chgParamsValue(txtAddress));
						param.put("phone", txtPhone);
						param.put("backupPhone", DisplayUtil.chgParamsValue(txtPhone2));
						
						// The body is access_token plus an "info" field carrying the JSON object
						// as text.
						String parmaStr = "access_token="+ DisplayUtil.chgParamsValue(MyShared.getData(
								UserEditAddressActivity.this, "access_token"));
						parmaStr += "&info=" + param.toString();
						
						
						dataTable = new AddAddressService()
								.getReturnMessage("tk_api.php?m=area&a=addAddress", parmaStr,
										UserEditAddressActivity.this);

						// Dismissed before the result is checked, so the loading dialog closes on
						// both success and server failure.
						ProgressDialogShow.dismissDialog();
						if (dataTable.isSuccess()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The launching activity receives
									// FinalReturn.UserEditAddressActivityReturn as the result code
									// before this screen finishes.
									setResult(FinalReturn.UserEditAddressActivityReturn);
									ToastShow.ToastShowMesage(UserEditAddressActivity.this,
											"添加成功", handler);
									finish();
								}
							});
						} else if (dataTable.getMessage() != null) {
							ToastShow.ToastShowMesage(UserEditAddressActivity.this, dataTable.getMessage(), handler);
						}
					} catch (JSONException e) {
						System.out.println(e.getMessage());
					}
				}
			}).start();
		}
		
		
		
	}
	
	//修改配送地址
	private void chgAddress(){
		EditText editPhone = (EditText) findViewById(R.id.editPhone);
		EditText editPhone2 = (EditText) findViewById(R.id.editPhone2);
		EditText editAddress = (EditText) findViewById(R.id.editAddress);
		
		final String txtPhone = editPhone.getText().toString().trim();
		final String txtPhone2 = editPhone2.getText().toString().trim();
		final String txtAddress = editAddress.getText().toString().trim();
		
		 // No building check here: in edit mode the building cannot be changed.
		 if(txtPhone.length() < 1) {
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "手机号码不能为空");
		}else if(!DisplayUtil.isMobile(txtPhone)){
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "手机号码格式有误");
		}else if(txtAddress.length() < 1) {
			ToastShow.ToastShowMesage(UserEditAddressActivity.this, "地址不能为空");
		}else{
			DisplayUtil.hideInput(UserEditAddressActivity.this);
			ProgressDialogShow.showLoadDialog(UserEditAddressActivity.this, false,"编辑中...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject param = new JSONObject();
						// addressId identifies the record to update; unlike the add request, no
						// latlng or buildId is sent.
						param.put("addressId", data.getAddressId());
						param.put("address", DisplayUtil.chgParamsValue(txtAddress));
						param.put("phone", txtPhone);
						param.put("backupPhone", DisplayUtil.chgParamsValue(txtPhone2));
						
						String parmaStr = "access_token="+ DisplayUtil.chgParamsValue(MyShared.getData(
								UserEditAddressActivity.this, "access_token"));
						parmaStr += "&info=" + param.toString();
						
						
						ObjTable objTable = new ObjService()
								.getReturnMessage("tk_api.php?m=area&a=updateAddress", parmaStr,
										UserEditAddressActivity.this);

						ProgressDialogShow.dismissDialog();
						if (objTable.isSuccess()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									setResult(FinalReturn.UserEditAddressActivityReturn);
									ToastShow.ToastShowMesage(UserEditAddressActivity.this,
											"编辑成功", handler);
									finish();
								}
							});
						} else if (objTable.getMessage() != null) {
							ToastShow.ToastShowMesage(UserEditAddressActivity.this, objTable.getMessage(), handler);
						}
					} catch (JSONException e) {
						System.out.println(e.getMessage());
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Can be called repeatedly: with no active manager it only clears the field, so the timeout, a
	 * successful fix and onDestroy can each call it.
	 */
	private void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(UserEditAddressActivity.this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	/**
	 * Platform LocationListener callbacks are left empty; positions are handled in the
	 * AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}
	
	
	/**
	 * Set to false by starLocation and to true by onLocationChanged when a usable description
	 * arrives; read by the timeout runnable.
	 */
	boolean isLocationOk;

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A location without extras, or with an empty "desc", is ignored, and updates keep running
		// until the timeout.
		if (location != null) {
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			if (desc != null && !"".equals(desc)) {
				isLocationOk = true;
				
				// Keep the address from the district onwards
				int subIndex = desc.indexOf(location.getDistrict());
				// Example: desc "Province City DistrictA Road 5" with district "DistrictA" becomes
				// "DistrictA Road 5"; if the district is not found, indexOf returns -1 and the
				// full text is kept.
				if (subIndex >= 0) {
					desc = desc.substring(subIndex);
				}
				EditText editAddress = (EditText) findViewById(R.id.editAddress);
				editAddress.setText(desc);
				
				stopLocation();
				ProgressDialogShow.dismissDialog();
			}
		}
	}
	
	/**
	 * Fetches the buildings near the stored position and, on success, opens the picker dialog on
	 * the main thread.
	 */
	private void getLy(){
		ProgressDialogShow.showLoadDialog(UserEditAddressActivity.this, false,"获取楼宇中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String parmaStr = "access_token="
							+ MyShared.getAccessToken(mContext);
					parmaStr += "&latlng=" + MyShared.getLatLng(mContext);
					getBuildTable = new GetBuildService().getReturnMessage(
							"tk_api.php?m=area&a=getBuild", parmaStr, UserEditAddressActivity.this);
					ProgressDialogShow.dismissDialog();
					if (getBuildTable.isSuccess()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showBuild();
							}
						});
					} else if (getBuildTable.getMessage() != null) {
						ToastShow.ToastShowMesage(UserEditAddressActivity.this,getBuildTable.getMessage(), handler);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}).start();
	}
	
	

	/**
	 * Builds one row per building; each row carries the dialog under tag_1 and the building id as
	 * its plain tag, so onClick can close the dialog and copy the id.
	 */
	private void showBuild(){
		final Dialog dlg = new Dialog(mContext, R.style.my_dialog);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(R.layout.pop_get_build);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		// Stretches the dialog to the width reported by DisplayUtil.getWidth.
		lp.width = DisplayUtil.getWidth(mContext);
		dlg.getWindow().setAttributes(lp);
		LinearLayout lineMain = (LinearLayout) dlg.findViewById(R.id.lineMain);
		TextView txtLineBg = null;
		
		for (GetBuildTable data : getBuildTable.getData()) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.pop_get_build_item, null);
			TextView txtAddress = (TextView) v.findViewById(R.id.txtAddress);
			// Row clicks reach onClick under case R.id.txtAddress.
			txtAddress.setOnClickListener(this);
			// After the loop this holds the last row's divider; with an empty list it stays null
			// and nothing is hidden.
			txtLineBg = (TextView) v.findViewById(R.id.txtLineBg);
			
			txtAddress.setTag(R.id.tag_1, dlg);
			txtAddress.setTag(data.getBulidId());
			
			txtAddress.setText(data.getBulidName());
			lineMain.addView(v);
		}
	
		// Hide the divider below the last item
		if (txtLineBg != null)
			txtLineBg.setVisibility(View.GONE);
		dlg.show();
	}
	
	
	

	
	@Override
    public void onDestroy() {

		// Drops the server results and stops any location updates still running before the
		// activity goes away.
		getBuildTable = null;
		dataTable = null;
		stopLocation();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.btnOk:
			// The mode set in onCreate decides between creating a new address and updating the
			// existing one.
			if(data==null){
				addAddress();
			}else{
				chgAddress();
			}
			
			break;
		case R.id.txtAddress:
			// tag_1 holds the picker dialog; the plain tag holds the building id that addAddress
			// later sends as buildId.
			Dialog dlg = (Dialog) v.getTag(R.id.tag_1);
			dlg.dismiss();
			
			txtBuildName.setTag(v.getTag());//楼宇编号
			txtBuildName.setText(((TextView)v).getText());//楼宇名称
			break;
			
		case R.id.imgGetBuild:
			// The building can only be chosen when adding; in edit mode a message is shown
			// instead.
			if(data==null){
				getLy();
			}else{
				DisplayUtil.showMsg(handler,mContext,"楼宇信息不能修改");
			}
			
			
			break;
			
		case R.id.imgDingWei:
			starLocation();
			break;
			
			
			
		}
	}


	
}
