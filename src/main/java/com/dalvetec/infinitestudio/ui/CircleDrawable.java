/*
 * Paints a single anti-aliased disc. Colour, alpha and colour filter all live on one Paint, and
 * each setter invalidates so the change shows on the next draw.
 */
package com.dalvetec.infinitestudio.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle of one colour, as large as fits in the bounds and centred in them.
 */
public class CircleDrawable extends Drawable {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleDrawable(int color) {
		paint.setColor(color);
	}

	/**
	 * Redraws at once, so an animator can call this every frame.
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The radius comes from the shorter side, so in 100 by 60 bounds the circle has radius 30
		// and touches only the top and bottom.
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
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
		// The result is always translucent, because the corners around the disc stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
