/*
 * Shows a pull-to-refresh list of gifts from the server and the logged-in user's points, and lets
 * the user open a gift in a detail dialog and start an exchange. Loading runs on background
 * threads, and each view change is posted back through the shared handler, so dataTable and
 * adapter are only touched on the main thread. chgView creates the adapter once the first result
 * is in, and later results only notify it. The exchange button either sends the user to log in or,
 * if the points are enough, opens GiftExchangeActivity; onActivityResult then refreshes the points
 * line.
 */
package com.quavinix.cxtx;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.entity.GiftTable;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.MyListView;
import com.quavinix.service.GiftService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.ImageUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class GiftActivity extends Fragment  implements View.OnClickListener {
	Adapter adapter;
	MyListView lvGiftData;
	Handler handler = new Handler();
	/**
	 * Bitmap shown in the detail dialog. It is replaced by each showDetail call and recycled there
	 * and in onDestroy.
	 */
	Bitmap imgBitmap;
	ImageView imgPho;
	AsyncImageLoader imgLoader;
	/**
	 * Latest list result; its getData() list backs the adapter. It is assigned only on the main
	 * thread.
	 */
	GiftTable dataTable;
	int page = 0;
	Context mContext;
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			              final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gift ,null);
	}
	public  void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mContext = this.getActivity();
		imgLoader = new AsyncImageLoader(this.getActivity(), 300, 300);
		showIntegral();
		// initView is deferred by 300 ms, and any exception it throws is caught and dropped, so a
		// failed setup leaves an empty list instead of a crash.
		handler.postDelayed(new Runnable() {	
			public void run() {
				try
				{
					initView();
				}
				catch(Exception ex)
				{
				}
			}
		}, 300L);
	}
	public void showIntegral()
	{
		LinearLayout lineGiftIntegral = (LinearLayout)getActivity().findViewById(R.id.lineGiftIntegral);
		if(MyGlobal.isLogin() == true)
		{
			lineGiftIntegral.setVisibility(View.VISIBLE);
			TextView txtGiftIntegral = (TextView)getActivity().findViewById(R.id.txtGiftIntegral);
			txtGiftIntegral.setText(MyGlobal.loginTable.getData().getIntegral()+"分");
		}
		else
		{
			lineGiftIntegral.setVisibility(View.GONE);
		}
	}
	private void initView()
	{
		ImageView imgGiftShowLeft = (ImageView)getActivity().findViewById(R.id.imgGiftShowLeft);
		imgGiftShowLeft.setOnClickListener(this);
		lvGiftData=(MyListView)getActivity().findViewById(R.id.lvGiftData); 
		lvGiftData.setPullRefreshEnable(true);
		// Only pull-to-refresh is used. Loading more pages is off, and onLoadMore does nothing.
		lvGiftData.setPullLoadEnable(false);
		lvGiftData.setMyListViewListener(new MyListView.IMyListViewListener() {
			public void onRefresh() {
				// Passes false, so a refresh shows no blocking dialog, waits 1 s, and ends with
				// stopRefresh.
				getData(false);
			}
			public void onLoadMore(){	
			}
		}, FinalPullRefresh.GiftActivity);
		lvGiftData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter rows report their position (0 or more) as their id, so only items whose
				// id is -1 are ignored.
				if(id != -1)
				{
					// The holder carries the GiftTable that getView bound to this row, and the
					// dialog reads its fields from it.
					VHolderToDay v = (VHolderToDay)view.getTag();
					showDetail(v);
				}
			}
			
		});
		getData(true);
	}
	private void showDetail(VHolderToDay v)
	{

		final Dialog dlg = new Dialog (mContext, R.style.my_dialog);
		dlg.setContentView(R.layout.gift_detail);
		dlg.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		dlg.getWindow().setAttributes(lp);
		dlg.show();
		TextView txtTitle = (TextView)dlg.findViewById(R.id.txtTitle);
		txtTitle.setText(v.data.getTitle());
		TextView txtDesc = (TextView)dlg.findViewById(R.id.txtDesc);
		txtDesc.setText(v.data.getDesc());
		TextView txtGrade = (TextView)dlg.findViewById(R.id.txtGrade);
		txtGrade.setText(v.data.getGrade()+"分");
		TextView txtDuiHuan = (TextView)dlg.findViewById(R.id.txtDuiHuan);
		// The button carries the gift itself, and goLogin reads it back with getTag().
		txtDuiHuan.setTag(v.data);
		// the dialog is kept on the button so it can be closed once the exchange starts
		txtDuiHuan.setTag(R.id.tag_1, dlg);
		txtDuiHuan.setOnClickListener(this);
		imgPho = (ImageView)dlg.findViewById(R.id.imgPho);
		final String imgUrl = v.data.getImg();
		// The previous dialog's bitmap is recycled before a new one loads. imgPho and imgBitmap
		// are shared fields, so the posted setImageBitmap uses whatever the latest call stored.
		if(imgBitmap != null)
			imgBitmap.recycle();
		new Thread(new Runnable() {
			public void run() {
				try
				{
					// Decoding runs off the main thread, and only setImageBitmap is posted back.
					// If it fails, the dialog keeps its layout's image.
					imgBitmap=ImageUtil.getBitmap(imgUrl, mContext, 500, 500);
					handler.post(new Runnable(){
						public void run() {
							imgPho.setImageBitmap(imgBitmap);
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}
	private void chgView()
	{	
		// Posted after the dataTable assignment in getData, so by FIFO order the adapter never
		// counts rows before the table is set.
		handler.post(new Runnable(){
			public void run() {
				if(adapter==null)
				{	
					adapter=new Adapter();
					lvGiftData.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	public void getData(final boolean isInit)
	{
		// An initial load (true) shows a blocking dialog. A pull refresh (false) relies on the
		// list's own refresh header.
		if(isInit == true)
		{
			//显示加载提示
			ProgressDialogShow.showLoadDialog(mContext, false, "请稍等...");
		}
		new Thread(new Runnable() {
			public void run() {
				try
				{
					if(isInit == false)
					{
						// Pull refresh only: waits 1 s before requesting.
						Thread.sleep(1000);//适当延迟1秒
					}
					//参数
					String parmaStr="access_token="+MyShared.getAccessToken(mContext);
					//开始异常请求
					GiftService tableService=new GiftService();
					final GiftTable dt = tableService.getReturnMessage("tk_api.php?m=gift&a=getUserActPackage", parmaStr, mContext);
					// The adapter's data is swapped on the main thread, before chgView's notify.
					handler.post(new Runnable(){
						public void run() {
							dataTable = dt;
						}
					});
					// A failed result with a null message shows no toast, but chgView still runs
					// so the list follows the new table.
					if(dt.isSuccess()==false && dt.getMessage() != null)
					{
						//显示异常提示
						ToastShow.ToastShowMesage(mContext,dt.getMessage(), handler);
					}
					//更改View
					chgView();
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
				}
				finally {
					// Runs on success and on failure: an initial load dismisses the dialog, and a
					// refresh posts stopRefresh to the main thread.
					if(isInit == true)
					{
						ProgressDialogShow.dismissDialog();
					}
					else
					{
						 handler.post(new Runnable(){
							public void run() {
								lvGiftData.stopRefresh();
							}
						});
					}
				}
				
			}
		}).start();
	}
	public void onDestroy()
	{
		// Releases the dialog bitmap and the loader's cache and drops the list data before the
		// fragment goes away.
		if(imgBitmap!=null)
			imgBitmap.recycle();
		imgLoader.clear();
		dataTable = null;
		System.gc();
		super.onDestroy();
	}
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imgGiftShowLeft:
				// Assumes the host activity is MainActivity; toggle is called on it.
				MainActivity mainAct = (MainActivity)getActivity();
				mainAct.toggle();
				break;
			case R.id.txtDuiHuan:
				goLogin(v);
				break;
		}
	}
	private void goLogin(View v)
	{
		if(MyGlobal.isLogin() == false)
		{
			DisplayUtil.showMsg(handler, mContext, "请先登录");
			Intent intent = new Intent(mContext,LoginActivity.class);
			startActivityForResult(intent, FinalReturn.LoginActivityReturn);
			getActivity().overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end); 
		}
		else
		{
			GiftTable data = (GiftTable)v.getTag();
			// Both values are parsed as int, and parseInt throws on non-numeric text. Example:
			// grade "500" with points "300" gives 500 > 300, so only the low-points message shows;
			// with points "800" the exchange screen opens.
			if(Integer.parseInt(data.getGrade()) > Integer.parseInt(MyGlobal.loginTable.getData().getIntegral()))
			{
				DisplayUtil.showMsg(handler, mContext, "您当前的积分不足");
			}
			else
			{
				Intent intent = new Intent(mContext,GiftExchangeActivity.class);
				intent.putExtra("giftId", data.getGoods_id());
				startActivityForResult(intent, FinalReturn.GiftExchangeActivityReturn);
				// The dialog stored under tag_1 in showDetail is closed only once the exchange
				// screen starts; on a login redirect or with too few points it stays open.
				Dialog dlg = (Dialog)v.getTag(R.id.tag_1);
				dlg.dismiss();
			}
		}
	}
	/**
	 * Adapter
	 *
	 */
	private class Adapter extends BaseAdapter{
		public int getCount() {
			// A table whose getData() is null counts as an empty list of 0 rows.
			return dataTable.getData()==null?0:dataTable.getData().size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final VHolderToDay mHolder;
			if (convertView == null) {
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.gift_item, null);
				mHolder = new VHolderToDay();
				mHolder.imgPho = (ImageView)convertView.findViewById(R.id.imgPho);
				mHolder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				mHolder.txtDesc = (TextView)convertView.findViewById(R.id.txtDesc);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (VHolderToDay)convertView.getTag();
			}
			// Rebinds the holder to the gift at this position on every call, including recycled
			// views.
			mHolder.data = dataTable.getData().get(position);
			final String imgUrl=mHolder.data.getThumbImg();
			// The placeholder is set first, so a recycled row does not keep the previous gift's
			// image while the new one loads.
			mHolder.imgPho.setImageResource(R.drawable.pic_123shop);
			mHolder.imgPho.setTag(imgUrl);
			imgLoader.setImg(mHolder.imgPho, imgUrl, imgLoader, getActivity());
			mHolder.txtTitle.setText(mHolder.data.getTitle());
			mHolder.txtDesc.setText(mHolder.data.getDesc());
			return convertView;
		}	
	}
	private class VHolderToDay
	{
		GiftTable data;
		ImageView imgPho;
		TextView txtTitle;
		TextView txtDesc;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the points after any return from login, or when the exchange screen finishes
		// with its own result code.
		if(requestCode == FinalReturn.LoginActivityReturn || resultCode == FinalReturn.GiftExchangeActivityReturn)
		{
			showIntegral();
		}
	}
}
