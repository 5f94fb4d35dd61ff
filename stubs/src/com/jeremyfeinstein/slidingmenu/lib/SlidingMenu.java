/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served by any
 * Maven registry): one FrameLayout holding the menu (behind) and the activity's content (above, on top).
 * Opening the menu shifts the content right by the screen width minus the behind offset and shows the menu
 * in the uncovered strip; a tap on the shifted content closes it again. No drag animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 整个内容区都可以拖出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置上层内容 */
	public void setContent(View view) {
		mAbove.removeAllViews();
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mAbove.addView(view);
	}

	public View getContent() {
		return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
	}

	/** 设置下层菜单 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mBehind.addView(view);
	}

	/**
	 * The mode is only stored and never read, so a swipe never opens the menu in this stub; in the
	 * SlidingMenu library, TOUCHMODE_FULLSCREEN lets a drag anywhere on the content pull the menu
	 * out.
	 */
	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// 菜单宽度 = 屏幕宽度 - 偏移量
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
		applyState();
	}

	public void setFadeDegree(float f) {
		// 菜单只有全开/全关两种状态, 全开时不加渐暗, 所以这里只记下来
		mFadeDegree = f;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		applyState();
	}

	public void showContent() {
		mMenuShowing = false;
		applyState();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void applyState() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		mAbove.setTranslationX(mMenuShowing ? width - mBehindOffset : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	/** 菜单打开时, 点在露出的内容上只是关闭菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() >= mAbove.getLeft() + mAbove.getTranslationX()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容左边缘的阴影
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int left = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
