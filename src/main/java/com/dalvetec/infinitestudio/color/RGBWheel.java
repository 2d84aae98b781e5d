/*
 * Draws and drives a round color picker: a wheel drawable, a saturation arc across the top half, a
 * brightness arc across the bottom half, three knobs placed from the inherited hsl array, and a
 * centre disc showing the current color ringed by the previous one. On ACTION_DOWN a touch is
 * classified by its distance and angle from the view centre. Each later move turns the touch angle
 * into one hsl component, then rebuilds hsv from hsl. onDraw calls updatePaints on every frame, so
 * the arc gradients and centre colors are rebuilt from the current hsv and hsl values each time.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class RGBWheel extends ColorPickerView
{

	private static final int CENTER = 0;
	private static final int COLORS = 1;
	private static final int SATURATES = 2;
	private static final int BRIGHTNESS = 3;
	private static final int NONE = -1;

	private Paint mSatPaint;
	private Paint mColorPaint;
	private Paint mCenterPaint;
	private Paint mBWPaint;
	private Paint prevPaint;
	
	/**
	 * Each arc spans sweep degrees, 180 - 2*26 = 128, leaving a 26-degree gap on each side of the
	 * horizontal axis; the touch clamping in onTouchEvent uses the same bounds.
	 */
	private float startAngle = 26.0f;
	private float sweep = 180.0f - startAngle * 2.0f;
	private int[] mSatColors = new int[2];
	private int[] mWheelColors = new int[7];
	private int[] mBWColors = new int[3];
	private final float[] satPeriods = new float[] { 0.69444f, 0.88889f };
	private final float[] bwPeriods = new float[] { 0, 0.19444f, 0.38889f };
	
	private Drawable wheel;
	private float radius;
	private Line line = new Line(0,0,0,0);

	/**
	 * Region the current gesture started in; reset to NONE on ACTION_UP or when a second pointer
	 * cancels the drag.
	 */
	private int touchArea = NONE;
	private boolean inCenter;
	private int satColor;

	public RGBWheel(Context context)
	{
		super(context);
	}

	public RGBWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void init()
	{
		wheel = getResources().getDrawable(R.drawable.color_wheel_hsb);

		mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorPaint.setStyle(Paint.Style.STROKE);
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setStrokeWidth(5);
		mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSatPaint.setStyle(Paint.Style.STROKE);
		mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBWPaint.setStyle(Paint.Style.STROKE);
		prevPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		prevPaint.setStyle(Paint.Style.STROKE);
		prevPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

		setFocusable(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		w = getWidth();
		h = getHeight();
		// With no size yet, another draw is queued 50 ms later.
		if(w<=0||h<=0)
		{
			postInvalidateDelayed(50);
		}
		
		mColorPaint.setStrokeWidth(w/8);
		
		updatePaints();

		float r = Math.min(w/2, h/2);
		// Arc stroke width scales with the view: for r = 140 it is 140*2*34/280 = 34 px.
		int wheelStart = (int)(r*2*34.0f/280.0f);
		radius = r;
		
		if(set == false)
		{
			if(w>0&&h>0)
			{
				set = true;

				updatePaints();
			}
		}

		wheel.setBounds(w / 2 - (int)r, h / 2 - (int)r, w / 2 + (int)r, h / 2 + (int)r);
		wheel.draw(canvas);

		mSatPaint.setStrokeWidth(wheelStart);
		mBWPaint.setStrokeWidth(wheelStart);
		
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		
		// Arcs and their knobs sit on a radius shrunk to 230/280 of r, e.g. 115 px when r = 140.
		r *= 230.0f / 280.0f;
		Path p = new Path();
		// Canvas degrees grow clockwise from the positive x axis, so this arc runs from 206 to 334
		// (top half) and the next from 26 to 154 (bottom half).
		p.arcTo(new RectF(-r, -r, r, r), 180.0f + startAngle, sweep, true);
		canvas.drawPath(p, mSatPaint);
		
		p.reset();
		p.arcTo(new RectF(-r, -r, r, r), startAngle, sweep, true);
		canvas.drawPath(p, mBWPaint);
		
		// Saturation knob: hsl[1] = 0 puts it at 206 degrees and hsl[1] = 1 at 334, matching the
		// inverse mapping in onTouchEvent.
		float angle = startAngle + 180.0f + sweep * hsl[1];
		
		canvas.save();
		canvas.translate((float)(r*Math.cos(Math.toRadians(angle))),
				(float)(r*Math.sin(Math.toRadians(angle))));
		hueControl.draw(canvas);
		canvas.restore();
		
		// Brightness knob runs the other way: hsl[2] = 1 sits at 26 degrees, hsl[2] = 0 at 154.
		angle = startAngle + sweep * (1.0f - hsl[2]);
		canvas.save();
		canvas.translate((float)(r*Math.cos(Math.toRadians(angle))),
				(float)(r*Math.sin(Math.toRadians(angle))));
		hueControl.draw(canvas);
		canvas.restore();
		
		// Hue as a fraction of a full turn, reversed to undo the touch mapping hsl[0] = 1 -
		// angle/360: a touch at 90 degrees gives hsl[0] = 0.75, and 1 - 0.75 = 0.25 of a turn puts
		// the knob back at 90 degrees.
		angle = 1.0f - hsl[0];

		// hue knob on the inner ring, measured from the unscaled radius
		canvas.save();
		canvas.translate((float)(0.55714285f*radius*Math.cos((float)(Math.PI * 2 * angle))),
				(float)(0.55714285f*radius*Math.sin((float)(Math.PI * 2 * angle))));
		hueControl.draw(canvas);
		canvas.restore();

		// The centre disc is filled with the current color; the previous-color ring is inset by
		// half its stroke width so the stroke stays inside the disc's edge.
		r = radius * 0.2642857f;
		canvas.drawCircle(0, 0, r, mCenterPaint);
		
		canvas.drawCircle(0, 0, r - prevPaint.getStrokeWidth() * 0.5f,
				prevPaint);
		
		canvas.restore();
	}
	
	@Override
	public void updatePaints()
	{
		int c = 0xFF7F7F7F;
		
		int hue = Color.HSVToColor(new float[] { hsv[0], 1, 1 });
		
		satColor = interpColor(mWheelColors, 1.0f - hsl[0]);
		
		mSatColors[0] = c;
		mSatColors[1] = hue;
		
		SweepGradient sg = new SweepGradient(0, 0, mSatColors, satPeriods);
		mSatPaint.setShader(sg);
		
		// Both channel levels come from saturation and lightness: hsl[1] = 0.5, hsl[2] = 0.5 gives
		// r = 191 and g = 63, while hsl[1] = 1, hsl[2] = 0 gives r = 510, clamped to 255.
		int r = (int)(-128.0f*hsl[1] + 255.0f*(1.0f-hsl[2]) + 255.0f*hsl[1]*(1.0f-hsl[2]) + 128.0f*hsl[1]);
		int g = (int)(-128.0f*hsl[1] + 255.0f*(1.0f-hsl[2]) + 255.0f*hsl[1]*(1.0f-hsl[2]) - 127.0f*hsl[1]);
		int b = g;
		
		if(r>255) r = 255;
		
		if(g<0) g = 0;
		if(b<0) b = 0;
		
		mWheelColors[0] = toneLock(Color.argb(255, r, g, b));
		mWheelColors[1] = toneLock(Color.argb(255, r, r, g));
		mWheelColors[2] = toneLock(Color.argb(255, g, r, g));
		mWheelColors[3] = toneLock(Color.argb(255, g, r, r));
		mWheelColors[4] = toneLock(Color.argb(255, g, g, r));
		mWheelColors[5] = toneLock(Color.argb(255, r, g, r));
    mWheelColors[6] = toneLock(Color.argb(255, r, g, g));
		
		sg = new SweepGradient(0, 0, mWheelColors, null);
		mColorPaint.setShader(sg);
		
		mBWColors[0] = 0xFFFFFFFF;
		mBWColors[1] = hue;
		mBWColors[2] = 0xFF000000;
		sg = new SweepGradient(0, 0, mBWColors, bwPeriods);
		mBWPaint.setShader(sg);
		
		mCenterPaint.setColor(getColor());
		
		prevPaint.setColor(prevColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The gesture detector is built on the first touch; an event it consumes skips the rest of
		// this method.
		if (mDetector == null) mDetector = new GestureDetectorCompat(getContext(), this);

		if (mDetector.onTouchEvent(event)) return true;
		
		// When a second pointer goes down and twoDownListener is set, a drag in progress is undone
		// from downHSV and reported through colorChanging, then the average position of all
		// pointers goes to twoDownListener; other multi-pointer actions are just consumed.
		if(event.getPointerCount()>=2)
		{
			final int action = event.getAction();
		    switch (action & MotionEvent.ACTION_MASK)
		    {
		    	case MotionEvent.ACTION_POINTER_DOWN:
		    		if(twoDownListener != null)
		    		{
		    		    if(touchArea != NONE)
		    		    {
		    		    	hsv[0] = downHSV[0];
		    		    	hsv[1] = downHSV[1];
		    		    	hsv[2] = downHSV[2];
		    		    	touchArea = NONE;
		    		    	
		    		    	setGamma(getColor());
		    		    	invalidate();
		    		    	
		    		    	if(listener != null)
		    		    	{
		    					int color = getColor();
		    					listener.colorChanging(toneLock(color));
		    				}
		    		    }
		    		    
				    	float x = 0.0f;
				    	float y = 0.0f;
					    for(int i=0;i<event.getPointerCount();i++)
					    {
					    	x += event.getX(i);
					    	y += event.getY(i);
					    }
					    x /= event.getPointerCount();
					    y /= event.getPointerCount();
					    
					    twoDownListener.onTwoDown(x,y);
		    		}
	    		break;
		    }
			return true;
		}
		
		float x = event.getX();
		float y = event.getY();
		
		line.init(w/2, h/2, x, y);
		float dist = line.getLength();
		float angle = (float)Math.toDegrees(line.getAngle());
		// Shifted into 0 to 360 so the region tests and clamps below can use plain ranges.
		if(angle<0.0f) angle += 360.0f;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				requestFocus();
				
				// Rings by distance scaled by radius/280: with radius 280, up to 100 px is the
				// centre and up to 200 px the hue ring. Beyond that, angles 10 to 170 pick the
				// brightness arc and 190 to 350 the saturation arc; any other angle leaves
				// touchArea unchanged.
				if(dist<=radius*(100.0f/280.0f))
				{
					touchArea = CENTER;
					inCenter = true;
				}
				else if(dist<=radius*(200.0f/280.0f))
				{
					touchArea = COLORS;
				}
				else if(angle>=10.0f&&angle<170.0f)
				{
					touchArea = BRIGHTNESS;
				}
				else if(angle>=190.0f&&angle<350.0f)
				{
					touchArea = SATURATES;
				}
				
				downX = x;
				downY = y;
				moving = false;
				
				// Snapshot used to undo the drag if a second pointer lands.
				downHSV[0] = hsv[0];
				downHSV[1] = hsv[1];
				downHSV[2] = hsv[2];
			}
			// ACTION_DOWN has no break, so the down position is applied at once, just like a move.
			case MotionEvent.ACTION_MOVE:
			{
				// Latches true once the pointer is more than 10 from the down point, as measured
				// by UsefulMethods.dist.
				if(!moving)
					moving = UsefulMethods.dist(downX,downY,x,y)>10;
				
				if(touchArea == BRIGHTNESS)
				{
					// Angles beyond the bottom arc are clamped to one of its ends, split at 270:
					// 160 becomes 154 and gives hsl[2] = 0, 300 becomes 26 and gives 1, while 90
					// gives 1 - (90 - 26)/128 = 0.5.
					if (angle > 180.0f-startAngle && angle < 270.0f)
	                  angle = 180.0f-startAngle; 
	                if (angle < startAngle || angle >= 270) 
	                  angle = startAngle;
	                
	                angle -= startAngle;
	                
					float val = angle / sweep;
					hsl[2] = val;
					hsl[2] = 1.0f - hsl[2];
				}
				else if(touchArea == SATURATES)
				{
					// Same clamping for the top arc, split at 90: 340 becomes 334 and gives hsl[1]
					// = 1, 100 becomes 206 and gives 0, while 300 gives (300 - 206)/128 ≈ 0.73.
					if (angle > 360.0f-startAngle || angle < 90.0f) 
		                angle = 360.0f-startAngle; 
					if (angle < 180.0f+startAngle && angle >= 90.0f) 
		                angle = 180.0f+startAngle;
		              
		                angle -= (180.0f+startAngle);
		              
					hsl[1] = angle / sweep;
				}
				else if(touchArea == COLORS)
				{
					// A touch at 90 degrees gives hsl[0] = 0.75, later stored as an hsv hue of
					// 270.
					hsl[0] = 1.0f-angle/360.0f;
				}

				invalidate();
				
				// hsv is rebuilt from hsl, then its hue is taken from hsl[0] so it stays with the
				// hue knob even for greys, where colorToHSV yields no meaningful hue.
				Color.colorToHSV(HSLColor.toRGB(hsl), hsv);
				hsv[0] = hsl[0]*360.0f;
				
				if(touchArea != COLORS) setGamma(getColor());
				if (listener != null)
				{
					int color = getColor();
					listener.colorChanging(toneLock(color));
				}
			}
				break;
			// colorChanged fires only on release; moves report through colorChanging.
			case MotionEvent.ACTION_UP:
				clearFocus();
				
				if (listener != null)
				{
					int color = getColor();
					listener.colorChanged(toneLock(color));
				}
				
				inCenter = false;
				touchArea = NONE;
				break;
		}
		return true;
	}
}
