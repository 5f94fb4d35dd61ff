/*
 * Shows the selected dishes for one restaurant, lets the user change quantities or clear the cart,
 * and decides whether checkout may start. onCreate reads the minimum delivery fee and restaurant
 * id from the intent, and after a 300 ms delay init builds the list from the shared
 * MyGlobal.myDatas entries whose selCount is above zero. Each quantity change recomputes the local
 * total against the minimum fee. refreshShopCar then posts the cart to the server on a background
 * thread and, on success, fills the discount and fee panel. sunmitTip is shared between that
 * thread and the submit click, and checkout opens only while it is empty.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavinix.entity.MyData;
import com.quavinix.entity.RefreshShopCarTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.RefreshShopCarService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class ShopSubmitActivity extends Activity implements View.OnClickListener {

	ListView lvData;          // 列表
	TextView txtMoneySun;     // 总价格
	TextView txtTip;          // 提示
	/**
	 * Lock shared by refresh threads. Each click starts a new thread, so this makes requests built
	 * from myDatas run one at a time.
	 */
	Object obj = new Object();
	Context mContext;         //环境变量
	Button btSubmit;          // 提交
	/**
	 * Set by onBackPressed so the delayed init is skipped if the user leaves within the first 300
	 * ms.
	 */
	private boolean isOut = false;
	Handler handler = new Handler();
	double minSendFee;        // 最小送货费用
	Adapter adapter;
	
	/**
	 * Maps a list position to an index in MyGlobal.myDatas, and only the first shopCount slots are
	 * read. If entries 0 and 3 have selCount above zero, the array starts [0, 3] and shopCount is
	 * 2.
	 */
	int[] dataIndexs = new int[1000];             // 数据地址
	int shopCount = 0;                            // 购物车的数量
	LinearLayout lineActiv;
	RefreshShopCarTable dataTable;
	
	/**
	 * Empty means submit is allowed. It holds the wait text while a refresh runs, or the server
	 * message after a failed one.
	 */
	String sunmitTip = "";
	String rsp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_submit);
		MyGlobal.addActivity(this);
		mContext = this;
		// 取值
		minSendFee = Double.parseDouble(getIntent().getStringExtra("minSendFee"));
		rsp = getIntent().getStringExtra("rsp");

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isOut) {
					init();
				}
			}
		}, 300);
	}

	// 获取有多少行数据
	private void getDataIndex() {
		// Rebuilt from scratch each time. Slots past shopCount keep old values, but getCount
		// returns shopCount, so they are never read.
		shopCount = 0;
		if (MyGlobal.myDatas != null) {
			for (int i = 0; i < MyGlobal.myDatas.size(); i++) {
				if (MyGlobal.myDatas.get(i).selCount > 0) {
					dataIndexs[shopCount] = i;
					shopCount++;
				}
			}
		}
	}

	// 初始化
	private void init() {
		lineActiv = (LinearLayout)findViewById(R.id.lineActiv);           // 活动容器
		ImageView imgDelAll = (ImageView)findViewById(R.id.imgDelAll);
		imgDelAll.setOnClickListener(this); 
		
		txtMoneySun = (TextView)findViewById(R.id.txtMoneySun);
		txtTip = (TextView)findViewById(R.id.txtTip);
		btSubmit = (Button)findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(this);

		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);
		
		// 获取有多少行数据
		getDataIndex();

		// 加载列表
		lvData = (ListView) findViewById(R.id.lvData);
		adapter = new Adapter();
		lvData.setAdapter(adapter);
		// 给列表设置大小
		DisplayUtil.setPullLvHeight(lvData, adapter);
		// 显示总价
		showSunMoney();
		// 刷新购物车
		refreshShopCar();
	}

/*=====================================刷新购物车=================================================*/	
	private void refreshShopCar() {
		// With an empty cart no request is sent and sunmitTip is left unchanged.
		if (shopCount == 0){return;}
		// Submit is held back until this refresh succeeds.
		sunmitTip = "请稍后...";
		ProgressDialogShow.showLoadDialog(ShopSubmitActivity.this, false, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 加锁
					synchronized (obj) {
						RefreshShopCarService refreshCartService = new RefreshShopCarService();
						String actionUrl = "tk_api.php?m=shopcar&a=refreshShopCar";
						// 拼装参数
						String paramsJson = "access_token=" + MyShared.getAccessToken(mContext);
						paramsJson += "&info={";
						paramsJson += "\"latlng\":\"" + MyShared.getLatLng(mContext) + "\",";
						paramsJson += "\"rsp\":\"" + DisplayUtil.chgParamsValue(rsp) + "\","; // 餐厅ID
						paramsJson += "\"shopCarFoods\":[";
						for (int i = 0; i < MyGlobal.myDatas.size(); i++) {
							if (MyGlobal.myDatas.get(i).selCount > 0) {
								paramsJson += "{";
								paramsJson += "\"foodId\":\"" + MyGlobal.myDatas.get(i).foods.getfId() + "\","; // 美食ID
								paramsJson += "\"fnums\":\"" + MyGlobal.myDatas.get(i).selCount + "\"";
								paramsJson += "}";
								paramsJson += ",";
							}
						}
						// Drops the comma after the last food object. The shopCount check above
						// means at least one object was appended, so the removed character is that
						// comma.
						paramsJson = paramsJson.substring(0, paramsJson.length() - 1);
						paramsJson += "]}";

						// Runs off the main thread, so every view change below goes through
						// handler.post.
						dataTable = refreshCartService.getReturnMessage(actionUrl, paramsJson, mContext);
						if (dataTable.isSuccess()) {
							// 刷新
							handler.post(new Runnable() {
								@Override
								public void run() {
									sunmitTip = "";
									showActivInfo();
								}
							});
						} else {
							// 提示可以不能结算
							if (dataTable.getMessage() != null) {
								// If the failure has no message, sunmitTip keeps the wait text, so
								// submit stays blocked.
								ToastShow.ToastShowMesage(mContext, dataTable.getMessage(), handler);
								sunmitTip = dataTable.getMessage();
								handler.post(new Runnable() {
									@Override
									public void run() {
										//清空所有数据
										lineActiv.removeAllViews();
									}
								});
							}
						}
					}
				} catch (Exception e) {
					// The finally block still closes the dialog.
					System.out.println(e.getMessage() + "");
					// After an exception, sunmitTip also keeps the wait text, so checkout stays
					// blocked until a later refresh succeeds.
					ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
				} finally {
					// 关闭对话框
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread after a successful refresh. It replaces the panel rows with one row
	 * per discount, adds rows for packing and delivery fees above zero, and shows the server's
	 * total. The fee strings must parse as numbers.
	 */
	private void showActivInfo() {
		lineActiv.removeAllViews();
		if (dataTable.getData().getActivInfo() != null) {
			for (RefreshShopCarTable data : dataTable.getData().getActivInfo()) {
				addActivMet("优惠",data.getName(),data.getNums(),"金额:"+ data.getPrice());
			}
		}
		// 打包费
		double packFee = Double.parseDouble(dataTable.getData().getPackFee());
		// 配送费
		double sendAddFee = Double.parseDouble(dataTable.getData().getSendAddFee());
		// A packFee of "2" gives a row reading 打包费 | 2元 with the last two columns blank.
		if (packFee > 0) {addActivMet("打包费",dataTable.getData().getPackFee() + "元","","");}
		if (sendAddFee > 0) {addActivMet("配送费",dataTable.getData().getSendAddFee() + "元","","");}
		// 显示总金额
		txtMoneySun.setText("小计￥" + dataTable.getData().getTotleFee());
	}

	/**
	 * Inflates one four-column row into lineActiv, and an empty string leaves that column blank.
	 */
	private void addActivMet(String txt1,String txt2,String txt3,String txt4) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.shop_submit_item2, null);
		TextView txtTitle1 = (TextView) v.findViewById(R.id.txtTitle1);
			txtTitle1.setText(txt1);
		TextView txtTitle2 = (TextView) v.findViewById(R.id.txtTitle2);
			txtTitle2.setText(txt2);
		TextView txtTitle3 = (TextView) v.findViewById(R.id.txtTitle3);
			txtTitle3.setText(txt3);
		TextView txtTitle4 = (TextView) v.findViewById(R.id.txtTitle4);
			txtTitle4.setText(txt4);
		lineActiv.addView(v);
	}

	// 显示当前状态
	private void showCurrStatus() {
		if (shopCount == 0) {
			// 隐藏所有的显示项
			RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
			rlMain.setVisibility(View.GONE);
			ImageView imgDelAll = (ImageView) findViewById(R.id.imgDelAll);
			imgDelAll.setVisibility(View.GONE);
		}
	}

	/**
	 * Row count comes from shopCount and row data from dataIndexs. getItem is not used by this
	 * class and returns null.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shopCount;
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
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_submit_item, null);
				mHolder = new ViewHolder();
				mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				mHolder.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
				mHolder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
				mHolder.imdDel = (ImageView) convertView.findViewById(R.id.imdDel);
				// Listeners are attached only when a row is first inflated. A recycled row keeps
				// them, and onClick tells the buttons apart by view id.
				mHolder.imdDel.setOnClickListener(ShopSubmitActivity.this);
				mHolder.imdAdd = (ImageView) convertView.findViewById(R.id.imdAdd);
				mHolder.imdAdd.setOnClickListener(ShopSubmitActivity.this);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Rebinding on every call is needed because a recycled view's holder still points at
			// its previous row. Each button is tagged with the holder so addCai and delCai can
			// reach this row's MyData.
			mHolder.data = MyGlobal.myDatas.get(dataIndexs[position]);
			mHolder.imdAdd.setTag(mHolder);
			mHolder.imdDel.setTag(mHolder);
			mHolder.txtTitle.setText(mHolder.data.foods.getTitle());
			mHolder.txtMoney.setText("￥" + mHolder.data.foods.getPrice() + " x ");
			mHolder.txtCount.setText(mHolder.data.selCount + "");
			return convertView;
		}
	}

	/**
	 * Changes the shared MyData directly, so the new count is visible anywhere that reads
	 * MyGlobal.myDatas. It then updates the local total and asks the server for a fresh quote.
	 */
	private void addCai(View v) {
		ViewHolder mHolder = (ViewHolder) v.getTag();
		mHolder.data.selCount++;
		// 显示总价
		showSunMoney();
		// 刷新
		refreshShopCar();
	}

	private void delCai(View v) {
		ViewHolder mHolder = (ViewHolder) v.getTag();
		mHolder.data.selCount--;
		// The index map only changes when an item reaches zero. Then the row disappears and the
		// list height is recalculated.
		if (mHolder.data.selCount == 0) {
			// 获取有多少行数据
			getDataIndex();
			DisplayUtil.setPullLvHeight(lvData, adapter);
		}
		showSunMoney();
		// 刷新
		refreshShopCar();
	}

	// 显示总价
	private void showSunMoney() {
		// Notifies first so the list shows the new counts before the totals are redrawn.
		adapter.notifyDataSetChanged();
		// 总价格
		double moneySun = 0;
		int i = 0;
		for (MyData data : MyGlobal.myDatas) {
			if (data.selCount > 0) {
				// For 2 x "12.5" and 1 x "8", moneySun is 33.0.
				moneySun += (data.selCount * Double.parseDouble(data.foods.getPrice()));
				i++;
			}
		}
		if (i == 0) {
			// 菜单全部删除了
			shopCount = 0;
			showCurrStatus();
		} else {
			// With minSendFee 40 and a total of 33, the tip shows a shortfall of 7 and the submit
			// button is hidden.
			if (moneySun < minSendFee) {
				// 提示
				txtMoneySun.setVisibility(View.GONE);
				btSubmit.setVisibility(View.GONE);
				txtTip.setVisibility(View.VISIBLE);
				txtTip.setText("您还差" + DisplayUtil.moneyFormat((minSendFee - moneySun)) + "元满起送价");
			} else {
				// 可以提交订单
				txtMoneySun.setVisibility(View.VISIBLE);
				// Left blank here. showActivInfo writes the server's total once the refresh that
				// follows succeeds.
				txtMoneySun.setText("");
				btSubmit.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.GONE);
			}
		}
	}

	private class ViewHolder {
		ImageView imdDel;
		ImageView imdAdd;
		TextView txtTitle;
		TextView txtMoney;
		TextView txtCount;
		MyData data;
	}

	@Override
	public void onBackPressed() {
		// Stops a still-pending delayed init from running after the user leaves.
		isOut = true;
		setResult(FinalReturn.ShopSubmitActivityReturn);
		finish();
	}

	@Override
	protected void onDestroy() {
		dataTable = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn: // 返回
			setResult(FinalReturn.ShopSubmitActivityReturn);
			finish();
			break;
		case R.id.imdDel: // 删
			delCai(v);
			break;
		case R.id.imdAdd: // 加
			addCai(v);
			break;
		case R.id.imgDelAll: // 清空购物车
			delAllShop();
			break;
		case R.id.btSubmit: // 确认提交订单
			// 跳到确认订单界面
			if("".equals(sunmitTip)){
				Intent intent = new Intent(this, CheckoutActivity.class);
				// 传入餐厅的ID
				intent.putExtra("rsp", rsp);
				intent.putExtra("sunMoney", "￥" + dataTable.getData().getTotleFee());
				startActivity(intent);
			}else{
				// 提示
				DisplayUtil.showMsg(handler, mContext, sunmitTip);
			}
			break;
		default:
			break;
		}
	}

	// 清空购物车
	private void delAllShop() {
		Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent("清空购物车里的所有美食?");
		confirm3.setOkText("清空");
		confirm3.setCancelText("不清空");
		confirm3.show();
		// 确定
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			@Override
			public void btnOkClickMet() {
				// 把全部数据清零
				delAllShopMet();
			}
		});
	}

	/**
	 * Zeroes selCount through the stored indexes, marks the cart empty and hides the main panel.
	 * No server refresh follows.
	 */
	private void delAllShopMet() {
		for (int i = 0; i < dataIndexs.length; i++) {
			MyGlobal.myDatas.get(dataIndexs[i]).selCount = 0;
		}
		shopCount = 0;
		showCurrStatus();
	}

}
