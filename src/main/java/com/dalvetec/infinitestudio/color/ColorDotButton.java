/*
 * Draws the button as one anti-aliased circle in color instead of the standard button look;
 * setColor stores a new colour and requests a redraw.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ColorDotButton extends Button {
	public int color = 0xFFFF0000;
	private float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
	private Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorDotButton(Context context, AttributeSet attrs)
	 {
	  super(context, attrs);
	 }

	 @Override
	 public void draw(Canvas canvas)
	 {
		int w = getWidth();
		float h = getHeight();
		// The radius is 30% of the height on each draw, so a 100-pixel-high button gets a
		// 60-pixel-wide dot.
		r = h * 0.6f * 0.5f;

		p.setColor(color);
		canvas.drawCircle(w * 0.5f, h * 0.5f, r, p);

	 }

	public void setColor(int color) {
		this.color = color;

		invalidate();
	}
}
