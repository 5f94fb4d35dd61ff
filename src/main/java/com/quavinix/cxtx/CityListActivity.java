/*
 * Shows a pull-to-refresh list of cities loaded from the server. Picking one stores its code under
 * "cityCode" and finishes with CityListActivityReturn. getData runs the request on a worker thread
 * and posts the result into dataTable; showData then posts the adapter setup. Both runnables go
 * through the same handler in that order, so dataTable is assigned before the adapter reads it.
 * The back key returns the same result code without storing a city.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavinix.entity.CitysTable;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.MyListView;
import com.quavinix.lib.MyListView.IMyListViewListener;
import com.quavinix.service.CitysService;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class CityListActivity extends Activity  {
	
	/**
	 * Written only on the UI thread by getData's posted runnable. It is null before the first
	 * response and after onDestroy.
	 */
	private CitysTable dataTable;
	Handler handler = new Handler();
	private MyListView lvData;
	private Adapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.city_list);
		
		init();
		getData(true);
		
	}
	private void init(){
		
		lvData = (MyListView) findViewById(R.id.lvData);
		lvData.setPullRefreshEnable(true);
		lvData.setPullLoadEnable(false);
		// Pulling down calls getData(false). Load-more is disabled, so onLoadMore has nothing to
		// do.
		lvData.setMyListViewListener(new IMyListViewListener() {
			
			@Override
			public void onRefresh() {
				getData(false);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		},FinalPullRefresh.CityListActivity);
		
		lvData.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows whose id is -1, such as the refresh header, are ignored. Tapping the first
				// city gives arg2 = 1, and so index 0.
				if (arg3 != -1) {
					// the list has a pull-to-refresh header at position 0
					int index = arg2 - 1;
					
					MyShared.setData(CityListActivity.this, "cityCode", dataTable.getData().get(index).getCityCode().toString());
					CityListActivity.this.setResult(FinalReturn.CityListActivityReturn);
					finish();
				}
				
			}
		});
		
	}
	
	
	/**
	 * With isInit true, a blocking dialog is shown and closed. With false (a pull), the thread
	 * waits 1 s before requesting and then stops the refresh animation.
	 */
	private void getData(final boolean isInit){
		if (isInit) ProgressDialogShow.showLoadDialog(this, false, "加载中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					if (!isInit) Thread.sleep(1000);
					String parmaStr = "cityCode";
					
					final CitysTable table = new CitysService().getReturnMessage("tk_api.php?m=version&a=getCitys", parmaStr, CityListActivity.this);
					// This post is queued before showData's post, so the adapter never reads a
					// dataTable older than this response.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							dataTable = table;
						}
					});
					// A failed request with a message shows it as a toast; one without a message
					// fails silently.
					if (!table.isSuccess() && table.getMessage() != null) {
						ToastShow.ToastShowMesage(CityListActivity.this, table.getMessage(), handler);
					} 
					
				} catch (Exception e) {
					ToastShow.ToastShowMesage(CityListActivity.this, e.getMessage()+"", handler);
				}finally{
					if (isInit) ProgressDialogShow.dismissDialog();
					else {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								lvData.stopRefresh();
								
							}
						});
					}
					// This runs even after an exception, so the list is still set up or refreshed;
					// getCount yields 0 if dataTable is still null.
					showData();
				}
			}
		}).start() ;
	}
	
	private void showData(){
		
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (adapter == null) {
					adapter = new Adapter();
					lvData.setAdapter(adapter);
				}else adapter.notifyDataSetChanged();
			}
		});
	}
	
	private class ViewHolder{
		TextView txtTitle;
	}

	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is zero when no response is stored or the last one failed; otherwise it is
			// the size of the data list.
			return dataTable==null||!dataTable.isSuccess()?0:dataTable.getData().size();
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
                convertView = LayoutInflater.from(CityListActivity.this).inflate(R.layout.city_list_item, null);
                mHolder = new ViewHolder();
                
                mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                
                convertView.setTag(mHolder);
            }else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            
            // position is used directly here, while the click handler subtracts one for the
            // header.
            mHolder.txtTitle.setText(dataTable.getData().get(position).getCityName());
            
            
			return convertView;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		dataTable = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDo = false;
		// Only the first back event (repeat count 0) is handled and consumed. Every other key
		// returns false without calling the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			setResult(FinalReturn.CityListActivityReturn);
			finish();
			isDo = true;
		}
		return isDo;
	}
}
