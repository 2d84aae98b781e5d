/*
 * Each onDraw recomputes the triangle corners from the current size, then draws the wheel image,
 * the gradient-filled triangle, a marker opposite the hue, the hue control on the ring and the
 * saturation/brightness knob. updatePaints rebuilds the triangle's gradients for the current hue;
 * it runs on the first draw with a size and after each touch event that gets past the gesture
 * detector. At ACTION_DOWN, onTouchEvent picks the ring or the triangle from the distance to the
 * centre, then sets hue from the angle or sets saturation and brightness through setFromTriangle,
 * syncs hsl and rgb and reports the colour. onDraw writes the corners and the touch code reads
 * them, so touches use the geometry of the last draw.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.R;

/**
 * Hue wheel with a saturation/brightness triangle in its middle. The triangle's right corner is
 * the pure hue, its top-left corner white and its bottom-left corner black, so the left edge runs
 * white to black like the left side of HSBCircleSquare's square.
 */
public class HSBCircleTriangle extends ColorPickerView{
	private Paint mPaint;
	private Paint mColorPaint;
	private Paint prevPaint;
	private Drawable wheel;
	private Paint mMarkerPaint;
	Path triangle = new Path();
	// Corners in screen coordinates: hue x, y, white x, y, black x, y.
	private float[] corners = new float[6];

	public HSBCircleTriangle(Context context) {
		super(context);
	}

	public HSBCircleTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		wheel = getResources().getDrawable(R.drawable.color_wheel_triangle);

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.FILL);

		mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint.setStyle(Paint.Style.FILL);
		mMarkerPaint.setColor(Color.BLACK);
		mMarkerPaint.setAlpha(100);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);

		prevPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		prevPaint.setStyle(Paint.Style.STROKE);
		prevPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

		setFocusable(true);
	}

	private static final int CENTER = 0;
	private static final int HUE = 1;
	private static final int NONE = -1;
	/**
	 * Region the current drag began in; NONE between gestures and after a second finger cancels a
	 * drag.
	 */
	private int in = NONE;

	@Override
	protected void onDraw(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		int centerW = w / 2;
		int centerH = h / 2;
		int radius = Math.min(centerW, centerH);
		// The corners lie at 70% of the wheel radius, just inside the min(w, h)/2.8 line where touches
		// switch to the hue ring.
		float corner = radius * 0.7f;
		// With a 400 x 400 view, radius 200 and corner 140 put hue at (340, 200), white at (130,
		// 78.8) and black at (130, 321.2): three points 120 degrees apart on a circle around the
		// centre.
		corners[0] = centerW + corner;
		corners[1] = centerH;
		corners[2] = centerW - corner * 0.5f;
		corners[3] = centerH - corner * 0.8660254f;
		corners[4] = centerW - corner * 0.5f;
		corners[5] = centerH + corner * 0.8660254f;
		triangle.reset();
		triangle.moveTo(corners[0], corners[1]);
		triangle.lineTo(corners[2], corners[3]);
		triangle.lineTo(corners[4], corners[5]);
		triangle.close();

		// Gradients depend on the corners, which are only known once the view has a size, so the
		// first non-empty draw builds them.
		if (!set && w > 0 && h > 0) {
			set = true;
			updatePaints();
		}

		wheel.setBounds(centerW - radius, centerH - radius, centerW + radius,
				centerH + radius);
		wheel.draw(canvas);

		canvas.drawPath(triangle, mColorPaint);

		// Hue grows counter-clockwise on screen while canvas angles grow clockwise, hence 360
		// minus hue; touch handling inverts the same way.
		float angle = 360f - hsv[0];
		float markerRadius = (float)radius * 0.828571428571428571428571428571f;
		float cpx = (float)((double)centerW + markerRadius * Math.cos(Math.toRadians(angle)));
		float cpy = (float)((double)centerH + markerRadius * Math.sin(Math.toRadians(angle)));
		// With w 400 this gives 6, the half-width of the diamond drawn below; its half-height is
		// 0.8 of that.
		int markerSize = (int) ((float)w * 1/64f);

		// The complementary hue is marked opposite the hue control, as on the other wheels.
		Path path = new Path();
		path.moveTo((float)markerSize, 0);
		path.lineTo(0, (float)markerSize * 0.8f);
		path.lineTo(-markerSize, 0);
		path.lineTo(0, -markerSize * 0.8f);
		path.close();
		canvas.save();
		canvas.translate(centerW, centerH);
		// Rotating half a turn past the hue angle and then moving out along x puts the diamond on
		// the ring opposite the hue control.
		canvas.rotate(angle + 180f);
		canvas.translate(markerRadius, 0f);
		canvas.drawPath(path, mMarkerPaint);
		canvas.restore();

		canvas.save();
		canvas.translate(cpx, cpy);
		hueControl.draw(canvas);
		canvas.restore();

		// Saturation and brightness give the weights of the three corners: hue s*v, white
		// (1-s)*v and black 1-v.
		float hueWeight = hsv[1] * hsv[2];
		float whiteWeight = (1 - hsv[1]) * hsv[2];
		float blackWeight = 1 - hsv[2];
		// The three weights always add up to 1: s 1 and v 1 give the hue corner, s 0 and v 1 the
		// white corner, and v 0 the black corner for any s.
		float px = hueWeight * corners[0] + whiteWeight * corners[2] + blackWeight * corners[4];
		float py = hueWeight * corners[1] + whiteWeight * corners[3] + blackWeight * corners[5];

		control.setColor(mPaint.getColor());
		canvas.save();
		canvas.translate(px, py);
		control.draw(canvas);
		canvas.restore();
		canvas.drawCircle(px, py, knobSize - (prevPaint.getStrokeWidth() * 1.5f), prevPaint);
	}

	@Override
	public void updatePaints(){
		int color = Color.HSVToColor(new float[]{hsv[0], 1.0f, 1.0f});

		// Each gradient runs from one corner to the middle of the opposite edge, so it gives that
		// corner's weight; added together, hue and white over black make every point's color
		// exactly v * (s * hue + (1 - s) * white).
		Shader hueShader = new LinearGradient(corners[0], corners[1], (corners[2] + corners[4]) / 2, (corners[3] + corners[5]) / 2,
				color, Color.BLACK, Shader.TileMode.CLAMP);
		Shader whiteShader = new LinearGradient(corners[2], corners[3], (corners[0] + corners[4]) / 2, (corners[1] + corners[5]) / 2,
				Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// At the black corner both gradients are black, and at the hue corner the white one has
		// already reached black, so it adds nothing there.
		mColorPaint.setShader(new ComposeShader(hueShader, whiteShader, PorterDuff.Mode.ADD));

		mPaint.setColor(toneLock(getColor()));
		prevPaint.setColor(prevColor);

		postInvalidate();
	}

	/**
	 * Sets saturation and brightness from a point, through its weights for the three corners.
	 * Points outside the triangle are pulled back onto it.
	 */
	private void setFromTriangle(float x, float y) {
		// Zero when the corners are collinear, which includes the unset array before the first
		// draw, so a touch in the triangle before then leaves saturation and brightness unchanged.
		float denom = (corners[3] - corners[5]) * (corners[0] - corners[4]) + (corners[4] - corners[2]) * (corners[1] - corners[5]);
		if (denom == 0) {
			return;
		}
		// Barycentric weights of the hue and white corners; the black corner's weight is what
		// remains of 1.
		float hueWeight = ((corners[3] - corners[5]) * (x - corners[4]) + (corners[4] - corners[2]) * (y - corners[5])) / denom;
		float whiteWeight = ((corners[5] - corners[1]) * (x - corners[4]) + (corners[0] - corners[4]) * (y - corners[5])) / denom;
		// Their sum equals brightness, since black's weight is 1 - v. Example: the midpoint of the
		// hue and white corners has weights 0.5 and 0.5, giving v 1 and s 0.5.
		float value = hueWeight + whiteWeight;
		// At the black corner saturation cannot be told, so the last one is kept.
		if (value > 0) {
			hsv[1] = hueWeight / value;
			if (hsv[1] < 0) {
				hsv[1] = 0f;
			}
			if (hsv[1] > 1) {
				hsv[1] = 1f;
			}
		}
		if (value < 0) {
			// A sum outside 0 to 1 comes from a point outside the triangle and is clamped to the
			// nearest brightness in range.
			value = 0f;
		}
		if (value > 1) {
			value = 1f;
		}
		hsv[2] = value;
	}

	/**
	 * Brings hsl and rgb in line with hsv after a touch, so the getters match the picked color.
	 */
	private void syncForms() {
		int color = getColor();
		HSLColor.fromRGB(color, hsl);
		rgb[0] = Color.red(color);
		rgb[1] = Color.green(color);
		rgb[2] = Color.blue(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDetector == null) {
			mDetector = new GestureDetectorCompat(getContext(), this);
		}

		// Gestures consumed by the detector skip the colour update below.
		if(mDetector.onTouchEvent(event))
		{
			return true;
		}

		float x, y;
		// Any event with two or more pointers returns from this branch, so no colour is set and no
		// gradients are rebuilt while two fingers are down.
		if (event.getPointerCount() >= 2)
		{
			final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
			// Without a twoDownListener a second finger is simply ignored, and the drag in
			// progress is not cancelled.
			if(twoDownListener != null) {
				if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
				{
					// A second finger cancels any drag in progress by restoring the colour saved
					// at ACTION_DOWN.
					if (in != NONE) {
						hsv[0] = downHSV[0];
						hsv[1] = downHSV[1];
						hsv[2] = downHSV[2];
						in = NONE;
						syncForms();
						setGamma(getColor());
						invalidate();
						if (listener != null) {
							listener.colorChanging(toneLock(getColor()));
						}
					}
					x = 0;
					y = 0;
					for (int i = 0; i < event.getPointerCount(); i++) {
						x += event.getX(i);
						y += event.getY(i);
					}
					// The average of all pointer positions: fingers at (100, 100) and (300, 200)
					// give (200, 150).
					x = x / (float)event.getPointerCount();
					y = y / (float)event.getPointerCount();
					twoDownListener.onTwoDown(x, y);
				}
			}
			return true;
		}

		x = event.getX();
		y = event.getY();
		float distance = (float) Math.hypot(x - w / 2, y - h / 2);
		// Canvas angle of the touch from the centre, 0 to 360 clockwise from the right.
		float angle = (float) Math.toDegrees(Math.atan2(y - h / 2, x - w / 2));
		if (angle < 0) {
			// A touch straight above the centre gives -90 from atan2, which becomes 270 here.
			angle += 360f;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Anything at least min(w, h)/2.8 from centre counts as the hue ring.
				if (distance >= (float)Math.min(w, h) / 2.8f) {
					in = HUE;
				} else {
					in = CENTER;
				}
				// For a 400 x 400 view the ring threshold above is about 142.9 pixels, just beyond
				// the hue corner at 140.
				requestFocus();
				downX = x;
				downY = y;
				moving = false;
				downHSV[0] = hsv[0];
				downHSV[1] = hsv[1];
				downHSV[2] = hsv[2];
			// ACTION_DOWN falls through on purpose so the first touch also sets the colour.
			case MotionEvent.ACTION_MOVE:
				if(!moving)
				{
					// moving turns true once the finger has gone more than MIN_DISTANCE from where
					// it came down, and stays true until the next ACTION_DOWN.
					moving = Math.hypot(x - downX, y - downY) > MIN_DISTANCE;
				}
				if (in == HUE) {
					// Inverse of the drawing angle: a touch at 270, straight above the centre,
					// gives hue 90.
					hsv[0] = 360f - angle;
					invalidate();
				} else if (in == CENTER) {
					setFromTriangle(x, y);
					setGamma(getColor());
					invalidate();
				}
				// Runs for every move, even when in is NONE after a cancel, so the listener hears
				// the unchanged colour again.
				syncForms();
				if (listener != null) {
					listener.colorChanging(toneLock(getColor()));
				}
				break;
			case MotionEvent.ACTION_UP:
				clearFocus();
				in = NONE;
				if (listener != null) {
					listener.colorChanged(toneLock(getColor()));
				}
				break;
		}

		// Runs after every handled event so the hue gradient follows hue changes.
		updatePaints();
		// Actions outside the switch, such as ACTION_CANCEL, still reach this redraw.
		invalidate();
		return true;
	}
}
