/*
 * Runnable that ends the layout's refresh when run; it holds only the layout reference.
 */
package com.quavinix.lib;

/**
 * 在handler线程中停止MyRefreshLayout的下拉刷新
 */
class RefreshEndTask implements Runnable {
	private MyRefreshLayout layout;

	RefreshEndTask(MyRefreshLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.setRefreshing(false);
	}
}
