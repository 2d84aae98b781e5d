package com.dalvetec.infinitestudio.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Background of dialogs and pop-ups: a rounded panel in the theme's foreground colour over a
 * soft shadow. The shadow is reported as padding, so content stays on the panel.
 */
public class PanelDrawable extends Drawable {

	private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Resources.getSystem().getDisplayMetrics());
	private float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Resources.getSystem().getDisplayMetrics());

	public PanelDrawable() {
		paint.setColor(ThemeManager.getForegroundColor());
		shadow.setColor(Color.BLACK);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		RectF rect = new RectF(bounds);
		// One ring per pixel of shadow, each a little darker and one pixel further in.
		float a = 255f / (shadowSize * shadowSize);
		for (int i = 0; i < shadowSize; i++) {
			shadow.setAlpha((int) (i * a + a));
			rect.inset(1, 1);
			canvas.drawRoundRect(rect, corner + shadowSize - i, corner + shadowSize - i, shadow);
		}
		rect.set(bounds);
		rect.inset(shadowSize, shadowSize);
		canvas.drawRoundRect(rect, corner, corner, paint);
	}

	@Override
	public boolean getPadding(Rect padding) {
		int inset = (int) Math.ceil(shadowSize);
		padding.set(inset, inset, inset, inset);
		return true;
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
