/*
 * Paints a button as a horizontal pill split down the middle, with the previous colour on the left
 * half and the current colour on the right. draw builds the two half-shapes from the view's size
 * on every pass. The setters store a colour and call invalidate so the next draw uses it.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ColorPickerButton extends Button {

	public int color = 0xFFFF0000;
	public int prevColor = 0xFF0000FF;
	public int toneLockColor = 0xFFFF0000;

	/**
	 * Recomputed from the view height at the start of every draw, so this 4dp starting value is
	 * never used to paint.
	 */
	private float cornerRadius = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public ColorPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		float h = getHeight();
		float hc = h * 0.5f;
		int hi = (int)(h*0.8f);
		// The pill is 80% of the height and centred vertically. A 50-pixel-tall view gives hi =
		// 40, a radius of 20, and a shape from y = 5 to y = 45.
		cornerRadius = hi * 0.5f;
		
		Path backgroundPath = new Path();
		RectF bPathRect = new RectF(0, hc - cornerRadius, w * 0.5f, hc + cornerRadius);
		// The radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners, so this half rounds only its left corners.
		float[] radii = new float[8];
		radii[0] = cornerRadius;
		radii[1] = cornerRadius;
		radii[2] = 0.0f;
		radii[3] = 0.0f;
		radii[4] = 0.0f;
		radii[5] = 0.0f;
		radii[6] = cornerRadius;
		radii[7] = cornerRadius;
		backgroundPath.addRoundRect(bPathRect, radii, Path.Direction.CW);
		
		Path foregroundPath = new Path();
		bPathRect = new RectF(w * 0.5f, hc - cornerRadius, w, hc + cornerRadius);
		radii = new float[8];
		radii[0] = 0.0f;
		radii[1] = 0.0f;
		radii[2] = cornerRadius;
		radii[3] = cornerRadius;
		radii[4] = cornerRadius;
		radii[5] = cornerRadius;
		radii[6] = 0.0f;
		radii[7] = 0.0f;
		foregroundPath.addRoundRect(bPathRect, radii, Path.Direction.CW);
		
		// One Paint is shared, so its colour is set just before each path is drawn.
		paint.setColor(color);
		canvas.drawPath(foregroundPath, paint);
		
		paint.setColor(prevColor);
		canvas.drawPath(backgroundPath, paint);
	}
	
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public void setPreviousColor(int color) {
		prevColor = color;
		invalidate();
	}
	
	public void setToneLockColor(int color) {
		toneLockColor = color;
		invalidate();
	}
}
