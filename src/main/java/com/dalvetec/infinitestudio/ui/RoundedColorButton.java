/*
 * Draws a button as a rounded rectangle filled with a settable color and inset by one
 * density-independent pixel, then draws the same shape again with a translucent stroke paint that
 * outlines it normally and covers it as a solid overlay while pressed. setBackgroundColor stores
 * the color for this drawing instead of passing it to the view, then redraws.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.dalvetec.infinitestudio.Main;

public class RoundedColorButton extends Button {
	public int color = Color.RED;
	/**
	 * Read from the static Main.res, so that field must be set before any instance is built.
	 */
	private float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
			Main.res.getDisplayMetrics());
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int direction;

	public RoundedColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 100 of 255 on the default black color keeps both the outline and the pressed
		// overlay partly see-through over the fill.
		stroke.setAlpha(100);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		float strokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		stroke.setStrokeWidth(strokeSize);
	}

	public RoundedColorButton(Context context) {
		super(context);
		stroke.setAlpha(100);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		float strokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		stroke.setStrokeWidth(strokeSize);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		RectF rect = new RectF(padding, padding, w - padding, h - padding);

		paint.setColor(color);
		// The corner radius is twice the padding, so about 2 dp.
		float width = 2 * padding;
		canvas.drawRoundRect(rect, width, width, paint);
		if (isPressed()) {
			// While pressed, the same paint fills the whole rectangle and darkens the button
			// instead of outlining it.
			stroke.setStyle(Paint.Style.FILL);
		} else {
			stroke.setStyle(Paint.Style.STROKE);
			float strokeSize = stroke.getStrokeWidth();
			if (padding > 0) {
				// A stroke is centered on the path, so insetting by half its width keeps the
				// outline inside the filled area.
				rect.inset(strokeSize / 2, strokeSize / 2);

			}
		}
		canvas.drawRoundRect(rect, width, width, stroke);
	}

	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		invalidate();
	}

}
