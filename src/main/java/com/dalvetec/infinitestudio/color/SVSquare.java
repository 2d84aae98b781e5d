/*
 * Provides a saturation-value square with a hue strip beneath it, both drawn over a background
 * drawable sized to the largest centred square. The square is a horizontal white-to-hue gradient
 * overlaid by a vertical transparent-to-black one: saturation grows to the right and value grows
 * upward. Touch handling writes straight into the inherited hsv array. Every single-pointer event
 * that the gesture detector does not take ends with updatePaints and invalidate, and onDraw then
 * places the knob from hsv through getXY. The first sized draw records the knob position as a
 * fixed reference, drawn with faint lines.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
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

public class SVSquare extends ColorPickerView
{
	private static final int CENTER = 0;
	private static final int HUE = 1;
	private static final int NONE = -1;

	private Paint softStrokePaint;
	private Paint strokePaint;

	private Paint mPaint;
	private Paint mColorPaint;
	private Paint mBrightPaint;
	private Paint mMarkerPaint;
	private Paint prevPaint;
	
	private boolean drawSquare;
	private boolean drawSplitAnalogous;
	private boolean drawTriadic;
	private boolean drawSplitComplimentary;
	private boolean drawComplimentary = true;
	private int touchArea = NONE;
	/**
	 * Knob position at the first sized draw; the faint crosshair stays there while the solid one
	 * follows the knob.
	 */
	private float startX;
	private float startY;
	private float x;
	private float y;

	RectF rect = new RectF();
	private Drawable wheel;
	private boolean inCenter;

	public SVSquare(Context context)
	{
		super(context);
	}

	public SVSquare(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void init()
	{
		wheel = getResources().getDrawable(R.drawable.color_wheel_square);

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

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(1);
		
		softStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		softStrokePaint.setColor(Color.BLACK);
		softStrokePaint.setStyle(Paint.Style.STROKE);
		softStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		softStrokePaint.setStrokeWidth(1);
		softStrokePaint.setAlpha(60);


		setFocusable(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{	
		w = getWidth();
		h = getHeight();

		int r = Math.min(w/2, h/2);
		// The square is inset by 13/280 of the drawable on the left, top and right, with its
		// bottom at 232/280: for w = h = 280, r = 140 it is (13, 13, 267, 232), leaving the band
		// below for the hue strip.
		rect.set(w / 2 - r + (int)(13.0f * r * 2 / 280.0f), h / 2
				- r + (int)(13.0f * r * 2 / 280.0f), w / 2 + r - (int)(13.0f * r * 2 / 280.0f),
				h / 2 - r +  (int)(232.0f * r * 2 / 280.0f));

		Point p = getXY();
		float x = p.x;
		float y = p.y;
		
		if(!set)
		{
			// With no size yet, nothing is drawn and drawing is retried after 100 ms.
			if(w<=0||h<=0)
			{
				postInvalidateDelayed(100);
				return;
			}
			
			set = true;
			
			startX = x;
			startY = y;
			
			updatePaints();
		}


		wheel.setBounds(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
		wheel.draw(canvas);

		canvas.drawRect(rect, mColorPaint);
		canvas.drawRect(rect, mBrightPaint);

		// Lines through the starting position and through the current position
		canvas.drawLine(rect.left, startY, rect.right, startY, softStrokePaint);
		canvas.drawLine(startX, rect.top, startX, rect.bottom, softStrokePaint);
		canvas.drawLine(rect.left, y, rect.right, y, strokePaint);
		canvas.drawLine(p.x, rect.top, p.x, rect.bottom, strokePaint);

		// The knob takes the current color that updatePaints stored in mPaint.
		control.setColor(mPaint.getColor());

		canvas.save();
		canvas.translate(p.x, p.y);
		control.draw(canvas);
		canvas.restore();
		// The previous-color ring is drawn inside the knob, inset by 1.5 stroke widths.
		canvas.drawCircle(p.x, p.y, knobSize - prevPaint.getStrokeWidth() * 1.5f, prevPaint);
		
		// The hue knob runs right to left: hue 0 at rect.right, 180 at the middle (x = 140 in the
		// example above), 360 at rect.left.
		x = rect.right - rect.width() * (hsv[0] / 360) ;
		// Vertical position of the hue strip at 259/280, measured from the top of the square, not
		// from its centre.
		y = h / 2 - r + r * 2 * 259.0f / 280.0f;

		control.setColor(0xFFFFFFFF);
		canvas.save();
		canvas.translate(x, y);
		hueControl.draw(canvas);
		canvas.restore();
	}

	/**
	 * Maps saturation to x and inverted value to y inside rect, clamped to its edges; with rect
	 * (13, 13, 267, 232), saturation 0.5 and value 0.25 give (140, 177.25).
	 */
	private Point getXY()
	{
		Point p = new Point(rect.left + rect.width() * (hsv[1]),
				rect.top + rect.height() * (1.0f - hsv[2]));

		if (p.x < rect.left) p.x = rect.left;
		if (p.y < rect.top) p.y = rect.top;
		if (p.x > rect.left + rect.width()) p.x = rect.left + rect.width();
		if (p.y > rect.top + rect.height()) p.y = rect.top + rect.height();

		return p;
	}

	@Override
	public void updatePaints()
	{
		int hue = Color.HSVToColor(new float[] { hsv[0], 1, 1 });

		// A vertical overlay from transparent at the top to opaque black at the bottom darkens the
		// hue layer toward value 0.
		LinearGradient gradient2 = new LinearGradient(rect.left, rect.top, rect.left,
				rect.bottom, new int[]
				{ 0x00000000, 0xFF000000 }, new float[]
				{ 0.0f, 1.0f }, Shader.TileMode.CLAMP);
		mBrightPaint.setShader(gradient2);

		// The horizontal layer starts at pure hue on the right and fades to white on the left.
		LinearGradient gradient = new LinearGradient(rect.right, rect.top, rect.left,
				rect.top, hue, 0xFFFFFFFF, Shader.TileMode.CLAMP);
		mColorPaint.setShader(gradient);

		mPaint.setColor(getColor());
		
		prevPaint.setColor(prevColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mDetector == null) mDetector = new GestureDetectorCompat(getContext(), this);

		if (mDetector.onTouchEvent(event)) return true;
		
		// As in the wheel picker, a second pointer going down with twoDownListener set undoes the
		// drag from downHSV and reports the average position of the pointers.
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

		// x is kept within the square's width, but y only between its top and the view bottom, so
		// y may pass rect.bottom into the hue strip.
		if (x < rect.left) x = rect.left;
		if (y < rect.top) y = rect.top;
		if (x > rect.right) x = rect.right;
		if (y > getHeight()) y = getHeight();
		
		this.x = x;
		this.y = y;

		Line l = new Line(w/2, h/2, x, y);
		float dist = l.getLength();
		float angle = (float)Math.toDegrees(l.getAngle());
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// A down below the square starts a hue drag; anywhere else starts a square drag.
				if(y>rect.bottom)
				{
					touchArea = HUE;
				}
				else
				{
					touchArea = CENTER;
				}
				
				requestFocus();
				
				downX = x;
				downY = y;
				moving = false;
				
				downHSV[0] = hsv[0];
				downHSV[1] = hsv[1];
				downHSV[2] = hsv[2];
			}
			// Falls through from ACTION_DOWN, so the first touch already sets the color.
			case MotionEvent.ACTION_MOVE:
			{
				if(!moving)
					moving = UsefulMethods.dist(downX,downY,x,y)>10;
				
				if(touchArea == CENTER)
				{
					// Inverse of getXY: y = 177.25 gives (177.25 - 13)/219 = 0.75, flipped to
					// value 0.25; a y inside the hue strip clamps to value 0.
					hsv[1] = (x - rect.left) / rect.width();

					if (hsv[1] < 0) hsv[1] = 0;
					if (hsv[1] > 1) hsv[1] = 1;

					hsv[2] = (y - rect.top) / rect.height();

					if (hsv[2] < 0) hsv[2] = 0;
					if (hsv[2] > 1) hsv[2] = 1;

					hsv[2] = 1.0f - hsv[2];

					setGamma(getColor());
					invalidate();
				}
				else if(touchArea == HUE)
				{
					// x = 140 in the example rect gives 360*(1 - 0.5) = 180, the inverse of the
					// hue knob placement.
					hsv[0] = 360.0f * (1.0f - (x - rect.left) / rect.width());
					
					if(hsv[0]<0) hsv[0] = 0;
					if(hsv[0]>360) hsv[0] = 360;
					
					invalidate();
				}
				if (listener != null)
				{
					int color = getColor();
					listener.colorChanging(toneLock(color));
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				clearFocus();

				inCenter = false;
				touchArea = NONE;

				// The final color is reported on release; moves report through colorChanging.
				if (listener != null)
				{
					int color = getColor();
					listener.colorChanged(toneLock(color));
				}

				break;
		}
		// Rebuilds the gradients for a new hue, and the knob color, before the redraw.
		updatePaints();
		invalidate();
		return true;
	}
}
