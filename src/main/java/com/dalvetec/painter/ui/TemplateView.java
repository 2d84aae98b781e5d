/*
 * Shows a white, page-shaped rectangle with a drop shadow whose aspect ratio matches the chosen
 * width and height. On click it publishes those dimensions to PainterGraphicsRenderer and then
 * runs the caller's listener.
 */
package com.dalvetec.painter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.painter.PainterGraphicsRenderer;

public class TemplateView extends View{

	protected int width = 100;
	protected int height = 100;
	
	private Paint backgroundPaint;
	private Paint shadowPaint;
	
	public TemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A software layer is used because Paint shadow layers on shapes are drawn there.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		init();
	}
	
	protected void init() 
	{
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.WHITE);
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setShadowLayer(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, Main.res.getDisplayMetrics()), 0, 0, Color.BLACK);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		int size = Math.min(getWidth(), getHeight());
		int offset = 10;
		size -= offset*2;
		// The longer side fills size and the shorter side is scaled by the ratio. For example,
		// 1920 x 1080 in a 300 x 300 view gives size 280 and a frame from (10,10) to (290,167.5).
		float scaleX = (float)Math.min(width, height)/(float)Math.max(width, height);
		float scaleY = 1;
		if (width>=height) {
			float temp = scaleX;
			scaleX = 1;
			scaleY = temp;
		}
		RectF bounds = new RectF();
		bounds.left = offset;
		bounds.top = offset;
		bounds.right = scaleX*size+offset;
		bounds.bottom = scaleY*size+offset;
		drawFrame(canvas, bounds);
	}
	
	protected void drawFrame(Canvas canvas, RectF bounds) 
	{
		canvas.drawRect(bounds, shadowPaint);
		canvas.drawRect(bounds, backgroundPaint);
	}
	
	public void setWidthHeight(int[] size, boolean ratioLock, TextView dimensionText, final OnClickListener positive) 
	{
		int newWidth = size[0];
		int newHeight = size[1];
		// With ratio lock on a portrait screen the requested dimensions are swapped, so the stored
		// width and height follow the screen orientation.
		if (ratioLock&&Camera.screen_h>Camera.screen_w) {
			width = newHeight;
			height = newWidth;
		} else {
			width = newWidth;
			height = newHeight;
		}
		dimensionText.setText(width+" x "+height);
		
		// The listener reads width and height at click time, and each call replaces the previous
		// listener.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				PainterGraphicsRenderer.newCanvasWidth = width;
				PainterGraphicsRenderer.newCanvasHeight = height;
				positive.onClick(view); //MUST run the listener after updating the data
			}
		});
	}
	
}
