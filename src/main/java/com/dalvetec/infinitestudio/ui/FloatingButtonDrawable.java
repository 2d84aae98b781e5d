/*
 * Paints a disc fitted to the square inside the bounds, in two passes. First, stacked black rings
 * make the shadow; then the coloured face is drawn on top, inset by the shadow width. setAlpha and
 * setColorFilter affect only the face paint, since the draw loop sets the shadow's alpha on its
 * own.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Background of a floating action button: a circle in the theme's FAB colour over a soft shadow.
 */
public class FloatingButtonDrawable extends Drawable {

	private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The shadow width is 4 dp converted to pixels with the system display metrics, so it scales
	 * with screen density.
	 */
	private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Resources.getSystem().getDisplayMetrics());

	public FloatingButtonDrawable() {
		paint.setColor(ThemeManager.getFABButtonColor());
		shadow.setColor(Color.BLACK);
	}

	/**
	 * Redraws at once; the gallery calls this while it scrolls.
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		float size = Math.min(getBounds().width(), getBounds().height());
		RectF oval = new RectF(0, 0, size, size);
		oval.offset(getBounds().exactCenterX() - size / 2f, getBounds().exactCenterY() - size / 2f);
		// One ring per pixel of shadow, each a little darker and one pixel further in.
		float a = 255f / (shadowSize * shadowSize);
		for (int i = 0; i < shadowSize; i++) {
			shadow.setAlpha((int) (i * a + a));
			oval.inset(1, 1);
			canvas.drawOval(oval, shadow);
		}
		// The oval is rebuilt because the loop left it inset by a whole number of pixels, which
		// need not equal shadowSize.
		oval.set(0, 0, size, size);
		oval.offset(getBounds().exactCenterX() - size / 2f, getBounds().exactCenterY() - size / 2f);
		oval.inset(shadowSize, shadowSize);
		canvas.drawOval(oval, paint);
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
		return PixelFormat.TRANSLUCENT;
	}
}
