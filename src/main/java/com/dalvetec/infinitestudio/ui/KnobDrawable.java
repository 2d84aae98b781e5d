/*
 * Draws a filled circle over a slightly larger translucent black one, both sized from the bounds.
 * It tracks the pressed state itself, so the knob grows with no help from the owning view beyond
 * the normal drawable state updates.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The round knob of sliders and switches. The bounds are twice the knob's size, leaving room
 * around it: the knob fills half of them, and a quarter more while pressed. A thin shadow ring
 * keeps a white knob visible on light panels.
 */
public class KnobDrawable extends Drawable {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
	private boolean pressed = false;

	public KnobDrawable() {
		paint.setColor(Color.WHITE);
		shadow.setColor(Color.argb(60, 0, 0, 0));
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// This reports true only when pressed actually flips, so other state changes, such as
		// focus, cause no redraw.
		boolean wasPressed = pressed;
		pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed) pressed = true;
		}
		if (pressed != wasPressed) {
			invalidateSelf();
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Worked: in 80 by 80 bounds the radius is 20, or 25 when pressed, and the shadow reaches
		// one dp beyond it.
		float radius = Math.min(bounds.width(), bounds.height()) / 4f;
		if (pressed) radius *= 1.25f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius + shadowSize, shadow);
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the colour filter reach only the face paint; the shadow keeps its fixed alpha
		// of 60.
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
