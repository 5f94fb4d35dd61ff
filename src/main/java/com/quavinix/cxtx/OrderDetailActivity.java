/*
 * Shows the details of one order passed in through the launching Intent: address, phone, note and
 * two lists of line items. onCreate only sets the layout and posts initView 300 ms later. initView
 * fills the views, wires the adapters and, for unpaid orders, shows a button that opens a dialog
 * listing merchant phone numbers. onClick routes the back icon, that button and each phone row in
 * the dialog. Both the adapters and onClick read the shared data field.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.util.DisplayUtil;

public class OrderDetailActivity extends Activity implements View.OnClickListener{

	
	Context mContext;
	QueryOrdersTable data;
	/**
	 * Set by onBackPressed so that a delayed initView still pending after the user leaves does
	 * nothing.
	 */
	boolean isOut;
	Handler handler = new Handler();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_detail);
		isOut = false;
		mContext = this;
		// initView runs 300 ms after creation. If back is pressed first, isOut is true and the
		// views are never filled.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isOut){
					initView();
				}
			}
		}, 300);	
	}

	private void initView(){
		// If the extra is missing, data is null: the text views keep their layout values and both
		// adapters report 0 rows.
		data = (QueryOrdersTable) getIntent().getSerializableExtra("data");
		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);
		if(data!=null){
			TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
			TextView txtPhone = (TextView) findViewById(R.id.txtPhone);
			TextView txtNote = (TextView) findViewById(R.id.txtNote);
			txtAddress.setText(data.getAddress());
			txtPhone.setText(data.getPhone());
			txtNote.setText(data.getInfo());
		}
		
		
		//如果未付款，则可以由顾客结算款项 
		if(data!=null && "0".equals(data.getReceived()) && !"5".equals(data.getOrderStatus())){
			// The tag holds data.getRsPhone(). openPhoneMet later reads this tag back as a String
			// array of numbers.
			TextView txtCloseOrder = (TextView) findViewById(R.id.txtCloseOrder);
			txtCloseOrder.setVisibility(View.VISIBLE);
			txtCloseOrder.setOnClickListener(this);
			txtCloseOrder.setTag(data.getRsPhone());
		}
		final ListView lvData = (ListView) findViewById(R.id.lvData);
		Adapter adapter = new Adapter();
		lvData.setAdapter(adapter);
		// Called after setAdapter so the helper is handed the adapter whose rows it measures.
		DisplayUtil.setPullLvHeight(lvData,adapter);
		final ListView lvData2 = (ListView) findViewById(R.id.lvData2);
		Adapter2 adapter2 = new Adapter2();
		lvData2.setAdapter(adapter2);
		DisplayUtil.setPullLvHeight(lvData2,adapter2);
		
	}
	
	
	
	/**
	 * Lists data.getoFoods(). getItem returns null and the id is the position. A food with price
	 * 12 and nums 2 shows "￥12 x 2份".
	 */
	private class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return data!=null && data.getoFoods()!=null ? data.getoFoods().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so convertView is never reused.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_item, null);
			TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
			TextView txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			txtName.setText(data.getoFoods().get(position).getTitle());
			String txt = "￥"+data.getoFoods().get(position).getPrice()+" x "+ data.getoFoods().get(position).getNums()+"份";
			txtCount.setText(txt);
			return convertView;
		}
	}
	

	/**
	 * Lists data.getOrderOtherInfos(). For example, nums 1 and price 3 give "1份" and "3元".
	 */
	private class Adapter2 extends BaseAdapter{
		@Override
		public int getCount() {
			return data!=null && data.getOrderOtherInfos()!=null ? data.getOrderOtherInfos().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_item2, null);
			TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
			TextView txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			TextView txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
			txtName.setText(data.getOrderOtherInfos().get(position).getTitle());
			txtCount.setText(data.getOrderOtherInfos().get(position).getNums() + "份");
			txtMoney.setText(data.getOrderOtherInfos().get(position).getPrice() + "元");
			return convertView;
		}
	}

	

	
	
	/**
	 * Builds one dialog row per phone number. Each row's txtCallPhone carries the dialog under
	 * tag_1 and the number as its plain tag, so onClick can place the call and then close the
	 * dialog.
	 */
	private void openPhoneMet(View v){
		final Dialog dlg = new Dialog(mContext, R.style.my_dialog);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(R.layout.pop_cuican_phone);

		// The window attributes are read and written back unchanged.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		dlg.getWindow().setAttributes(lp);
		
		LinearLayout lineMain = (LinearLayout) dlg.findViewById(R.id.lineMain);
		TextView txtTitle = (TextView) dlg.findViewById(R.id.txtTitle);
		txtTitle.setText("选择商家电话");
		
		// These are declared outside the loop so that afterwards txtLineBg points at the last
		// row's separator. With an empty array it stays null and nothing is hidden.
		View view = null;
		TextView txtCallPhone = null;
		TextView txtLineBg =null;
		String [] phones = (String[]) v.getTag();
		for (String phone : phones) {
			view = LayoutInflater.from(mContext).inflate(R.layout.pop_cuican_phone_item, null);
			txtCallPhone = (TextView) view.findViewById(R.id.txtCallPhone);
			txtCallPhone.setOnClickListener(this);
			txtLineBg = (TextView) view.findViewById(R.id.txtLineBg);
			txtCallPhone.setTag(R.id.tag_1, dlg);
			txtCallPhone.setTag(phone);
			txtCallPhone.setText(phone);
			lineMain.addView(view);
		}
		// hide the separator below the last phone entry
		if(txtLineBg!=null){
			txtLineBg.setVisibility(View.GONE);
		}
		dlg.show();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.txtCloseOrder:
			openPhoneMet(v);
			break;
		case R.id.txtCallPhone:
			// The number and dialog come from the tags set in openPhoneMet. The dialog is
			// dismissed after the call is started.
			DisplayUtil.openCall(mContext,((TextView)v).getTag().toString());
			Dialog dlg = (Dialog) v.getTag(R.id.tag_1);
			dlg.dismiss();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Marking the activity as left stops the pending initView from filling the views.
		isOut = true;
		finish();
	}
	
	
	
	@Override
	protected void onDestroy() {
		// data is cleared before the superclass teardown.
		data=null;
		System.gc();
		super.onDestroy();
		
	}
	
	
}
