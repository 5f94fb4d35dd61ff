/*
 * Lets the user choose a delivery area from a list of areas near a saved position. After a 300 ms
 * delay the views are wired up. If a latitude is already stored, nearby areas are fetched on a
 * worker thread and their names are listed. Tapping a row stores that area's latlng and name and
 * finishes with a result code. The location row starts an AMap fix whose callback saves
 * coordinates, shows the place text and refetches. The search bar slides the layout up and opens
 * ChgArea2Activity, which triggers a refetch when it returns its code. The flags isOut, isScroll,
 * isMainUpd and isLocationOk carry state between these callbacks.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quavinix.entity.AreasTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.CustomView;
import com.quavinix.service.AreasService;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class ChgAreaActivity extends Activity implements OnClickListener, AMapLocationListener {
	
	/**
	 * Latest area response, read by Adapter. It is written only on the UI thread inside getAreas'
	 * posted runnable, before the adapter is created or notified, and cleared in onDestroy.
	 */
	private AreasTable areasTable;
	Handler handler = new Handler();
	
	CustomView lineMain;
	RelativeLayout rlTop, rlLocation;
	ListView lvData;
	TextView txtLocation;
	Adapter adapter;
	/**
	 * Cleared when a location request starts and set once a fix with a non-empty description
	 * arrives; the 12-second timeout in starLocation checks it.
	 */
	boolean isLocationOk;
	
	private LocationManagerProxy mAMapLocManager = null;
	
	
	/**
	 * Set on back press or destroy so that the delayed init is skipped if the user leaves within
	 * the first 300 ms.
	 */
	private boolean isOut = false;
	/**
	 * True from a search-bar tap until onResume undoes the slide; while true, further search taps
	 * are ignored.
	 */
	private boolean isScroll = false;
	/**
	 * Set when an area is picked here or the second screen reports a change; outFrm only sets the
	 * result code when it is true.
	 */
	boolean isMainUpd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.setContentView(R.layout.chg_area);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isOut) init();
			}
		}, 300);
		
	}
	
	private void init(){
		// The fetch starts before lvData is looked up below. This works because the adapter is
		// attached in a runnable posted to the UI thread, which cannot run until this method
		// returns.
		if (MyShared.getData(this, "lat").length() > 0) getAreas();
		
		lineMain = (CustomView) findViewById(R.id.lineMain);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		lvData = (ListView) findViewById(R.id.lvData);
		lvData.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// arg2 indexes areasTable's data directly, because this list has no header row.
				MyShared.setData(ChgAreaActivity.this, "latlng", areasTable.getData().get(arg2).getLatlng());
				MyShared.setData(ChgAreaActivity.this, "latlngStr", areasTable.getData().get(arg2).getArea_name());
				
				isMainUpd = true;
				outFrm();
			}

		});
		
		
		LinearLayout lineSearch = (LinearLayout) findViewById(R.id.lineSearch);
		lineSearch.setOnClickListener(this);
		
		rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
		rlLocation.setOnClickListener(this);
		
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		
		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the search-tap slide: lineMain loses the rlTop height it gained and scrolls back
		// over 600 ms. For example, with rlTop at 100 px the height grows by 100 on the tap and
		// shrinks by 100 here.
		if (isScroll) {
			LayoutParams lp = (LayoutParams) lineMain.getLayoutParams();
			lp.width = lineMain.getWidth();
			lp.height = lineMain.getHeight() - rlTop.getHeight();
			lineMain.setLayoutParams(lp);
			
			lineMain.smoothScrollBy(0, -rlTop.getHeight(), 600);
			isScroll = false;
		}
	}
	
	private void starLocation(){
		ProgressDialogShow.showLoadDialog(this, false, "获取当前位置中...");
		// Updates are asked from the "lbs" provider at most every 3000 ms or 10 m. They keep
		// arriving until stopLocation runs.
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		
		isLocationOk = false;
		mAMapLocManager.requestLocationUpdates("lbs",
		        3000, 10, this);
		// If no usable fix has arrived after 12 seconds, listening stops and the dialog closes
		// without any message.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isLocationOk) {
					stopLocation();
					ProgressDialogShow.dismissDialog();
				}
			}
		}, 12000);
		
	}
	
	private void getAreas(){
	ProgressDialogShow.showLoadDialog(this, false, "获取附近区域...");
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				String parmaStr = "lat="+ MyShared.getData(ChgAreaActivity.this, "lat");
				parmaStr += "&lng="+MyShared.getData(ChgAreaActivity.this, "lng");
				parmaStr += "&access_token="+ MyShared.getAccessToken(ChgAreaActivity.this);
				
				// areasTable is replaced in the posted refresh, on the UI thread, just before the
				// adapter reads the new data.
				final AreasTable table = new AreasService().getReturnMessage("tk_api.php?m=area&a=getAreas", parmaStr, ChgAreaActivity.this);
				// A success with null data means no covered areas; a failure shows the server
				// message. In both cases the table is still posted, and Adapter.getCount then
				// returns 0 for null data.
				if (table.isSuccess() && table.getData() == null) {
					ToastShow.ToastShowMesage(ChgAreaActivity.this, "附近没有覆盖的外卖,请切换位置", handler);
				}else if (!table.isSuccess() && table.getMessage() != null) {
					ToastShow.ToastShowMesage(ChgAreaActivity.this, table.getMessage(), handler);
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						areasTable = table;
						if (adapter == null) {
							adapter = new Adapter();
							lvData.setAdapter(adapter);
						}else adapter.notifyDataSetChanged();
					}
				});
				
				
			} catch (Exception e) {
				// On an exception nothing is posted, so the list keeps whatever it showed before.
				System.out.println(e.getMessage());
				ToastShow.ToastShowMesage(ChgAreaActivity.this, e.getMessage()+"", handler);
			}finally{
				// The loading dialog closes on every path, success or failure.
				ProgressDialogShow.dismissDialog();
			}
		}
	}).start();
	}
	
	private void outFrm(){
		// Without isMainUpd the activity finishes with the default result, so the caller sees no
		// change.
		if (isMainUpd) {
			this.setResult(FinalReturn.ChgAreaActivityReturn);
		}
		finish();
		overridePendingTransition(R.anim.in_from_down_star, R.anim.in_from_down_end);
	}
	
	@Override
	public void onBackPressed() {
		// Marks the activity as leaving so that a pending delayed init does nothing.
		isOut = true;
		outFrm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			outFrm();
			break;
		case R.id.lineSearch:
			// The view grows by rlTop's height while its content scrolls up by the same amount
			// over 600 ms, so the top bar slides out. 300 ms later the search screen opens with no
			// transition animation.
			if (!isScroll) {
				isScroll = true;
				LayoutParams lp = (LayoutParams) lineMain.getLayoutParams();
				lp.width = lineMain.getWidth();
				lp.height = lineMain.getHeight()+rlTop.getHeight();
				lineMain.setLayoutParams(lp);
				
				lineMain.smoothScrollBy(0, rlTop.getHeight(), 600);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						Intent intent = new Intent(ChgAreaActivity.this, ChgArea2Activity.class);
						startActivityForResult(intent, FinalReturn.ChgArea2ActivityReturn);
						ChgAreaActivity.this.overridePendingTransition(0, 0);
					}
				}, 300);
				
			}
			
			break;
		case R.id.rlLocation:
			starLocation();
			break;
		default:
			break;
		}
	}

	/**
	 * The four android.location.LocationListener callbacks are empty; only the AMapLocation
	 * overload below does any work.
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

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Coordinates are stored even when the description is empty. In that case isLocationOk
			// stays false, updates continue, and the timeout can still stop them.
			MyShared.setData(this, "lat", location.getLatitude()+"");
			MyShared.setData(this, "lng", location.getLongitude()+"");
			
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
			 desc = locBundle.getString("desc");
			}
			if ( desc != null && !"".equals(desc)) {
				isLocationOk = true;
				
				// Only the text from the district name onward is shown, or all of it if the name is
				// missing. Example: if the district starts at index 6, the first 6 characters are dropped.
				int subIndex = desc.indexOf(location.getDistrict());
				desc = desc.substring(Math.max(subIndex, 0));
				txtLocation.setText(desc);
				txtLocation.setTag("ok");
				// After the first fix with a description, updates stop and the dialog closes.
				// Areas are then refetched for the newly stored coordinates.
				stopLocation();
				ProgressDialogShow.dismissDialog();
				getAreas();
			}
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode, so any child that returns
		// ChgArea2ActivityReturn triggers a refetch and marks the main screen for update.
		if (resultCode == FinalReturn.ChgArea2ActivityReturn) {
			getAreas();
			isMainUpd = true;
		}
	}
	
	private void stopLocation(){
		// It can be called more than once: after the first call the manager is null and the block
		// is skipped.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	
	@Override
	public void onDestroy() {
		isOut = true;
		areasTable = null;
		stopLocation();
		super.onDestroy();
	}
	
	private class ViewHolder{
		TextView txtTitle;
	}

	/**
	 * Rows come straight from areasTable. getCount is 0 when its data is null, and getItem always
	 * returns null, so only positions are used.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return areasTable.getData()==null ? 0 : areasTable.getData().size();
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
            // Row views are reused through the ViewHolder stored in the view's tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChgAreaActivity.this).inflate(R.layout.chg_area_item, null);
                mHolder = new ViewHolder();
                
                mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                
                convertView.setTag(mHolder);
            }else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            
            mHolder.txtTitle.setText(areasTable.getData().get(position).getArea_name());
			
			return convertView;
		}
		
	}

}
