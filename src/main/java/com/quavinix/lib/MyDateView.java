/*
 * Draws a horizontal scale into a bitmap once, in whichever constructor runs, and onDraw only
 * copies that bitmap to the canvas unscaled at the top-left. The scale is a green baseline across
 * the full screen width, with eleven evenly spaced ticks above it labelled 10 to 60 in steps of 5.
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

public class MyDateView extends View {
	private Bitmap bitmap;

	public MyDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyDateView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		int width = getResources().getDisplayMetrics().widthPixels;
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
		int txtSize = DisplayUtil.dip2px(context, 12);
		paintTxt.setTextSize(txtSize);
		paintTxt.setStyle(Paint.Style.STROKE);
		paintTxt.setStrokeWidth(DisplayUtil.dip2px(context, 1));
		paintTxt.setColor(Color.parseColor("#878787"));
		paintTxt.setAntiAlias(true);
		// Twelve intervals are cut from the width minus 40dp. For instance, on a 1080px screen
		// where 40dp is 120px, oneW is 80 and the ticks fall at 80, 160 and so on up to 880.
		int oneW = (width - DisplayUtil.dip2px(context, 40))/12;
		int oneH = DisplayUtil.dip2px(context, 10);
		canvas.drawLine(0, oneH, width, oneH, paint);
		int dateNmu = 10;
		for (int i = 0; i < 11; i++) {
			int myW = oneW + i * oneW;
			canvas.drawLine(myW, 0, myW, oneH, paint);
			// Shifting each label left by half the text size roughly centres it on its tick, and
			// its baseline sits at twice the tick height plus 10px.
			canvas.drawText(dateNmu + "", myW - txtSize / 2, oneH * 2 + 10,
					paintTxt);

			dateNmu += 5;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
