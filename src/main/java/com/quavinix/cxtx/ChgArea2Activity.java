/*
 * Lets the user search places with the AMap POI search, lists the hits, and saves the tapped
 * place's coordinates into MyShared. Each edit of the search box starts a new asynchronous query
 * limited to the stored city code, and onPoiSearched keeps only the reply whose query equals the
 * latest one, fills poiItems and refreshes the Adapter. A tapped row reaches onClick through its
 * txtTitle view, whose tag holds the row's PoiItem. If the place is in the stored city the
 * activity returns FinalReturn.ChgArea2ActivityReturn at once; otherwise it stores the new city
 * code and fetches server and version info in getCityDomain before returning the same result.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.VersionService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.sys.SystemUtil;
import com.quavinix.util.Confirm3;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import java.util.List;

import org.json.JSONObject;

/**
* 地址搜索选择界面
 */
public class ChgArea2Activity extends Activity implements View.OnClickListener,PoiSearch.OnPoiSearchListener{

	Context mContext;
	Handler handler=new Handler();
	
	ListView lvData;
	/**
	 * Reads poiItems on every refresh; a null poiItems means an empty list.
	 */
	Adapter adapter;
	EditText editSearch;
	/**
	 * Replaced by each matching search reply and cleared when the box is emptied; shared by the
	 * adapter and the row taps.
	 */
	List<PoiItem> poiItems;//接受搜索结果
	
	/**
	 * Holds the no-result or error message whenever the list is hidden.
	 */
	TextView txtTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chg_area2);
		mContext=this;
		
		init();
	}
	
	private void init(){
		adapter=new Adapter();
		
		lvData=(ListView) findViewById(R.id.lvData);
		lvData.setAdapter(adapter);
		
		TextView txtClose = (TextView) findViewById(R.id.txtClose);
		txtClose.setOnClickListener(this);
		
		txtTip=(TextView) findViewById(R.id.txtTip);
		editSearch=(EditText) findViewById(R.id.editSearch);
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole trimmed field rather than the s argument, so whitespace-only
				// input counts as empty.
				String newText=editSearch.getText().toString().trim();
			    if (newText.length() <1) {
			    	// A null poiItems makes getCount return 0, so the list empties without a
			    	// search.
			    	poiItems=null;
					lvData.setVisibility(View.VISIBLE);
			    	adapter.notifyDataSetChanged();
			    } else {
			    	// Every edit fires a fresh query; replies to older queries are dropped in
			    	// onPoiSearched by comparing against the current query.
			    	doSearchQuery();
			    }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
	}

	/**
	 * 退出界面
	 */
	private void outFrm(){
		finish();
		// Passing 0 for both animations turns off the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		outFrm();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.txtClose:
				outFrm();
			break;
			// Each row sets this activity as the click listener of its txtTitle, so row taps
			// arrive here with the PoiItem in the view tag.
			case R.id.txtTitle:
				setLatLng((PoiItem) v.getTag());
			break;
		}
	}
	
	/**
	 * 设置GPS
	 * @param poiItem
	 */
	private void setLatLng(PoiItem poiItem){
		// Coordinates are stored as strings built by appending "" to the doubles.
		MyShared.setData(this, "lat", poiItem.getLatLonPoint().getLatitude()+"");
		MyShared.setData(this, "lng", poiItem.getLatLonPoint().getLongitude()+"");
		
		//判断是否是同一个城市
		String cityCd=MyShared.getCityCode(mContext);
		String sCityCd=poiItem.getCityCode();
		// Same city returns at once; a different city first saves the new code so getCityDomain
		// sends it.
		if(cityCd.equals(sCityCd)){
			setResult(FinalReturn.ChgArea2ActivityReturn);
			finish();
			overridePendingTransition(0, 0);
		}else{
			// Must be written before getCityDomain, which reads "cityCode" back from MyShared for
			// its request.
			MyShared.setData(mContext, "cityCode", sCityCd);
			getCityDomain();
		}
	}
	
	/**
	 * 获取默认域名和版本信息
	 */
	private void getCityDomain(){
		ProgressDialogShow.showLoadDialog(mContext, false, "重新获取服务器信息...");
		
		// The device id is read on the calling thread and captured as final for the worker thread.
		TelephonyManager telephonyManager =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String imei=telephonyManager.getDeviceId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param=new JSONObject();
					param.put("cityCode", MyShared.getData(mContext, "cityCode"));
					param.put("clientId", MyShared.getClientId(mContext));
					param.put("devType", "1");
					param.put("imei", imei);
					param.put("serviceType", "0");
					param.put("versionNo",SystemUtil.getVersion(mContext));
					param.put("access_token", MyShared.getAccessToken(mContext));
					// All parameters travel as one JSON string in the form field info.
					String parmaStr="info="+param.toString();
					
					VersionService versionService=new VersionService();
					// The reply goes into the global MyGlobal.versionTable and is overwritten on
					// each call, including retries.
					MyGlobal.versionTable=versionService.getReturnMessage("tk_api.php?m=version&a=newVersion", parmaStr,mContext);
					
					if(MyGlobal.versionTable.isSuccess()){
						// Client id, server name and token from the reply replace the stored
						// values before MyGlobal.selLogin runs.
						MyShared.setData(mContext, "clientId", MyGlobal.versionTable.getData().getClientId());
						MyShared.setData(mContext, "priServiceName", MyGlobal.versionTable.getData().getServerName());
						MyShared.setData(mContext, "access_token", MyGlobal.versionTable.getData().getAccess_token());
						MyGlobal.selLogin(mContext,handler);
						
						// Closing is posted to the handler because this code runs on the worker
						// thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								setResult(FinalReturn.ChgArea2ActivityReturn);
								finish();
								overridePendingTransition(0, 0);
							}
						});
					}else{
						if (MyGlobal.versionTable.getMessage() != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									final Confirm3 confirm3 = new Confirm3(mContext);
									// Shows the reply's detail when data is present, otherwise its
									// message.
									confirm3.setContent(MyGlobal.versionTable.getData() != null ? MyGlobal.versionTable.getData().getDetail() : MyGlobal.versionTable.getMessage());
									confirm3.setOkText("重试");
									confirm3.setCancelText("取消");
									// Not cancelable, so the user must pick retry or cancel.
									confirm3.setCancelable(false);
									confirm3.show();
									confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
										@Override
										public void btnOkClickMet() {
											// Retry repeats the whole request, with a new progress
											// dialog and a new thread.
											getCityDomain();
										}
									});
								}
							});
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class ViewHolder {
		TextView txtTitle;
	}
	
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return poiItems == null ? 0 : poiItems.size();
		}
		@Override
		public Object getItem(int position) {
			// Rows carry their PoiItem in the view tag instead, so getItem is never needed for
			// taps.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A recycled row reuses the ViewHolder kept in its tag, so the click listener is set
			// only once per inflated view.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChgArea2Activity.this).inflate(R.layout.chg_area2_item,null);
				mHolder = new ViewHolder();
				mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				mHolder.txtTitle.setOnClickListener(ChgArea2Activity.this);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.txtTitle.setText(poiItems.get(position).getTitle());
			// The tag is reset on every bind, so a recycled row reports its current PoiItem when
			// tapped.
			mHolder.txtTitle.setTag(poiItems.get(position));
			return convertView;
		}
	}
	
	
	private PoiResult poiResult;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private void doSearchQuery() {
		String searchTxt=editSearch.getText().toString().trim();
		
		String cityCode=MyShared.getData(this, "cityCode");
		// Empty type string, search scoped to the stored city code.
		query = new PoiSearch.Query(searchTxt, "", cityCode);
		// Only the first page, of at most 20 results, is requested; no later pages are fetched.
		query.setPageSize(20);
		query.setPageNum(0);
		
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only rCode 0 can show results; every other branch hides the list and sets txtTip.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply to an older query leaves poiItems unchanged but still reaches the
				// refresh at the end.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					if (poiItems != null && poiItems.size() > 0) {
						lvData.setVisibility(View.VISIBLE);
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						lvData.setVisibility(View.GONE);
						txtTip.setText("对不起，没有搜索到相关数据，请在搜索前加上所属省市区名称！");
					} else {
						lvData.setVisibility(View.GONE);
						txtTip.setText("对不起，没有搜索到相关数据！");
					}
				}
			} else {
				lvData.setVisibility(View.GONE);
				txtTip.setText("对不起，没有搜索到相关数据！");
			}
		} else if (rCode == 27) {
			lvData.setVisibility(View.GONE);
			txtTip.setText("选择失败,请检查网络连接！");
		} else if (rCode == 32) {
			lvData.setVisibility(View.GONE);
			txtTip.setText("key验证无效！");
		} else {
			lvData.setVisibility(View.GONE);
			txtTip.setText("未知错误，请稍后重试！");
		}
		// Runs in every branch; after an error poiItems keeps its previous value even though the
		// list is hidden.
		adapter.notifyDataSetChanged();
	}
	
}
