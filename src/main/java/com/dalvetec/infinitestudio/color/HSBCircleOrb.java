/*
 * Draws a hue wheel with a saturation/brightness disc in its middle, and lets touch edit the
 * inherited hsv array: the outer ring sets hue and the disc sets saturation and brightness. onDraw
 * sizes the shared rect each frame and then draws the wheel, the disc, the harmony markers and
 * both knobs. updatePaints rebuilds the disc gradients from rect and the current hue. onTouchEvent
 * writes hsv, notifies the listener and then calls updatePaints. The disc and its knob are drawn
 * on a canvas turned 45 degrees about the centre, so touch input is turned back by -45 degrees
 * before it is read.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class HSBCircleOrb extends ColorPickerView{
	private Paint mPaint;
	private Paint mBrightPaint;
	private Paint mColorPaint;
	private Paint prevPaint;
	private Drawable wheel;
	private boolean inCenter;
	/**
	 * Square around the view centre that the gradients, getXY and the touch maths all use. onDraw
	 * sets it on every frame, so it stays empty until the first draw.
	 */
	Rect rect = new Rect();
	private Paint mMarkerPaint;
	/**
	 * Only the complementary marker starts on. Each flag adds one set of harmony markers around
	 * the hue ring in onDraw.
	 */
	private boolean drawComplimentary = true;
	private boolean drawSplitComplimentary;
	private boolean drawTriadic;
	private boolean drawSquare;
	private boolean drawSplitAnalogous;

	public HSBCircleOrb(Context context) {
		super(context);
	}

	public HSBCircleOrb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	 @Override
	public void init() {
		wheel = getResources().getDrawable(R.drawable.color_wheel_circle);

		mBrightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBrightPaint.setStyle(Paint.Style.FILL);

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
	 * Zone the current gesture started in. ACTION_DOWN sets HUE or CENTER, and ACTION_UP or a
	 * second finger resets it to NONE.
	 */
	private int in = NONE;

	@Override
	protected void onDraw(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		int centerW = w / 2;
		int centerH = h / 2;
		int radius = Math.min(centerW, centerH);
		// For w = h = 560: radius is 280, hypot is 100 and square is 200. The disc radius is
		// therefore radius / 1.4, the same as the min(w, h) / 2.8 split used on touch.
		float hypot = (float)radius / 2.8f;
		int square = (int) (hypot * 2);
		rect.set(centerW - square, centerH - square, centerW + square, centerH + square);

		// The gradients depend on rect, so the first pass with a real size builds them here. Later
		// rebuilds come from updatePaints calls.
		if (!set && w > 0 && h > 0) {
			set = true;
			updatePaints();
		}

		wheel.setBounds(centerW - radius, centerH - radius, centerW + radius,
				centerH + radius);
		wheel.draw(canvas);
		
		// Both fills use shaders built in rect coordinates. Rotating the canvas turns the
		// saturation and brightness axes onto the diagonals of the disc.
		canvas.save();
		canvas.rotate(45f, centerW, centerH);
		canvas.drawCircle(w / 2, h / 2, (float)square, mColorPaint);
		canvas.drawCircle(w / 2, h / 2, (float)square, mBrightPaint);
		canvas.restore();

		// Hue runs the other way round from canvas angles. Hue 90 gives angle 270, with cos 0 and
		// sin -1, so the hue knob sits markerRadius straight above the centre.
		float angle = 360f - hsv[0];
		float markerRadius = (float)radius * 0.828571428571428571428571428571f;
		float cpx = (float)((double)centerW + markerRadius * Math.cos(Math.toRadians(angle)));
		float cpy = (float)((double)centerH + markerRadius * Math.sin(Math.toRadians(angle)));
		// Marker size scales with width: a view 560 px wide gives (int) 8.75 = 8 px.
		int splitAnalogousRadius = (int) ((float)w * 1/64f);

		// Draws two half-discs 30 degrees either side of the hue. The second is turned a further
		// 180 degrees so it mirrors the first.
		if(drawSplitAnalogous) {
			Path path = new Path();
			path.addArc(new RectF(-splitAnalogousRadius, -splitAnalogousRadius, splitAnalogousRadius, splitAnalogousRadius), 0f, -180f);
			canvas.save();
			canvas.translate(centerW, centerH);
			canvas.save();
			canvas.rotate(angle - 30f);
			canvas.translate(markerRadius, 0f);
			canvas.drawPath(path, mMarkerPaint);
			canvas.restore();
			canvas.rotate(angle + 30f);
			canvas.translate(markerRadius, 0f);
			canvas.save();
			canvas.rotate(180f);
			canvas.drawPath(path, mMarkerPaint);
			canvas.restore();
			canvas.restore();
		}

		// Draws a diamond opposite the hue. The canvas is moved to the centre, turned, then pushed
		// out by markerRadius, so each path is drawn in a frame whose x axis points away from the
		// centre.
		if(drawComplimentary) {
			Path path = new Path();
			path.moveTo((float)splitAnalogousRadius, 0);
			path.lineTo(0, (float)splitAnalogousRadius * 0.8f);
			path.lineTo(-splitAnalogousRadius, 0);
			path.lineTo(0, -splitAnalogousRadius * 0.8f);
			path.close();
			canvas.save();
			canvas.translate(centerW, centerH);
			canvas.rotate(angle + 180f);
			canvas.translate(markerRadius, 0f);
			canvas.drawPath(path, mMarkerPaint);
			canvas.restore();
		}

		// Draws half-diamonds at 150 and 210 degrees past the hue, with the second flipped like
		// the split-analogous pair.
		if(drawSplitComplimentary) {
			Path path = new Path();
			path.moveTo((float)splitAnalogousRadius, 0);
			path.lineTo(0, -splitAnalogousRadius * 0.8f);
			path.lineTo(-splitAnalogousRadius, 0);
			path.close();
			canvas.save();
			canvas.translate(centerW, centerH);
			canvas.save();
			canvas.rotate(angle + 180f - 30f);
			canvas.translate(markerRadius, 0f);
			canvas.drawPath(path, mMarkerPaint);
			canvas.restore();
			canvas.rotate(angle + 180f + 30f);
			canvas.translate(markerRadius, 0f);
			canvas.save();
			canvas.rotate(180f);
			canvas.drawPath(path, mMarkerPaint);
			canvas.restore();
			canvas.restore();
		}

		if(drawTriadic) {
			Path path = new Path();
			path.moveTo((float)splitAnalogousRadius, 0);
			path.lineTo(-splitAnalogousRadius, -splitAnalogousRadius);
			path.lineTo(-splitAnalogousRadius, splitAnalogousRadius);
			path.close();
			// Starting at 1 leaves the hue's own position to the hue knob. i = 1 and 2 give 120
			// and 240 degrees.
			for(int i = 1; i < 3; i++)
			{
				canvas.save();
				canvas.translate(centerW, centerH);
				canvas.rotate(angle + i * 120);
				canvas.translate(markerRadius, 0f);
				canvas.drawPath(path, mMarkerPaint);
				canvas.restore();
			}
		}

		if(drawSquare) {
			Path path = new Path();
			path.addRect(-splitAnalogousRadius, -splitAnalogousRadius, splitAnalogousRadius, splitAnalogousRadius, Path.Direction.CW);
			// Draws squares at 90, 180 and 270 degrees past the hue.
			for(int i = 1; i < 4; i++)
			{
				canvas.save();
				canvas.translate(centerW, centerH);
				canvas.rotate(angle + i * 90);
				canvas.translate(markerRadius, 0f);
				canvas.drawPath(path, mMarkerPaint);
				canvas.restore();
			}
		}

		// The point is in unrotated rect coordinates. It is drawn below under the same 45 degree
		// rotation as the disc, so it lands on the rotated disc.
		Point p = getXY();

		control.setColor(Color.WHITE);
		canvas.save();
		canvas.translate(cpx, cpy);
		hueControl.draw(canvas);
		canvas.restore();
		
		// The knob is filled with the tone-locked colour held by mPaint and ringed with prevColor.
		// The ring sits 1.5 stroke widths (6 dp for the 4 dp stroke) inside knobSize.
		control.setColor(mPaint.getColor());
		canvas.save();
		canvas.rotate(45f, w / 2, h / 2);
		canvas.save();
		canvas.translate(p.x, p.y);
		control.draw(canvas);
		canvas.restore();
		canvas.drawCircle(p.x, p.y, knobSize - (prevPaint.getStrokeWidth() * 1.5f), prevPaint);
		canvas.restore();
	}

	/**
	 * Maps saturation to x across rect and brightness to y, from the bottom (0) to the top (1). It
	 * then caps the distance from the centre at half the rect width, which is the disc radius, and
	 * rebuilds the point from the centre with Line.project at the same angle. Without the cap, s =
	 * 1 and v = 1 would land on the rect corner, about 1.41 disc radii out.
	 */
	private Point getXY() {
		Point p = new Point(rect.left + (hsv[1] * rect.width()), rect.top + (rect.height() * (1.0f - hsv[2])));
		float radius = (float)rect.width() / 2f;
		Line line = new Line(w / 2, h / 2, p.x, p.y);
		float distance = line.getLength();
		float angle = line.getAngle();
		if(distance > radius)
		{
			distance = radius;
		}
		Point point = new Point((float)w / 2f, (float) h / 2f);
		point = Line.project(point, distance, angle);
		return point;
	}
	
	/**
	 * Brightness overlay runs from transparent at rect.top to opaque black at rect.bottom. The
	 * saturation fill runs from white at rect.left to the pure hue at rect.right. This matches the
	 * layout in getXY and onTouchEvent. It needs rect, so it only gives sensible shaders after
	 * onDraw has sized it.
	 */
	@Override
	public void updatePaints(){
		int color = Color.HSVToColor(new float[]{hsv[0], 1.0f, 1.0f});

		LinearGradient shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[]{0x00000000, 0xFF000000}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
		mBrightPaint.setShader(shader);
		
		shader = new LinearGradient(rect.right, rect.top, rect.left, rect.top, color, 0xFFFFFFFF, Shader.TileMode.CLAMP);
		mColorPaint.setShader(shader);
		
		mPaint.setColor(toneLock(getColor()));
		prevPaint.setColor(prevColor);

		postInvalidate();
	}

     @Override
     public boolean onTouchEvent(MotionEvent event) {
         if (mDetector == null) {
             mDetector = new GestureDetectorCompat(getContext(), this);
         }

         if(mDetector.onTouchEvent(event))
         {
             return true;
         }

         float x, y;
         // With a listener set, a second finger restores the colour held at ACTION_DOWN and then
         // reports the mean pointer position. Fingers at (100, 200) and (300, 400) report (200,
         // 300). Multi-touch events are consumed even without a listener.
         if (event.getPointerCount() >= 2)
         {
             final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
             if(twoDownListener != null) {
                 if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
                 {
                     if (in != NONE) {
                         hsv[0] = downHSV[0];
                         hsv[1] = downHSV[1];
                         hsv[2] = downHSV[2];
                         in = NONE;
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
                     x = x / (float)event.getPointerCount();
                     y = y / (float)event.getPointerCount();
                     twoDownListener.onTwoDown(x, y);
                 }
             }
             return true;
         }

         x = event.getX();
         y = event.getY();
         Line line = new Line(w / 2, h / 2, x, y);
         float distance = line.getLength();
         float angle = (float) Math.toDegrees(line.getAngle());
         
         switch (event.getAction()) {
	         case MotionEvent.ACTION_DOWN:
                 // The split follows the shorter side, so the boundary matches the drawn disc
                 // edge.
                 if (distance >= (float)Math.min(w, h) / 2.8f) {
                     in = HUE;
                 } else {
                     in = CENTER;
                 }
                 requestFocus();
                 downX = x;
                 downY = y;
                 moving = false;
                 // These are the values a second finger restores.
                 downHSV[0] = hsv[0];
                 downHSV[1] = hsv[1];
                 downHSV[2] = hsv[2];
	         // No break above: ACTION_DOWN falls through, so the touch-down point already sets the
	         // colour.
	         case MotionEvent.ACTION_MOVE:
                 // moving turns true once the finger strays more than 10 px from the down point.
                 // Only the next ACTION_DOWN clears it.
                 if(!moving)
                 {
                     moving = UsefulMethods.dist(downX, downY, x, y) > 10;
                 }
	        	 if (in == HUE) {
	                 // Inverse of onDraw's angle = 360 - hue.
	                 hsv[0] = 360f - angle;
	                 invalidate();
	             } else if (in == CENTER) {
                     // undo the 45 degree rotation the orb is drawn with
                     Point p = new Point(x, y);
                     Matrix matrix = new Matrix();
                     matrix.setRotate(-45f, w / 2, h / 2);
                     p.transform(matrix);
                     x = p.x;
                     y = p.y;

	            	 // Each axis is clamped to 0..1 on its own, so a touch past the disc edge
	            	 // still gives a value, and getXY then pulls the knob back onto the disc.
	            	 hsv[1] = (x - rect.left) / rect.width();
	                 if (hsv[1] < 0) {
	                     hsv[1] = 0f;
	                 }
	                 if (hsv[1] > 1) {
	                     hsv[1] = 1f;
	                 }
	
	                 hsv[2] = (y - rect.top) / rect.height();
	                 if (hsv[2] < 0) {
	                     hsv[2] = 0f;
	                 }
	                 if (hsv[2] > 1) {
	                     hsv[2] = 1f;
	                 }
	                 // Flipped so that the top of rect gives brightness 1.
	                 hsv[2] = 1 - hsv[2];
	                 setGamma(getColor());
	            	 invalidate();
	             }
                 if (listener != null) {
                     listener.colorChanging(toneLock(getColor()));
                 }
                 break;
	         // Only release reports colorChanged; down and move report colorChanging.
	         case MotionEvent.ACTION_UP:
                 clearFocus();
	        	 inCenter = false;
                 in = NONE;
                 if (listener != null) {
                     listener.colorChanged(toneLock(getColor()));
                 }
	        	 break;
         }

         // A hue change alters the saturation gradient, so the paints are rebuilt after every
         // single-finger event.
         updatePaints();
		 invalidate();
         return true;
     }
}
