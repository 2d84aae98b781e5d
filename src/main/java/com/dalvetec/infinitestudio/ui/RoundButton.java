/*
 * Paints a button as a filled circle that can carry a tiled bitmap, a drawable and an optional
 * ring. The setters only store paints, drawables and flags and post an invalidate. draw reads that
 * state on every frame and lays it all out in one oval computed from the view size and left
 * padding. A colour filter is kept so that drawables set later also receive it.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class RoundButton extends Button {

	boolean needsMeasurement = true;
	int prevW = 0;
	int prevH = 0;
	private Bitmap bitmap;
	private Paint paint;
	private boolean down;
	private Drawable drawable;

	private ColorFilter colorFilter;

	public RoundButton(Context context) {
		super(context);

		// Stroke setup gives a 2 dp ring at alpha 100; setBorderColor later replaces that alpha
		// along with the colour.
		stroke.setAlpha(100);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		needsMeasurement = true;

	}
	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		stroke.setAlpha(100);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		needsMeasurement = true;

	}

	private int color = 0;

	/**
	 * Replaces View.draw without calling super, so the Button's own background and text are never
	 * painted; only the shapes below appear.
	 */
	public void draw(Canvas canvas) {

		int w = getWidth();
		int h = getHeight();

		if(w == 0 || h == 0)  {
			// width isn't calculated at this point, so keep trying
			postInvalidateDelayed(50);
			return;
		}

		down = isPressed();

			prevW = w;
			prevH = h;

			fill.setColor(color);

			// paddingLeft is halved in integer maths. Example: 100x100 with padding 10 gives
			// radius 45 and increment 11.25, so the oval spans 16.25 to 83.75 and is 67.5 across.
			float radius = Math.min(w, h)/2.0f - getPaddingLeft()/2;
			float increment = radius/4;

			RectF oval = new RectF(w/2-radius+increment, h/2-radius+increment, w/2+radius-increment, h/2+radius-increment);
			canvas.drawOval(oval, fill);

			// The shader tiles from the canvas origin rather than from the oval; the oval only
			// masks it.
			if(paint != null) canvas.drawOval(oval, paint);
			if(drawable != null) {
				Rect bounds = new Rect();
				oval.round(bounds);
				// Bounds are reset to the oval on every frame, replacing any bounds set in
				// setBitmapDrawable.
				drawable.setBounds(bounds);
				drawable.draw(canvas);
			}
			if(border) {
				// Insetting by half the stroke width keeps the whole ring inside the oval.
				float extra = stroke.getStrokeWidth()/2;
				oval.inset(extra, extra);
				canvas.drawOval(oval, stroke);
			}
	}

	private boolean overlay = false;

	private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean border = false;

	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setImageBitmap(Bitmap bm) {

		// This method and setBitmapDrawable both store into bitmap, so passing the bitmap last
		// given to either one returns early.
		if (bm == bitmap) return;

		this.bitmap = bm;

		if (bm == null) {
			if (this.paint != null) this.paint.setShader(null);
			this.paint = null;
			this.postInvalidate();
			return;
		}

		Shader img = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		this.paint = new Paint();

		this.paint.setShader(img);

		this.postInvalidate();
	}

	public void setBitmapDrawable(Bitmap bm) {

		if (bm == bitmap) return;

		this.bitmap = bm;

		if (bm == null) {
			drawable = null;
			this.postInvalidate();
			return;
		}
		int w = getWidth();
		int h = getHeight();
		drawable =  new BitmapDrawable(getResources(), bm);
		Rect bounds = new Rect(0, 0, w, h);
		drawable.setBounds(bounds);
		drawable.setColorFilter(colorFilter);
		this.postInvalidate();
	}

	public void setDrawable(Drawable drawable) {
		if (colorFilter != null) {
			// The stored filter is applied to the incoming drawable here, so a filter set earlier
			// still takes effect.
			drawable.setColorFilter(colorFilter);
		}
		this.drawable = drawable;
		this.postInvalidate();
	}

	public void setColorFilter(int color) {
		// SRC_IN keeps the source's alpha and replaces its colour, tinting the image a single
		// colour.
		setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	}

	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
		if (this.drawable != null) {
			this.drawable.setColorFilter(colorFilter);
		}
		if (this.paint != null) {
			this.paint.setColorFilter(colorFilter);
		}
		this.postInvalidate();
	}

	public void setBorder(boolean border) {
		this.border = border;
		this.postInvalidate();
	}

	public void setBorderColor(int color) {
		stroke.setColor(color);
		this.postInvalidate();
	}
}
