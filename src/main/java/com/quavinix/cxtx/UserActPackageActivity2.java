/*
 * Lists the packages the server offers for the current selection and returns the one the user
 * confirms to the launching activity. onCreate keeps the intent's "rsp" extra; 300 ms later init
 * wires the list and getData(true) posts the token plus an info JSON of location, rsp and the
 * selected items to "getUserPrePackage". Pulling down repeats the same request through
 * getData(false); there is no paging. Tapping a row opens a confirm box whose OK returns that
 * row's item as the activity result and finishes.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavinix.entity.MyData;
import com.quavinix.entity.ShopCarFoods;
import com.quavinix.entity.UserActPackageTable2;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.MyListView;
import com.quavinix.service.UserActPackageService2;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserActPackageActivity2 extends Activity implements
		View.OnClickListener {

	Context mContext;
	Object obj = new Object();
	MyListView lvData;
	Adapter adapter;
	/**
	 * Latest response; replaced on every request, read directly by Adapter, cleared in onDestroy.
	 */
	UserActPackageTable2 dataTable;

	Handler handler = new Handler();
	/**
	 * Extra "rsp" from the launching intent; passed through DisplayUtil.chgParamsValue into each
	 * request's info JSON.
	 */
	String rsp = "";

	/**
	 * Set by the back key and onDestroy; leaving within the first 300 ms skips init and the first
	 * request.
	 */
	boolean isOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_package2);
		
		rsp = getIntent().getStringExtra("rsp");
		
		mContext = this;

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isOut) {
					init();
					getData(true);
				}
			}
		}, 300);

	}

	private void init() {
		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);

		lvData = (MyListView) findViewById(R.id.lvData);
		lvData.setPullRefreshEnable(true);
		// Load more is never turned on in this activity, so the empty onLoadMore has no effect.
		lvData.setPullLoadEnable(false);
		lvData.setMyListViewListener(new MyListView.IMyListViewListener() {

			@Override
			public void onRefresh() {
				getData(false);
			}

			@Override
			public void onLoadMore() {
				
			}
		}, FinalPullRefresh.UserActPackageActivity2);

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Header and footer rows report id -1 and hold no ViewHolder; data rows get their
				// position as id.
				if (arg3 == -1)
					return;
				
				// Declared final so the OK callback can return this row's item after the dialog
				// closes.
				final UserActPackageTable2 data = ((ViewHolder) arg1.getTag()).data;
				Confirm3 confirm3 = new Confirm3(mContext);
				confirm3.setContent("确定使用该优惠包?");
				// 设置确认框的按钮内容
				confirm3.setOkText("确定");
				confirm3.setCancelText("取消");
				confirm3.show();
				// 设置确认框的按钮事件
				confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
					
					@Override
					public void btnOkClickMet() {
						//返回 
						Intent inten = new Intent();
						Bundle bundle = new Bundle();  
						// The whole item travels under "data", with result code
						// FinalReturn.UserActPackageActivity2Return.
						bundle.putSerializable("data", data); 
				        inten.putExtras(bundle);  
						UserActPackageActivity2.this.setResult(FinalReturn.UserActPackageActivity2Return, inten);
						UserActPackageActivity2.this.finish();
					}
				});
				
			}
		});
	}

	private void getData(final boolean isInit) {

		if (isInit) {
			ProgressDialogShow.showLoadDialog(this, false, "请稍等...");
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (obj) {
						if (!isInit) {
							// A pull refresh waits a second first, so the refresh header stays
							// shown at least that long.
							Thread.sleep(1000);
						}
						
						String parmaStr = "access_token="
								+ MyShared.getAccessToken(mContext);
						
						JSONObject param = new JSONObject();
						param.put("latlng", MyShared.getLatLng(mContext));
						param.put("rsp", DisplayUtil.chgParamsValue(rsp));
						
						//遍历产品ID
						List<ShopCarFoods> shopCarFoods = new ArrayList<ShopCarFoods>();
						// Only entries with a positive selCount are sent, each as its food id and
						// its count as a string; e.g. selCount 3 gives fnums "3".
						for(MyData mData : MyGlobal.myDatas){
							if(mData.selCount > 0){
								ShopCarFoods sData = new ShopCarFoods();
								sData.fnums = mData.selCount+"";
								sData.foodId = mData.foods.getfId();
								
								shopCarFoods.add(sData);
							}
						}
						
						// The list goes in as a JSON string, so param.toString() wraps it in
						// quotes and escapes its inner quotes.
						param.put("shopCarFoods", new Gson().toJson(shopCarFoods));
						
						parmaStr += "&info=" + param.toString();
						// Unwraps the quoted array and unescapes its quotes so the server gets a
						// plain JSON array; e.g. "shopCarFoods":"[{\"fnums\":\"3\"}]" becomes
						// "shopCarFoods":[{"fnums":"3"}]. The same replacements apply to every
						// other value in the string.
						parmaStr = parmaStr.replace("\"[", "[").replace("]\"", "]").replace("\\\"", "\"");
						
						final UserActPackageTable2 dt = new UserActPackageService2()
								.getReturnMessage(
										"tk_api.php?m=shopcar&a=getUserPrePackage",
										parmaStr, mContext);
						// The adapter's data is swapped on the main thread, before chgView's notify.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dataTable = dt;
							}
						});
						// A success with no data shows that none are available; a failure shows
						// its message if it has one; a success with data shows nothing.
						if (dt.isSuccess()
								&& dt.getData() == null) {

							ToastShow.ToastShowMesage(mContext, "没有可用的优惠包",
									handler);
						} else {
							if (!dt.isSuccess()
									&& dt.getMessage() != null)
								ToastShow.ToastShowMesage(mContext,
										dt.getMessage(), handler);
						}
						// Posted after the dataTable swap, so the adapter reads the new table.
						chgView();
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				} finally {

					// The first load closes its dialog; a refresh instead stops the list's refresh
					// header on the main thread.
					if (isInit) {
						ProgressDialogShow.dismissDialog();
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								lvData.stopRefresh();
							}
						});
					}
				}
			}
		}).start();
	}


	/**
	 * 刷新数据
	 */
	private void chgView() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The first call creates and attaches the adapter; later calls only notify it.
				if (adapter == null) {
					adapter = new Adapter();
					lvData.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Cached row views plus the row's item, kept as the row view's tag for the item click.
	 */
	private class ViewHolder {
		TextView txtName;
		TextView txtCount;
		TextView txtMoney;

		UserActPackageTable2 data;
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero when there is no table, the response failed or it has no data; a failed refresh
			// therefore empties the list.
			return (dataTable != null && dataTable.isSuccess() && dataTable
					.getData() != null) ? dataTable.getData().size() : 0;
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_act_package_item2, null);
				mHolder = new ViewHolder();
				mHolder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				mHolder.txtCount = (TextView) convertView
						.findViewById(R.id.txtCount);
				mHolder.txtMoney = (TextView) convertView
						.findViewById(R.id.txtMoney);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// getCount bounds position, so this reads a row of the current dataTable.
			mHolder.data = dataTable.getData().get(position);

			mHolder.txtName.setText(mHolder.data.getName());
			mHolder.txtCount.setText("个数:" + mHolder.data.getNums());
			mHolder.txtMoney.setText("￥:" + mHolder.data.getPrice());

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// isOut also stops a delayed start that has not run yet.
		dataTable = null;
		isOut = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Set before finish, so a pending delayed start skips init and the request.
		isOut = true;

		finish();
	}

}
