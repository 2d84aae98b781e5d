/*
 * Shows two rings at the touch point while the user samples colors, and hands the sampled color on
 * when the touch ends. init sizes the rings from the screen, update and updateColor feed in the
 * position and the sample, and draw paints the rings. onUp either gives the color to a one-shot
 * listener or makes it the current paint color.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class Eyedropper {

	public static float x, y;
	public static int color;
	public static ColorPickerView.OnColorChangeListener listener;
	public static View.OnClickListener clickListener;
	
	private static int size, previousSize;
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint previousPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Eyedropper() {}
	
	public static void init() {
		// Example: a 1920x1080 screen gives size 120, an outer stroke 60 wide, and an inner ring
		// at radius 105 with a 15-wide stroke that sits inside the outer band.
		size = (int) (Math.max(Camera.screen_w, Camera.screen_h) / 16f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size / 2f);
		paint.setShadowLayer(5, 0, 0, 0xff000000);
		
		previousPaint.setStyle(Paint.Style.STROKE);
		previousPaint.setStrokeWidth(size / 8f);
		previousSize = (int) (size - previousPaint.getStrokeWidth());
	}

	public static void update(float x, float y) {
		Eyedropper.x = x;
		Eyedropper.y = y;
	}
	
	public static void updateColor(int c) {
		color = c;
		paint.setColor(color);
		// Alpha is forced opaque for display only; the color field keeps the sampled alpha.
		paint.setAlpha(255);
	}

	public static void updatePreviousColor(int c) {
		c = PaintManager.getOpaqueColor(c);
		previousPaint.setColor(c);
	}
	
	public static void draw(Canvas c) {
		c.drawCircle(x, y, size, paint);
		c.drawCircle(x, y, previousSize, previousPaint);
	}
	
	public static void onUp() {
		// Both listeners are cleared after one use, so the next pick falls back to setting the
		// paint color.
		if(listener != null) {
			listener.colorChanged(color);
			if(clickListener != null) clickListener.onClick(null);
			listener = null;
			clickListener = null;
		} else {
			PaintManager.color = PaintManager.getOpaqueColor(color);
			PaintManager.create();
		}
	}
}
