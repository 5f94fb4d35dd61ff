/*
 * Shows the user's message list in a pull-to-refresh list and opens a reply screen when a row is
 * tapped. Setup runs 300 ms after the activity exists: initView wires the list and calls getData,
 * which fetches page 1 on a worker thread and replaces dataTable, while nextData fetches the
 * following page and appends to that same list. Both paths send every UI change through one
 * Handler and end with chgView, which creates the adapter once and afterwards only notifies it. A
 * broadcast receiver, registered from onResume to onPause, triggers a full reload with the
 * progress dialog.
 */
package com.quavinix.cxtx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.quavinix.entity.GetMsgListTable;
import com.quavinix.entity.MsgListTable;
import com.quavinix.finals.FinalAction;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.lib.MyListView;
import com.quavinix.service.GetMsgListService;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class MessageMainActivity extends Fragment implements View.OnClickListener {
	
	GetMsgListTable dataTable;
	Adapter adapter;
	AsyncImageLoader imgLoader;
	MyListView lvMessageMain;
	/**
	 * Created with the fragment object, so posted runnables run on that thread's looper; view
	 * updates and dataTable changes all go through it.
	 */
	Handler handler = new Handler();
	
	Context mContext;
	/**
	 * Last page requested: getData resets it to 1, and nextData advances it before its request and
	 * steps it back when nothing was appended.
	 */
	int page = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_main, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		imgLoader = new AsyncImageLoader(getActivity(), 300, 300);
		// Any exception from initView is discarded, so a failed setup leaves the screen without a
		// list adapter.
		handler.postDelayed(new Runnable() {
            public void run() {
            	 try {
            		 initView();
            	}catch (Exception e) {
				}
            }
        }, 300);
	}
	
	private void initView() {
		ImageView imgMessageShowLeft = (ImageView)getActivity().findViewById(R.id.imgMessageShowLeft);
		imgMessageShowLeft.setOnClickListener(this);
		
		lvMessageMain = (MyListView)getActivity().findViewById(R.id.lvMessageMain);
		lvMessageMain.setPullRefreshEnable(true);
		// Load-more starts off; a later response turns it on only when it holds exactly 10
		// messages, which is taken to mean another page may follow.
		lvMessageMain.setPullLoadEnable(false);
		lvMessageMain.setMyListViewListener(new MyListView.IMyListViewListener() {
			@Override
			public void onRefresh() {
				getData(false);
			}
			@Override
			public void onLoadMore() {
				nextData();
				
			}
		}, FinalPullRefresh.MessageMainActivity);
		lvMessageMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so only an id of -1 is skipped; the tapped
				// message is read from the row's view holder because getItem returns null.
				if (id != -1) {
					MsgListTable data = ((VHolderToDay) view.getTag()).data;
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					Intent itent = new Intent(mContext, MessageReplyActivity.class);
					itent.putExtras(bundle);
					startActivity(itent);
				}
			}
		});
		getData(true);
	}
	
	private void chgView() {
		// Posted after the worker's earlier posts, including the one that assigns dataTable, so
		// the adapter reads the new data; the first call attaches the adapter.
		handler.post(new Runnable() {
			public void run() {
				if (adapter == null) {
					adapter = new Adapter();
					lvMessageMain.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Reloads from page 1 on a worker thread. With isInit true a progress dialog is shown and
	 * later dismissed; a pull refresh instead waits one second first and stops the header's
	 * refresh animation at the end.
	 */
	public void getData(final boolean isInit) {
		page = 1;
		if (isInit) {
			ProgressDialogShow.showLoadDialog(mContext, false, "请稍等..."); 
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					if (!isInit) {
						Thread.sleep(1000);
					}
					String parmaStr = "access_token="+MyShared.getAccessToken(mContext);
					parmaStr += "&page="+page;
					final GetMsgListTable table = new GetMsgListService().getReturnMessage("tk_api.php?m=message&a=getMsgList", parmaStr, mContext);
					// dataTable is replaced on the main thread, before chgView tells the adapter.
					handler.post(new Runnable() {
						public void run() {
							dataTable = table;
						}
					});
					// Three outcomes: success with no data shows an empty-list toast, failure with
					// no data shows the server message if there is one, and anything else counts
					// as a loaded page. For example, 10 messages enable load-more and 7 disable
					// it.
					if (table.isSuccess() && table.getData() == null) {
						ToastShow.ToastShowMesage(mContext, "您目前没有消息", handler);
					}else if (table.isSuccess() == false && table.getData() == null) {
						if (table.getMessage() != null) {
							ToastShow.ToastShowMesage(mContext, table.getMessage(), handler);
						}
					}else {
						if (table.getData().getMsgList().size() == 10) {
							setPullLoadEnable(true);
						}else {
							setPullLoadEnable(false);
						}
					}
					// Reached on every path that did not throw, including empty and failed
					// replies, so the adapter is attached even when the list is empty.
					chgView();
				}catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally {
					// The finally block ends whichever indicator this call started, even after an
					// exception.
					if (isInit) {
						ProgressDialogShow.dismissDialog();
					}else {
						handler.post(new Runnable() {
							public void run() {
								lvMessageMain.stopRefresh();
							}
						});
					}
				}
			}
		}).start();
	}
	
	private void nextData() {
		// Example: after getData page is 1, and the first load-more asks for page 2; a failed or
		// empty reply sets it back to 1, so the next attempt asks for page 2 again.
		page++;
		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token="+MyShared.getAccessToken(mContext);
					parmaStr += "&page="+page;
					final GetMsgListTable data = new GetMsgListService().getReturnMessage("tk_api.php?m=message&a=getMsgList", parmaStr, mContext);
					// Only a successful reply with data is appended; a successful empty reply
					// turns load-more off because no further page exists.
					if (data.isSuccess() && data.getData() != null) {
						if (data.getData().getMsgList().size() == 10) {
							setPullLoadEnable(true);
						}else {
							setPullLoadEnable(false);
						}
						// This appends to the same list the adapter reads, on the main thread before
						// chgView in finally tells the adapter.
						final List<MsgListTable> list = dataTable.getData().getMsgList();
						handler.post(new Runnable() {
							public void run() {
								list.addAll(data.getData().getMsgList());
							}
						});
					}else if (data.isSuccess() && data.getData() == null) {
						setPullLoadEnable(false);
					}else if (data.isSuccess() == false && data.getMessage() != null) {
						ToastShow.ToastShowMesage(mContext, data.getMessage(), handler);
					}
					// nothing was appended, so step back to the last loaded page
					if (data != null && ( data.isSuccess() == false || (data.isSuccess() && data.getData() == null))) {
						page --;
					}
				}catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
					// An exception also undoes the increment, so the same page is requested next
					// time.
					page --;
				}finally {
					handler.post(new Runnable() {
						public void run() {
							lvMessageMain.stopLoadMore();
						}
					});
					// The list is refreshed on every path, including after an exception.
					chgView();
				}
			}
		}).start();
	}
	
	/**
	 * Posted because both callers run on worker threads, while the list view is changed on the
	 * handler's thread.
	 */
	private void setPullLoadEnable(final boolean isOk) {
		handler.post(new Runnable() {
			public void run() {
				lvMessageMain.setPullLoadEnable(isOk);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMessageShowLeft:
			((MainActivity)getActivity()).toggle();
			break;
		}
	}
	
	/**
	 * For the message-list action this reloads with the progress dialog and then calls
	 * DisplayUtil.openSysVoice.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (FinalAction.MyAction_MessageMain.equals(intent.getAction())) {
				getData(true);
				DisplayUtil.openSysVoice(mContext);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(FinalAction.MyAction_MessageMain);
			// This registers on every resume, and onPause unregisters it.
			getActivity().registerReceiver(receiver, filter);
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onPause() {
		try {
			// Exceptions are discarded, including the one that unregistering a receiver that is
			// not registered raises.
			getActivity().unregisterReceiver(receiver);
		}catch (Exception e) {
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		try {
			if (imgLoader != null) {
				imgLoader.clear();
			}
			// Dropping the list makes the adapter report zero rows.
			dataTable = null;
			System.gc();
		}catch (Exception e) {
		}
		super.onDestroy();
	}
	
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero until a reply with data has loaded; otherwise it is the size of the same list
			// that nextData appends to.
			return dataTable == null || dataTable.getData() == null ? 0 : dataTable.getData().getMsgList().size();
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
			VHolderToDay mHolder;
			// A new row view is inflated and its child views are cached in a holder; a recycled
			// view reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_main_item, null);
				mHolder = new VHolderToDay();
				mHolder.imgPho = (ImageView) convertView.findViewById(R.id.imgPho);
				mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				mHolder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
				mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				convertView.setTag(mHolder);
			}else {
				mHolder = (VHolderToDay)convertView.getTag();
			}
			mHolder.data = dataTable.getData().getMsgList().get(position);
			String imgUrl = mHolder.data.getLogo();
			// The placeholder image and the row's current URL tag are set before any async load,
			// so a recycled row shows the default image until its own picture arrives.
			mHolder.imgPho.setImageResource(R.drawable.pic_123shop);
			mHolder.imgPho.setTag(imgUrl);
			// An empty URL skips the load and keeps the placeholder.
			if (!"".equals(imgUrl)) {
				imgLoader.setImg(mHolder.imgPho, imgUrl, imgLoader, getActivity());
			}
			mHolder.txtTitle.setText(mHolder.data.getTitle());
			mHolder.txtDesc.setText(mHolder.data.getNew_content());
			String timeStr = mHolder.data.getM_date();
			// Keeps only the part before the first space, so a value holding a date and a time
			// becomes just its date part.
			if (timeStr.indexOf(" ") != -1) {
				timeStr = timeStr.split(" ")[0];
			}
			mHolder.txtTime.setText(timeStr);
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views together with the message shown there; the item-click handler reads
	 * that message from it.
	 */
	private class VHolderToDay {
		MsgListTable data;
		ImageView imgPho;
		TextView txtTitle;
		TextView txtDesc;
		TextView txtTime;
	}
}
