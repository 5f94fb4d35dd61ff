/*
 * Adds a load-more footer to a swipe-to-refresh layout that wraps a ListView. dispatchTouchEvent
 * records the raw Y of each press and drag. On release, and on every list scroll callback,
 * canLoadMore decides whether to start a load. triggerLoad shows the footer, disables
 * pull-to-refresh and calls the listener. The caller ends the load with setLoading(handler,
 * false), which collapses the footer and clears the recorded touch positions.
 */
package com.quavinix.lib;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavinix.cxtx.R;

public class MyRefreshLayout extends SwipeRefreshLayout implements
		AbsListView.OnScrollListener {
	private ListView listView;
	private View footerView;
	/**
	 * Set only through setLoading; while true, canLoadMore refuses, so one load cannot start
	 * twice.
	 */
	boolean loading = false;
	private int touchSlop;
	private MyRefreshLayout.OnLoadListener loadListener;
	private boolean loadEnabled = true;
	
	/**
	 * Raw screen Y of the last press and latest drag; down minus move is the upward drag distance.
	 */
	int touchDownY;
	int touchMoveY;
	
	/**
	 * When true, touch events are consumed without reaching the base layout; setLoading clears it.
	 */
	boolean touchBlocked = false;
	
	
	public MyRefreshLayout(Context context) {
		this(context,null);
	}

	public MyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated without a parent so onLayout can later add it to the ListView as a footer.
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer_view, null,false);
	}
	
	
	/**
	 * The footer is collapsed to zero height rather than removed, so it stays attached to the
	 * list.
	 */
	final void hideFooterView(){
		LinearLayout footLayout = (LinearLayout)footerView.findViewById(R.id.foot_layout);
		if(footLayout != null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footLayout.getLayoutParams();
			lp.height=0;
			footLayout.setLayoutParams(lp);
		}
	}

	final void showFooterView(){
		LinearLayout footLayout = (LinearLayout)footerView.findViewById(R.id.foot_layout);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footLayout.getLayoutParams();
		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		footLayout.setLayoutParams(lp);
	}
	
	/**
	 * Example: press at Y 800, drag to 760, slop 16 gives 40 >= 16, so a load may start if the
	 * last row is visible.
	 */
	private boolean canLoadMore() {
		return 
				this.loadEnabled 
				&& 	isEnabled() 
				&& !isRefreshing()
				&& listView != null
				&& listView.getAdapter() != null
				&& listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
				&& !loading 
				&& (touchDownY - touchMoveY >= touchSlop);
	}

	private void triggerLoad() {
		if (loadListener != null) {
			// Loading is set before the listener runs, so a scroll during onLoad cannot trigger
			// again.
			setLoading(null,true);
			loadListener.onLoad();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:	
			touchDownY = (int)ev.getRawY();
			break; 
		case MotionEvent.ACTION_MOVE:
			touchMoveY = (int)ev.getRawY();
			break; 
		case MotionEvent.ACTION_UP:	
			if(canLoadMore()){
				triggerLoad();
			}
			break; 
		}		
		return touchBlocked ?true: super.dispatchTouchEvent(ev);
	}

	/**
	 * Toggles only pull-to-refresh, through the base setEnabled.
	 */
	public void isOkXiaLa(boolean enable){
		super.setEnabled(enable);
	}
	
	boolean colorSchemeSet = false;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The list is bound once, on the first layout where the first child is a ListView.
		if (listView == null && getChildCount() > 0) {
			View view = getChildAt(0);
			if (view instanceof ListView) {
				listView = (ListView) view;
				listView.setOnScrollListener(this);
				listView.addFooterView(footerView);
				hideFooterView();
			}
		}
		if(!colorSchemeSet){
			this.colorSchemeSet = true;
			this.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// After a load ends, both Y values are zero, so scrolling alone cannot pass the slop check
		// until a new drag.
		if(canLoadMore()) {
			triggerLoad();
		}
	}

	public void setIsOkLoading(boolean enable){
		this.loadEnabled = enable;
	}
	
	public void setLoading(Handler handler,boolean loading) {
		this.touchBlocked = false;
		// A null handler applies the state on the calling thread; otherwise a LoadingStateTask is
		// posted.
		if(handler == null){
		this.loading = loading;
		setEnabled(!loading);
		if (this.loading) {				
			showFooterView();
		} else {
			hideFooterView();
			this.touchDownY = 0;
			this.touchMoveY =0;
		}
		}else{
			handler.post(new LoadingStateTask(this,loading));
		}
	}

	public void setOnLoadListener(MyRefreshLayout.OnLoadListener listener) {
		this.loadListener = listener;
	}

	public static interface OnLoadListener {
		public void onLoad();
	}
	

	/**
	 * 
	 * @param h   主线程句柄
	 * @param v	  listview
	 * @throws InterruptedException
	 */
	public void stopListViewChg(Handler h,ListView v) 
								throws InterruptedException 
	{
		// Blocks the caller for up to 3000 ms on v's monitor; if the caller is the handler's own
		// thread, the posted task cannot run until the wait times out.
		h.postDelayed(new ListViewWaiter(this,v), 10);
		synchronized (v) {
		v.wait(3000);
		}
	}
	
	/**
	 * 仅仅用于刷新的停止处理
	 * @param h
	 */
	public void stopRefresh(Handler h){
		h.post(new RefreshEndTask(this));
	}


}
