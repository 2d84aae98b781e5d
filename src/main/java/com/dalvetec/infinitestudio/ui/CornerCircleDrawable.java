/*
 * Paints a filled circle inset inside its bounds, ringed by a soft dark edge built from stacked
 * translucent ovals. The fill color comes from the constructor, init or setColor; setAlpha and
 * setColorFilter leave the drawing unchanged.
 */
package com.dalvetec.infinitestudio.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.Main;

public class CornerCircleDrawable extends Drawable{
	
	private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Shadow width of 4dp, 8 pixels at density 2; Main.res must be set before any instance is
	 * built.
	 */
	private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics());
	private float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Main.res.getDisplayMetrics());
	
	public CornerCircleDrawable() {
		init(ThemeManager.getForegroundColor());
	}
	
	public CornerCircleDrawable(int color) {
		init(color);
	}
	
	public void init(int color) {
		paint.setColor(color);
		shadow.setColor(0xff000000);
	}

	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if(bounds == null) return;
		
		RectF bign = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
		RectF smal = new RectF(bign);
		// Ring i gets alpha (i + 1) * a; with shadowSize 8, a is about 4, so alphas run from 3 to
		// 31, and the overlapping fills darken toward the centre.
		float a = 255f/(shadowSize*shadowSize);
		for(int i = 0; i<shadowSize; i++) {
			shadow.setAlpha((int) (i*a + a));
			smal.inset(1,1);
			canvas.drawOval(smal, shadow);
		}
		bign.inset(shadowSize,shadowSize);
		
		// A translucent fill would let the rings show through, so its area is first cleared to
		// transparent with CLEAR mode, which is then reset before the real fill.
		if(paint.getAlpha() < 255) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawOval(bign, paint);
			paint.setXfermode(null);
		}
		
		canvas.drawOval(bign, paint);
	}

	public boolean getPadding(Rect padding) {
		// Shadow width plus half the corner, 8 + 3 = 11 pixels at density 2, applied to top, right
		// and bottom but not left.
		int i = (int) (shadowSize + corner/2);
		padding.set(0, i, i, i);
		return false;
	}
	
	public void setColor(int color) {
		paint.setColor(color);
	}
	
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
