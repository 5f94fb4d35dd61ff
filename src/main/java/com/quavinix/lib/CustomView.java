/*
 * A LinearLayout whose content scrolls smoothly. smoothScrollBy starts the Scroller and
 * invalidates, then computeScroll applies each step with scrollTo until the Scroller finishes.
 */
package com.quavinix.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可平滑滚动内容的容器
 */
public class CustomView extends LinearLayout {
	private Scroller mScroller;

	public CustomView(Context context) {
		this(context, null);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 从上次滚动的终点开始滚动，多次调用可以累加，反向调用可回到原位
	 */
	public void smoothScrollBy(int dx, int dy, int duration) {
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame so computeScroll runs again while the animation is still
			// active.
			postInvalidate();
		}
		super.computeScroll();
	}
}
