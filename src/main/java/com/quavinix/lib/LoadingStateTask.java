/*
 * Runnable that applies to the layout a loading flag fixed at construction, passing null as the
 * first argument.
 */
package com.quavinix.lib;

/**
 * 在handler线程中设置MyRefreshLayout的加载状态
 */
class LoadingStateTask implements Runnable {
	private MyRefreshLayout layout;
	private boolean loading;

	LoadingStateTask(MyRefreshLayout layout, boolean loading) {
		this.layout = layout;
		this.loading = loading;
	}

	@Override
	public void run() {
		layout.setLoading(null, loading);
	}
}
