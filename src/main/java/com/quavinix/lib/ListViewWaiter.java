/*
 * Clears the layout's loading state, then wakes every thread waiting on the list view's monitor.
 */
package com.quavinix.lib;

import android.widget.ListView;

/**
 * 在主线程中结束加载状态，然后唤醒在listView上等待的线程
 */
class ListViewWaiter implements Runnable {
	private MyRefreshLayout layout;
	private ListView listView;

	ListViewWaiter(MyRefreshLayout layout, ListView listView) {
		this.layout = layout;
		this.listView = listView;
	}

	@Override
	public void run() {
		try {
			layout.setLoading(null, false);
		} finally {
			synchronized (listView) {
				listView.notifyAll();
			}
		}
	}
}
