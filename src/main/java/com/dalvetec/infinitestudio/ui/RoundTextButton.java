/*
 * Draws a toggle button as a circle aligned to the right edge. A label is drawn on top, and its
 * colours swap with the checked state. Each draw builds the text paint, reads theme colours from
 * ThemeManager, and draws either the on or off bitmap drawable or a plain filled circle, then a
 * ring.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ToggleButton;

import com.dalvetec.infinitestudio.Main;

public class RoundTextButton extends ToggleButton {
	
	private Paint fill;
	private Paint stroke;
	private Paint text;
	private Drawable onDrawable;
	private Drawable offDrawable;

	public RoundTextButton(Context context) {
		super(context);
		init();
	}
	public RoundTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setAlpha(100);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		// Returning false leaves the long press unhandled.
		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
			
		});
		
	}
	
	private int highlight = ThemeManager.getFABIconColor();
	
	public void draw(Canvas canvas) {

		int w = getWidth();
		int h = getHeight();
		
		text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextAlign(Paint.Align.CENTER);
		// The text size is 30% of the height, and the baseline is set a third of that below the
		// centre. Example: h = 90 gives size 27 and baseline 45 + 9 = 54.
		text.setTextSize((float) h * .3f);

		float attributeRadiusOfView = Math.min(w, h)/2.0f;
		float radius = attributeRadiusOfView;
		// The circle's radius is half the smaller side and it touches the right edge, so a wide
		// view leaves blank space on the left.
		float centerX = w - attributeRadiusOfView;
			
		RectF oval = new RectF(centerX-radius, h/2-radius, centerX+radius, h/2+radius);
		
		Rect bounds = new Rect();
		oval.round(bounds);
		
		// The checked state uses the foreground colour for text and the icon colour for fill;
		// unchecked swaps the two.
		if(isChecked()) {

			text.setColor(ThemeManager.getForegroundColor());
			fill.setColor(ThemeManager.getIconColor());

			if(onDrawable != null) {
				// The drawable is stretched to the circle's bounds on every frame, replacing the
				// 4-pixel inset set in setOnDrawable.
				onDrawable.setBounds(bounds);
				onDrawable.draw(canvas);
			} else {
				// The fallback circle is 5 pixels smaller than the ring, so a gap shows between
				// fill and ring.
				canvas.drawCircle(w - attributeRadiusOfView, h/2, attributeRadiusOfView-5, fill);
			}

			//draw text
			canvas.drawText(
					this.getTextOn().toString(),
					w - attributeRadiusOfView,
					h/2 + text.getTextSize()/3,
					text);
		} else {

			text.setColor(ThemeManager.getIconColor());
			fill.setColor(ThemeManager.getForegroundColor());

			if(offDrawable != null) {
				offDrawable.setBounds(bounds);
				offDrawable.draw(canvas);
			} else {
				canvas.drawCircle(w - attributeRadiusOfView, h/2, attributeRadiusOfView-5, fill);
			}

			//draw text
			canvas.drawText(
					this.getTextOff().toString(),
					w - attributeRadiusOfView,
					h/2 + text.getTextSize()/3,
					text);
		}
		
		float extra = stroke.getStrokeWidth()/2;
		oval.inset(extra, extra);
		canvas.drawOval(oval, stroke);
		
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// draw overwrites the fill colour from ThemeManager every frame, so only the stroke colour
		// lasts. setColor also replaces the stroke's alpha of 100. No invalidate is posted here.
		fill.setColor(color);
		stroke.setColor(color);
	}

	@Override
	public void setTextColor(int color) {
	}

	public void setOffDrawable(Bitmap bitmap) {
		if(bitmap == null) {
			offDrawable = null;
			postInvalidate();
			return;
		}
		int w = getWidth();
		int h = getHeight();
		// Resources come from Main.res rather than from the view's context. The bounds set here
		// are replaced when draw runs.
		offDrawable =  new BitmapDrawable(Main.res, bitmap);
		Rect bounds = new Rect(4, 4, w - 4, h - 4);
		offDrawable.setBounds(bounds);
		postInvalidate();
	}

	public void setOnDrawable(Bitmap bitmap) {
		if(bitmap == null) {
			onDrawable = null;
			postInvalidate();
			return;
		}
		int w = getWidth();
		int h = getHeight();
		onDrawable =  new BitmapDrawable(Main.res, bitmap);
		Rect bounds = new Rect(4, 4, w - 4, h - 4);
		onDrawable.setBounds(bounds);
		postInvalidate();
	}

}
