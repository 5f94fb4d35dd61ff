/*
 * Draws one grey dashed horizontal line across the view's full width at its vertical centre, with
 * stroke width and dash sizes given in dp.
 */
package com.quavinix.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.quavinix.util.DisplayUtil;

/**
 * 横向虚线
 */
public class DashedLine extends View {
	private Paint paint;
	private Path path = new Path();

	public DashedLine(Context context) {
		this(context, null);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
		// Dashes and gaps are equal; at density 2.0, 4dp gives 8px on and 8px off.
		int dash = DisplayUtil.dip2px(context, 4);
		paint.setPathEffect(new DashPathEffect(new float[] { dash, dash }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		// The path is rebuilt on each draw because the width can change between frames.
		path.reset();
		path.moveTo(0, y);
		path.lineTo(getWidth(), y);
		canvas.drawPath(path, paint);
	}
}
