/*
 * Shows every reply in one message thread, passed in as the serialized data extra, and lets the
 * user send a reply. After 300 ms, unless the user has already left, initView wires the list and
 * getData fetches all replies for the thread's msg_id on a worker thread, replacing dataTable. A
 * sent reply, or a broadcast reply for the same msg_id, is appended locally through addMsg, which
 * adds it to dataTable's list and calls chgView to refresh the list and scroll to the last row. A
 * global flag marks the screen as shown from onCreate until back is pressed.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavinix.entity.GetReplyMsgTable;
import com.quavinix.entity.MsgListTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.finals.FinalAction;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.lib.MyListView;
import com.quavinix.service.GetReplyMsgService;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageReplyActivity extends Activity implements View.OnClickListener {
	
	MsgListTable data;
	GetReplyMsgTable dataTable;
	Adapter adapter;
	MyListView lvData;
	EditText editMessage;
	Context mContext;
	Handler handler = new Handler();
	/**
	 * Set when leaving, so the delayed initView is skipped if back was pressed within the first
	 * 300 ms.
	 */
	boolean isOut = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_reply);
		mContext = this;
		// Only onBackPressed sets this back to false.
		MyGlobal.isMessageReplyShow = true;
		// The extras must carry a MsgListTable under data, which is how the message list passes
		// it; without extras this line throws.
		data = (MsgListTable) getIntent().getExtras().get("data");
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(data.getTitle());
		// When the title equals this fixed string, the send area is hidden, so the thread cannot
		// be answered.
		if ("系统消息".equals(data.getTitle())) {
			ScrollView svSendMsg = (ScrollView)findViewById(R.id.svSendMsg);
			svSendMsg.setVisibility(View.GONE);
		}
		handler.postDelayed(new Runnable() {
            public void run() {
            	 if (isOut == false) {
            		 initView();
            	 }
            }
        }, 300);
	}
	
	private void initView() {
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		editMessage = (EditText)findViewById(R.id.editMessage);
		Button btnSendMsg = (Button)findViewById(R.id.btnSendMsg);
		btnSendMsg.setOnClickListener(this);
		
		lvData = (MyListView)findViewById(R.id.lvData);
		lvData.setPullRefreshEnable(true);
		// Replies arrive all at once, not paged, so load-more stays off and onLoadMore does
		// nothing.
		lvData.setPullLoadEnable(false);
		lvData.setMyListViewListener(new MyListView.IMyListViewListener() {
			@Override
			public void onRefresh() {
				getData(false);
			}
			@Override
			public void onLoadMore() {
				
			}
		}, FinalPullRefresh.MessageMainActivity);
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		getData(true);
	}
	
	
	/**
	 * Fetches the whole reply list for this thread. With isInit true a progress dialog covers the
	 * load; a pull refresh instead waits one second and stops the refresh header at the end.
	 */
	public void getData(final boolean isInit) {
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
					parmaStr += "&msg_id="+data.getMsg_id();
					final GetReplyMsgTable table = new GetReplyMsgService().getReturnMessage("tk_api.php?m=message&a=getReplyMsg", parmaStr, mContext);
					// dataTable is replaced on the main thread, before chgView tells the adapter.
					handler.post(new Runnable() {
						public void run() {
							dataTable = table;
						}
					});
					// Only a failure carrying a server message is shown to the user; an exception
					// is only printed to the console.
					if (table.isSuccess() == false && table.getMessage() != null) {
						ToastShow.ToastShowMesage(mContext, table.getMessage(), handler);
					}
				}catch (Exception e) {
					System.out.println(e.getMessage());
				}finally {
					if (isInit) {
						ProgressDialogShow.dismissDialog();
					}else {
						handler.post(new Runnable() {
							public void run() {
								lvData.stopRefresh();
							}
						});
					}
					// chgView runs even after a failure, so the first load always attaches the
					// adapter.
					chgView();
				}
			}
		}).start();
	}
	
	private void chgView() {
		handler.post(new Runnable() {
			public void run() {
				if (adapter == null) {
					adapter = new Adapter();
					lvData.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
				// Scrolls to the newest reply; with 12 replies, for example, the selection is
				// index 11.
				if (dataTable != null && dataTable.isSuccess() && dataTable.getData() != null) {
					lvData.setSelection(dataTable.getData().getReplys().size()-1);
				}
			}
		});
	}
	
	private void sendMsg() {
		// The text is trimmed, so input made only of spaces counts as empty and shows a hint
		// instead of being sent.
		final String txtMsg = editMessage.getText().toString().trim();
		if (txtMsg.length() < 1) {
			DisplayUtil.showMsg(handler, mContext, "亲，说点什么吧！");
		}else {
			DisplayUtil.hideInput(this);
			ProgressDialogShow.showLoadDialog(this, false, "留言中...");
			new Thread(new Runnable() {
				public void run() {
					try {
						String parmaStr = "access_token="+MyShared.getAccessToken(mContext);
						parmaStr += "&msg_id="+data.getMsg_id();
						// The text goes through DisplayUtil.chgParamsValue before it is added to
						// the query string.
						parmaStr += "&content="+DisplayUtil.chgParamsValue(txtMsg);
						ObjTable objTable = new ObjService().getReturnMessage("tk_api.php?m=message&a=reply", parmaStr, mContext);
						// On success the reply is not fetched again: the input is cleared and the
						// text is appended as the user's own, stamped with the device's current
						// time in yyyy-MM-dd HH:mm:ss.
						if (objTable.isSuccess()) {
							handler.post(new Runnable() {
								public void run() {
									editMessage.setText("");
									DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									addMsg(true, txtMsg, df.format(new Date()));
								}
							});
						}else if (objTable.getMessage() != null) {
							ToastShow.ToastShowMesage(mContext, objTable.getMessage(), handler);
						}
					}catch (Exception e) {
						System.out.println(e.getMessage());
						ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
					}finally {
						// The dialog is dismissed after success, failure and exception alike.
						ProgressDialogShow.dismissDialog();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Appends only once a reply list has loaded; before that the message is not shown until the
	 * next fetch. Self is stored as 1 for the user and 0 for the other side, and getView uses it
	 * to pick the bubble. Both callers run on the main thread, so the list the adapter reads is
	 * changed there.
	 */
	private void addMsg(boolean isMe, String txtMsg, String time) {
		if (dataTable != null && dataTable.getData() != null && dataTable.getData().getReplys() != null) {
			GetReplyMsgTable data = new GetReplyMsgTable();
			data.setSelf(isMe ? "1" : "0");
			data.setContent(txtMsg);
			data.setTime(time);
			dataTable.getData().getReplys().add(data);
			chgView();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Marks the screen as left before finishing, so a delayed initView that is still pending
		// does nothing.
		isOut = true;
		MyGlobal.isMessageReplyShow = false;
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			onBackPressed();
			break;
		case R.id.btnSendMsg:
			sendMsg();
			break;
		}
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The msg extra is JSON whose msg_id, text and time fields are read with
			// DisplayUtil.getJsonData; replies that belong to another thread are ignored.
			if (FinalAction.MyAction_MessageReply.equals(intent.getAction())) {
				String content = intent.getStringExtra("msg");
				String msgId = DisplayUtil.getJsonData("msg_id", content);
				if (data.getMsg_id().equals(msgId)) {
					String txtMsg = DisplayUtil.getJsonData("text", content);
					String time = DisplayUtil.getJsonData("time", content);
					addMsg(false, txtMsg, time);
					DisplayUtil.openSysVoice(mContext);
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FinalAction.MyAction_MessageReply);
		// This registers on every resume, and onPause unregisters it.
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onPause() {
		// Paired with the registration in onResume, so replies that arrive while the screen is
		// paused are not appended.
		unregisterReceiver(receiver);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// With dataTable cleared, the adapter counts zero rows.
		data = null;
		dataTable = null;
		System.gc();
		super.onDestroy();
	}
	
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero until dataTable holds data.
			return dataTable == null || dataTable.getData() == null ? 0 : dataTable.getData().getReplys().size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_reply_item, null);
				mHolder = new VHolderToDay();
				mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				mHolder.lineLeft = (LinearLayout) convertView.findViewById(R.id.lineLeft);
				mHolder.imgPhotoLeft = (ImageView) convertView.findViewById(R.id.imgPhotoLeft);
				mHolder.txtContentL = (TextView) convertView.findViewById(R.id.txtContentL);
				mHolder.lineRight = (LinearLayout) convertView.findViewById(R.id.lineRight);
				mHolder.imgPhotoRight = (ImageView) convertView.findViewById(R.id.imgPhotoRight);
				mHolder.txtContentR = (TextView) convertView.findViewById(R.id.txtContentR);
				convertView.setTag(mHolder);
			}else {
				mHolder = (VHolderToDay) convertView.getTag();
			}
			mHolder.data = dataTable.getData().getReplys().get(position);
			// The first row always shows its time because there is no earlier message to compare
			// it with.
			if (position == 0) {
				mHolder.txtTime.setVisibility(View.VISIBLE);
				mHolder.txtTime.setText(mHolder.data.getTime());
			}else {
				// show the time only when more than 300 passed since the previous message
				if (DisplayUtil.dateCha(mHolder.data.getTime(), dataTable.getData().getReplys().get(position-1).getTime()) > 300) {
					mHolder.txtTime.setVisibility(View.VISIBLE);
					mHolder.txtTime.setText(mHolder.data.getTime());
				}else {
					mHolder.txtTime.setVisibility(View.GONE);
				}
			}
			// A self value of 1 fills the right bubble and hides the left; any other value, null
			// included, uses the left bubble.
			if ("1".equals(mHolder.data.getSelf()) ) {
				mHolder.lineLeft.setVisibility(View.GONE);
				mHolder.lineRight.setVisibility(View.VISIBLE);
				mHolder.txtContentR.setText(mHolder.data.getContent());
			}else {
				mHolder.lineLeft.setVisibility(View.VISIBLE);
				mHolder.lineRight.setVisibility(View.GONE);
				mHolder.txtContentL.setText(mHolder.data.getContent());
			}
			return convertView;
		}
	}
	
	/**
	 * Row views for both bubble sides plus the reply shown in the row; getView looks up the two
	 * photo views but does not change them.
	 */
	private class VHolderToDay {
		GetReplyMsgTable data;
		TextView txtTime;
		LinearLayout lineLeft;
		ImageView imgPhotoLeft;
		TextView txtContentL;
		
		LinearLayout lineRight;
		ImageView imgPhotoRight;
		TextView txtContentR;
	}
}
