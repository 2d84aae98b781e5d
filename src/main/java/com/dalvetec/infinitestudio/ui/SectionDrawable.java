/*
 * Paints a rounded panel whose fill and border colors are both derived from the theme's foreground
 * color by scaling its HSL lightness, so the panel follows the theme on every draw. setAlpha and
 * setColorFilter are ignored.
 */
package com.dalvetec.infinitestudio.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.HSLColor;

public class SectionDrawable extends Drawable {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
			Main.res.getDisplayMetrics());
	private float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
			Main.res.getDisplayMetrics());

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		if (r == null)
			return;
		RectF rect = new RectF(r.left, r.top, r.right, r.bottom);
		int fillColor, strokeColor;
		float[] hsl = new float[3];
		HSLColor.fromRGB(ThemeManager.getForegroundColor(), hsl);
		// both shades derive from the original lightness
		float lightness = hsl[2];
		// Light colors get a darker border and a brighter fill capped at 1; dark colors get a
		// brighter border and a darker fill. Lightness 0.8 gives a border at 0.72 and a fill at
		// 0.944; lightness 0.4 gives a border at 0.6 and a fill at 0.36.
		if (lightness > 0.5f) {
			hsl[2] = lightness * 0.90f;
			strokeColor = HSLColor.toRGB(hsl);
			hsl[2] = lightness * 1.18f;
			if (hsl[2] > 1) hsl[2] = 1;
			fillColor = HSLColor.toRGB(hsl);
		} else {
			hsl[2] = lightness * 1.5f;
			if (hsl[2] > 1) hsl[2] = 1;
			strokeColor = HSLColor.toRGB(hsl);
			hsl[2] = lightness * 0.90f;
			fillColor = HSLColor.toRGB(hsl);
		}
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, corner, corner, paint);
		// Insetting by half the stroke keeps the 2 dp border fully inside the bounds instead of
		// half of it falling outside.
		rect.inset(stroke * 0.5f, stroke * 0.5f);
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		canvas.drawRoundRect(rect, corner, corner, paint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}
}
