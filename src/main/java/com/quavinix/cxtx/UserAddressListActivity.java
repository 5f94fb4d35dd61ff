/*
 * Lists the user's delivery addresses from the server and lets the user add, edit, delete or set a
 * default. When opened with isShop, leaving the screen hands the default address back to the
 * caller. getData fetches on a worker thread, posts the swap of dataTable, then showData posts the
 * adapter create or notify. Because the handler runs posts in order, the list is drawn from the
 * new table. delAddress and setDefAddress call the server and then rerun getData. outFrm decides
 * the result on every exit path: back press, the return button and the auto-close.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavinix.entity.GetAddressTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.MyListView;
import com.quavinix.service.GetAddressService;
import com.quavinix.service.ObjService;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

/**
 * @ClassName: UserAddressListActivity.java
 */
public class UserAddressListActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private MyListView lvData;

	private Adapter adapter;
	/**
	 * Replaced only on the main thread, via a post in getData; the adapter and outFrm both read
	 * it.
	 */
	private GetAddressTable dataTable;
	Handler handler = new Handler();
	
	/**
	 * Shared by delAddress and setDefAddress; it holds whichever server reply arrived last.
	 */
	private ObjTable objTable;
	/**
	 * All three flags start false. The first two come from the intent, and isReturnCheckout is set
	 * only after a default is confirmed in shop mode.
	 */
	private boolean isShop,isNoAddress,isReturnCheckout = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address_list);

		mContext = this;
		isShop = this.getIntent().getBooleanExtra("isShop", false);
		isNoAddress = this.getIntent().getBooleanExtra("isNoAddress", false);//没有地址,不显示列表,直接返回到购物车
		
		init();
		getData(true);
	}

	/**
	 * isInit is true for first load and for reloads after edits; false means a pull-to-refresh,
	 * which adds a one-second delay and later stops the refresh animation.
	 */
	private void getData(final boolean isInit) {
		ProgressDialogShow.showLoadDialog(this, false, "加载中...");

		new Thread(new Runnable() {
			public void run() {
				try {
					if(!isInit){
						Thread.sleep(1000);
					}

					String parmaStr = "access_token=" + DisplayUtil.chgParamsValue(MyShared.getData(mContext, "access_token"));

					GetAddressService getAddressService = new GetAddressService();
					final GetAddressTable dt = getAddressService.getReturnMessage("tk_api.php?m=area&a=getAddress", parmaStr, mContext);
					// The adapter's data is swapped on the main thread, before showData's notify.
					handler.post(new Runnable(){
						public void run() {
							dataTable = dt;
						}
					});
					// A successful reply with null data means no addresses. In shop mode the
					// editor opens at once; otherwise only a toast is shown.
					if(dt.isSuccess()){
						if(dt.getData() == null){
							if(isShop){
								//没有获取到
								handler.post(new Runnable(){
									public void run() {
										Intent intent = new Intent(mContext, UserEditAddressActivity.class);
										startActivityForResult(intent, FinalReturn.UserEditAddressActivityReturn);
									}
								});
							}else{
								ToastShow.ToastShowMesage(mContext, "没有配送地址,快去添加地址吧", handler);
							}
						}else{
							// The screen closes as soon as addresses exist, if the caller came
							// with no address or a default was just set during checkout. outFrm
							// reads dataTable, so it is posted after the swap.
							if(isNoAddress || isReturnCheckout){
								handler.post(new Runnable(){
									public void run() {
										outFrm();
									}
								});
							}
						}
					}else{
						if(!dt.isSuccess() && dt.getMessage() != null){
							ToastShow.ToastShowMesage(mContext, dt.getMessage(), handler);
						}
					}
				} catch (Exception e) {
					// Appending "" turns a null message into the text "null" rather than passing
					// null to the toast.
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally{
					ProgressDialogShow.dismissDialog();

					if(!isInit){
						handler.post(new Runnable(){
							public void run() {
								lvData.stopRefresh();
							}
						});
					}

					// Runs even after an exception, so the list redraws from whatever table was
					// last swapped in; a null table shows zero rows.
					showData();
				}
			}
		}).start();
	}
	
	/**
	 * Outside shop mode the screen just closes with no result. In shop mode the first row whose
	 * isDefault is "1" is returned under "data", with UserAddressListActivityReturn as the result
	 * code. With rows but no default, nothing is set. With no rows, the result code is set without
	 * an intent.
	 */
	private void outFrm(){
		if(!isShop){
			finish();
		}else{
			if(dataTable.getData() != null){
				//有数据
				for(GetAddressTable data : dataTable.getData()){
					if("1".equals(data.getIsDefault())){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", data);
						intent.putExtras(bundle);
						setResult(FinalReturn.UserAddressListActivityReturn, intent);
						finish();
						return;
					}
				}
				finish();
			}else{
				setResult(FinalReturn.UserAddressListActivityReturn);
				finish();
			}
			
		}
	}

	@Override
	public void onBackPressed() {
		outFrm();
	}
	
	/**
	 * The first call creates and attaches the adapter; later calls only notify. Both steps are
	 * posted, so they run after the table swap that getData posted earlier.
	 */
	private void showData(){
		handler.post(new Runnable(){
			public void run() {
				if(adapter == null){
					adapter = new Adapter();
					lvData.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	private void init(){
		lvData = (MyListView)this.findViewById(R.id.lvData);
		// Only pull-to-refresh is used; load-more is disabled and its callback is empty.
		lvData.setPullRefreshEnable(true);
		lvData.setPullLoadEnable(false);
		lvData.setMyListViewListener(new MyListView.IMyListViewListener() {
			public void onRefresh() {
				getData(false);
			}
			public void onLoadMore() {
				
			}
		}, FinalPullRefresh.UserAddressListActivity);

		Button btnReturn = (Button) this.findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		
		TextView txtAdd = (TextView) this.findViewById(R.id.txtAdd);
		txtAdd.setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.btnReturn://返回
			outFrm();
			break;

		case R.id.txtAdd:
			intent = new Intent(this, UserEditAddressActivity.class);
			startActivityForResult(intent, FinalReturn.UserEditAddressActivityReturn);
			break;
			
		case R.id.rlItemMain://设置默认
			// The default row's tag is null, so tapping the current default does nothing; other
			// rows carry their address id.
			if(v.getTag() != null){
				Confirm3 confirm = new Confirm3(mContext);
				confirm.setContent("确定设定为默认地址?");
				confirm.setOkText("确定");
				confirm.setCancelText("取消");
				confirm.show();
				confirm.setBtnOkClick(new Confirm3.MyBtnOkClick(){
					public void btnOkClickMet() {
						if(isShop){
							// In shop mode this makes the reload after a successful set close the
							// screen through outFrm, returning the new default.
							isReturnCheckout = true;
						}
						setDefAddress(v.getTag().toString());
					}
				});
			}
			break;
			
		case R.id.btnEdit://编辑
			// The edit button's tag is the row position, used as an index into the current table;
			// the delete button's tag is the address id.
			int index = Integer.parseInt(v.getTag().toString());
			intent = new Intent(this, UserEditAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", dataTable.getData().get(index));
			intent.putExtras(bundle);
			startActivityForResult(intent, FinalReturn.UserEditAddressActivityReturn);
			break;
			
		case R.id.btnDel://删除
			Confirm3 confirm3 = new Confirm3(mContext);
			confirm3.setContent("确定删除这条地址?");
			confirm3.setOkText("删除");
			confirm3.setCancelText("取消");
			confirm3.show();
			confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick(){
				public void btnOkClickMet() {
					delAddress(v.getTag().toString());
				}
			});
			break;
		}
	}
	
	private void delAddress(final String idAddress){
		ProgressDialogShow.showLoadDialog(this, false, "删除中...");

		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token=" + DisplayUtil.chgParamsValue(MyShared.getData(mContext, "access_token"));
					parmaStr += "&addressId=" + idAddress;

					ObjService objService = new ObjService();
					objTable = objService.getReturnMessage("tk_api.php?m=area&a=delAddress", parmaStr, mContext);
					if(objTable.isSuccess()){
						ToastShow.ToastShowMesage(mContext, "删除成功", handler);
						// The reload uses isInit true, so it starts at once without the refresh
						// delay and without stopping a refresh animation.
						getData(true);
					}else{
						if(objTable.getMessage() != null){
							ToastShow.ToastShowMesage(mContext, objTable.getMessage(), handler);
						}
					}
				} catch (Exception e) {
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	private void setDefAddress(final String idAddress){
		ProgressDialogShow.showLoadDialog(this, false, "请稍候...");

		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token=" + DisplayUtil.chgParamsValue(MyShared.getData(mContext, "access_token"));
					parmaStr += "&addressId=" + idAddress;

					ObjService objService = new ObjService();
					objTable = objService.getReturnMessage("tk_api.php?m=area&a=updateDefaultAddress", parmaStr, mContext);
					if(objTable.isSuccess()){
						ToastShow.ToastShowMesage(mContext, "设置成功", handler);
						getData(true);
					}else{
						if(objTable.getMessage() != null){
							ToastShow.ToastShowMesage(mContext, objTable.getMessage(), handler);
						}
					}
				} catch (Exception e) {
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	public void onDestroy() {
		dataTable = null;
		System.gc();
		super.onDestroy();
	}

	private class Adapter extends BaseAdapter{

		public int getCount() {
			// Shows zero rows for a null table, a failed reply or null data; for example, a
			// successful reply with three addresses gives 3.
			return dataTable == null || !dataTable.isSuccess() || dataTable.getData() == null ? 0 : dataTable.getData().size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Click listeners are set only when a row view is first inflated, and all point at the
		 * activity's onClick. Recycled views keep them and get only new tags and text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;

			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.user_address_list_item, null);

				mHolder = new ViewHolder();

				mHolder.txtAddress = (TextView)convertView.findViewById(R.id.txtAddress);
				mHolder.txtPhone = (TextView)convertView.findViewById(R.id.txtPhone);
				mHolder.btnEdit = (Button)convertView.findViewById(R.id.btnEdit);
				mHolder.btnEdit.setOnClickListener(UserAddressListActivity.this);
				mHolder.btnDel = (Button)convertView.findViewById(R.id.btnDel);
				mHolder.btnDel.setOnClickListener(UserAddressListActivity.this);
				mHolder.imgSel = (ImageView)convertView.findViewById(R.id.imgSel);
				
				mHolder.rlItemMain = (RelativeLayout)convertView.findViewById(R.id.rlItemMain);
				mHolder.rlItemMain.setOnClickListener(UserAddressListActivity.this);
				
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}

			mHolder.data = dataTable.getData().get(position);

			// The holder goes under the keyed tag tag_1, which leaves the plain tag free for the
			// address id or null checked in onClick.
			mHolder.rlItemMain.setTag(R.id.tag_1, mHolder);
			if("1".equals(mHolder.data.getIsDefault())){
				mHolder.imgSel.setVisibility(View.VISIBLE);
				mHolder.rlItemMain.setTag(null);
			}else{
				mHolder.imgSel.setVisibility(View.GONE);
				mHolder.rlItemMain.setTag(mHolder.data.getAddressId());
			}
			mHolder.btnEdit.setTag(position);
			mHolder.btnDel.setTag(mHolder.data.getAddressId());
			mHolder.txtAddress.setText(mHolder.data.getAddress());
			// Phone and backup phone share one line, for example "手机号:123   备用号码：456".
			String phoneStr = "手机号:" + mHolder.data.getPhone();
			phoneStr += "   备用号码：" + mHolder.data.getBackupPhone();
			mHolder.txtPhone.setText(phoneStr);
			return convertView;
		}
	}

	private class ViewHolder{
		GetAddressTable data;
		TextView txtAddress,txtPhone;
		Button btnEdit,btnDel;
		ImageView imgSel;
		RelativeLayout rlItemMain;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is compared, not the request code, so a return from either editor launch
		// reloads only when the editor set this code.
		if(resultCode == FinalReturn.UserEditAddressActivityReturn){
			//刷新
			getData(true);
		}
	}
}
