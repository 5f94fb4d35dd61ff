/*
 * Draws a rating scale into a bitmap once at construction, and onDraw copies it unscaled at the
 * top-left. The bitmap is the screen width minus 40dp wide and 30dp tall. It holds a green
 * baseline, eleven ticks and three grey labels at the left, the middle and the right.
 */
package com.quavinix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavinix.util.DisplayUtil;

public class MyDateView2 extends View {
	private Bitmap bitmap;

	public MyDateView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyDateView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyDateView2(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		int width = getResources().getDisplayMetrics().widthPixels;
		width = width - DisplayUtil.dip2px(context, 40);
		int height = DisplayUtil.dip2px(context, 30);
		Paint paint = new Paint(Paint.DITHER_FLAG);
		Paint paintTxt = new Paint(Paint.DITHER_FLAG);
		bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
		paint.setColor(Color.parseColor("#2FB367"));
		paint.setAntiAlias(true);
		int txtSize = DisplayUtil.dip2px(context, 14);
		paintTxt.setTextSize(txtSize);
		paintTxt.setStyle(Paint.Style.STROKE);
		paintTxt.setStrokeWidth(DisplayUtil.dip2px(context, 1));
		paintTxt.setColor(Color.parseColor("#878787"));
		paintTxt.setAntiAlias(true);
		// Integer division rounds down, so twelve intervals never exceed the bitmap. A 960px
		// bitmap gives oneW 80, ticks from 80 to 880, and 80px of baseline past the last tick.
		int oneW = width / 12;
		int oneH = DisplayUtil.dip2px(context, 10);
		canvas.drawLine(0, oneH, width, oneH, paint);
		for (int i = 0; i < 11; i++) {
			int myW = oneW + i * oneW;
			canvas.drawLine(myW, 0, myW, oneH, paint);
		}
		canvas.drawText("好评", 0, oneH * 2 + 10, paintTxt);
		// Each two-character label is about two text sizes wide. Shifting the middle one left by
		// one text size centres it, and placing the right one two text sizes from the end puts its
		// end at the edge.
		canvas.drawText("中评", width / 2 - txtSize, oneH * 2 + 10, paintTxt);
		canvas.drawText("差评", width - txtSize * 2, oneH * 2 + 10, paintTxt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
