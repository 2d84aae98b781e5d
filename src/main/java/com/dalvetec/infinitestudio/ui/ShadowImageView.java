/*
 * Draws its image over a soft drop shadow that is rendered once into a cached, downscaled bitmap
 * and reused until a different image is set. The shadow is built by drawing the image many times
 * through a gray tinting color filter, offset in rings around its position, and the bitmap is then
 * stretched back to the view size. Opacity is applied by this class through an alpha layer, and
 * invalidate calls are suppressed during onDraw so swapping color filters while drawing does not
 * request another redraw.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {

	private boolean useShadow = true;
	// soft shadow
	private Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap shadow;
	// shadow size in pixels
	private float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
			getResources().getDisplayMetrics());
	/**
	 * Stands in for the View's own alpha through the overridden getAlpha and setAlpha, and is
	 * applied as a layer in onDraw.
	 */
	private float globalAlpha = 1.0f;
	private ColorFilter colorFilter;
	private ColorFilter shadowColorFilter;
	private int prevResId;
	private Matrix shadowMatrix = new Matrix();
	/**
	 * The shadow bitmap scale: a radius of 1 px gives 1, a radius of 3 px gives max(0.33, 0.5) =
	 * 0.5.
	 */
	private float shadowScale = Math.max(1 / radius, 0.5f);
	private boolean skipInvalidate;

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShadowImageView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing the shadow and image into one layer fades them together instead of letting the
		// shadow show through the faded image.
		boolean save = globalAlpha < 1.0;
		if (save) {
			float w = canvas.getWidth();
			float h = canvas.getHeight();
			canvas.saveLayerAlpha(new RectF(0, 0, w, h), (int) (globalAlpha * 255),
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		}
		if (!useShadow) {
			super.onDraw(canvas);
			if (save) {
				canvas.restore();
			}
			return;
		}
		// The setColorFilter calls below would invalidate the view; this flag blocks that until
		// drawing ends.
		skipInvalidate = true;

		// generate shadow
		if (shadow == null) {
			shadowPaint.setAlpha(255);
			int w = (int) (getWidth() * shadowScale);
			int h = (int) (getHeight() * shadowScale);
			shadow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas bc = new Canvas(shadow);
			shadowMatrix.setScale(1 / shadowScale, 1 / shadowScale);
			bc.save();
			bc.scale(shadowScale, shadowScale);
			// One ring per pixel of radius; with radius 3 each pass has alpha 30 / 3 / 1 = 10, so
			// overlapping passes build up the gray.
			for (int j = 0; j < radius; j++) {
				// alphas based on number of steps for a plausible shadow
				int alpha = (int) (30f / radius / (int) (radius / 4f + 1));
				int shadowColor = Color.argb(alpha, Color.red(0xFF444444), Color.green(0xFF444444),
						Color.blue(0xFF444444));
				// color the shadow + alpha
				shadowColorFilter = new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN);
				super.setColorFilter(shadowColorFilter);
				// step around the circle in tenths of a turn
				for (int i = 0; i < (int) (radius / 2f + 1) * 10; i++) {
					// copy bmp to shadow pixels, offset to shadow radius
					float factor = i / 10f;
					float angle = (float) (factor * Math.PI * 2);
					float distance = j * 2f;
					distance = distance < 1 ? 1 : distance;
					float offsetX = (float) (Math.cos(angle) * distance);
					float offsetY = (float) (Math.sin(angle) * distance);
					bc.save();
					bc.translate(offsetX, offsetY);
					super.onDraw(bc);
					bc.restore();
				}
			}
			bc.restore();
			// Puts back the caller's filter so the image itself is drawn without the gray tint.
			super.setColorFilter(colorFilter);
		}
		// draw shadow bmp
		int w2 = shadow.getWidth();
		int h2 = shadow.getHeight();
		Rect srcRect = new Rect(0, 0, w2, h2);
		int w1 = getWidth();
		int h1 = getHeight();
		Rect destRect = new Rect(0, 0, w1, h1);
		// The downscaled shadow is stretched back over the whole view.
		canvas.drawBitmap(shadow, srcRect, destRect, shadowPaint);
		// draw image
		super.onDraw(canvas);
		if (save) {
			canvas.restore();
		}
		skipInvalidate = false;
	}
	@Override
	public float getAlpha() {
		return globalAlpha;
	}

	@Override
	public void setAlpha(float alpha) {
		globalAlpha = alpha;
		invalidate();
	}

	public void setShadow(boolean shadow) {
		useShadow = shadow;
		this.invalidate();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Remembered so the shadow pass can restore it after tinting.
		super.setColorFilter(cf);
		this.colorFilter = cf;
	}

	@Override
	public void invalidate() {
		if(!skipInvalidate) {
			super.invalidate();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Any new drawable discards the cached shadow; clearing prevResId makes the next
		// setImageResource reload even with the same id.
		shadow = null;
		prevResId = 0;
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		// The same resource id skips reloading and keeps the cached shadow.
		if (resId == prevResId) {
			return;
		}
		shadow = null;
		super.setImageResource(resId);
		prevResId = resId;
	}

}
