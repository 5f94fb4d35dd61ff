/*
 * A ListView with a pull-down header and a footer that loads more on tap or scroll. onTouchEvent
 * grows the header as the finger drags down; on release past the ready height it enters refreshing
 * and calls onRefresh. Reaching the bottom or tapping the footer calls onLoadMore. The refreshing
 * and loading flags block new requests until stopRefresh or stopLoadMore clears them. The header's
 * size is the height in its text view's layout params, and last refresh times are shared across
 * instances by page id.
 */
package com.quavinix.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavinix.util.DisplayUtil;

/**
 * 带下拉刷新(位置0的头部)和加载更多(尾部)的ListView。头部和尾部行的id为-1。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 每个页面id最后一次刷新的时间
	 */
	private static SparseArray<String> refreshTimes = new SparseArray<String>();

	private IMyListViewListener listener;
	private int pageId;

	private TextView headerText;
	private TextView footerText;
	private View footerView;
	/**
	 * The height a pull must exceed to trigger a refresh, 60dp; at density 2.0 that is 120px.
	 */
	private int headerReadyHeight;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	/**
	 * -1 marks no tracked touch.
	 */
	private float lastY = -1;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerReadyHeight = DisplayUtil.dip2px(context, 60);

		// 头部：内容高度随下拉变化，平时为0
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// The height of 0 set here is what getHeaderHeight reads, so the header starts hidden.
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		// 尾部：允许加载更多时显示
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("查看更多");
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 50)));
		footerView = footer;
		addFooterView(footer);
		// Hides the footer text, so loading more stays off until a caller enables it.
		setPullLoadEnable(false);

		// Registered on super so that this class receives scroll state changes itself.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			loading = false;
		}
		footerText.setText("查看更多");
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setMyListViewListener(IMyListViewListener listener, int pageId) {
		this.listener = listener;
		this.pageId = pageId;
	}

	/**
	 * 结束下拉刷新，需在UI线程调用
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// Stored per page id in a static map, so a new list for the same page shows the last
			// time; a pageId never set is 0.
			refreshTimes.put(pageId, new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
		}
		setHeaderHeight(0);
	}

	/**
	 * 结束加载更多，需在UI线程调用
	 */
	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no prior down starts from its own position, which gives a delta of 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = getHeaderHeight();
			// Grows only while the top row is visible and the finger is pulling down or the header
			// is already open, so dragging up shrinks an open header.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// The drag is damped by 1.8: a 90px finger move adds 50px of header height.
				setHeaderHeight((int) (height + deltaY / 1.8f));
				String time = refreshTimes.get(pageId);
				headerText.setText((getHeaderHeight() > headerReadyHeight ? "松开刷新数据" : "下拉刷新")
						+ (time == null ? "" : "\n上次更新：" + time));
				setSelection(0);
			}
			break;
		// Up, cancel and any other action end the drag.
		default:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// A release above the ready height snaps the header to that height while
				// refreshing; any other release closes it.
				if (pullRefreshEnable && getHeaderHeight() > headerReadyHeight) {
					refreshing = true;
					setHeaderHeight(headerReadyHeight);
					headerText.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// 点击尾部加载更多
		if (view == footerView) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部停下时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private void startLoadMore() {
		// Ignored while a load or refresh is running or while loading more is off, so repeated
		// triggers call onLoadMore only once.
		if (pullLoadEnable && !loading && !refreshing) {
			loading = true;
			footerText.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Negative heights clamp to 0, so an upward drag cannot push the header below closed.
		lp.height = Math.max(height, 0);
		headerText.setLayoutParams(lp);
	}

	/**
	 * 下拉刷新和加载更多的事件
	 */
	public interface IMyListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
