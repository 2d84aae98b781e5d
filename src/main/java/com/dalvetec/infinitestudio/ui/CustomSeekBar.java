/*
 * Replaces SeekBar's drawing and touch handling with its own: draw lays out a track, a highlight
 * segment, a ripple and a knob, horizontal when the view is wider than tall and otherwise
 * vertical, filling from the bottom. onTouchEvent relies on the width, height and knob centre that
 * draw stores: a drag starting near the knob sets progress from the finger, while a tap without a
 * drag steps progress one unit toward it. Changes go to the listener kept by
 * setOnSeekBarChangeListener, which onTouchEvent calls directly.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;

public class CustomSeekBar extends SeekBar {
	
	/**
	 * Static, so all instances share the pixel value from the latest init's 5dp conversion.
	 */
	private static float MIN_DISTANCE = 5;
	private Paint track;
	private Paint highlight;
	private Paint thumb;
	protected KnobDrawable knob;
	protected RippleDrawable ripple;
	protected int w;
	protected int h;
	private boolean mid = false;
	/**
	 * Overwritten in init by the theme's active color, since field initializers run before the
	 * constructor body.
	 */
	private int color_2 = getResources().getColor(R.color.highlight);
	public OnSeekBarChangeListener listener;
	protected float knobX;
	protected float knobY;
	private int downX;
	private int downY;
	private boolean move;
	private boolean onKnob;
	private int knobSize = (int) getResources().getDimension(R.dimen.slider_knob_size);
	protected int strokeSize = (int) getResources().getDimension(R.dimen.stroke_size);
	
	public CustomSeekBar(Context context) {
		super(context);
		// Created before init because its focus listener and draw both use them.
		knob = new KnobDrawable();
		ripple = new RippleDrawable();
		init();
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		knob = new KnobDrawable();
		ripple = new RippleDrawable();
		init();
	}

	protected void init() {
		MIN_DISTANCE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		track = new Paint(Paint.ANTI_ALIAS_FLAG);
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(strokeSize);
		track.setStrokeCap(Paint.Cap.ROUND);
		track.setColor(ThemeManager.getInactiveColor());

		highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlight.setColor(Color.GRAY);
		highlight.setStyle(Paint.Style.STROKE);
		highlight.setStrokeWidth(strokeSize);
		highlight.setStrokeCap(Paint.Cap.ROUND);

		thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumb.set(highlight);
		thumb.setStyle(Paint.Style.FILL);
		
		color_2 = ThemeManager.getActiveColor();

		// Keyboard focus shows the same pressed ripple and knob as a touch, centred on the knob.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ripple.setHotSpot(knob.getBounds().centerX(), knob.getBounds().centerY());
					ripple.setState(new int[] { android.R.attr.state_pressed });
					knob.setState(new int[] { android.R.attr.state_pressed });
				}else{
					ripple.setState(new int[] { });
					knob.setState(new int[] { });
				}
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		w = this.getWidth();
		h = this.getHeight();
		int width = this.getWidth();
		int height = this.getHeight();

		int centerX = width / 2;
		int centerY = height / 2;

		int startX, endX, startY, endY;
		// Each end keeps a margin of one knobSize; with width 400 and knobSize 20 the track spans
		// 20 to 380.
		startX = knobSize;
		endX = width-knobSize;
		startY = knobSize;
		endY = height-knobSize;
		float percent = (float) getProgress() / (float) getMax();
		float thumbAlpha = 1f;
		// The thumb paint turns transparent at the resting spot: 0, or the middle when pivoting on
		// the centre.
		if (mid) {
			thumbAlpha = (percent == 0.5f) ? 0f : 1f;
		} else {
			thumbAlpha = (percent == 0f) ? 0f : 1f;
		}
		
		highlight.setColor(color_2);
		thumb.setColor(getThumbColor());

		float kb = knobSize * 0.5f;
		// Square views take the vertical branch.
		if (width > height) {
			thumb.setAlpha((int) (255*thumbAlpha));
			// Progress 50 of 100 with the numbers above gives knobX = 20 + 360 * 0.5 = 200.
			knobX = startX + (((endX - startX) * percent));
			knobY = centerY;
			// The track splits around a gap of half a knob each side, and a piece is skipped when
			// the knob lies inside that gap of its end.
			if(knobX-kb > startX)
				canvas.drawLine(startX, centerY, knobX-kb, centerY, track);
			if(knobX+kb < endX)
				canvas.drawLine(knobX+kb, centerY, endX, centerY, track);
			// With a middle pivot the highlight runs between the centre and the knob edge instead
			// of from the start.
			if (mid) {
				if (percent < 0.5f && knobX+kb < centerX)
					canvas.drawLine(knobX+kb, centerY, centerX, centerY, highlight);
				else if(percent > 0)
					if(knobX-kb > centerX)
						canvas.drawLine(centerX, centerY, knobX-kb, centerY, highlight);
			} else {
				if(knobX-kb > startX)
					canvas.drawLine(startX, centerY, knobX-kb, centerY, highlight);
			}
		} else {
			thumb.setAlpha((int) (255*thumbAlpha));
			knobX = centerX;
			// endY is the bottom, so percent 0 puts the knob at the bottom and 1 at the top.
			knobY = endY + (((startY - endY) * percent));
			if(knobY-kb > startY)
				canvas.drawLine(centerX, startY, centerX, knobY-kb, track);
			if(knobY+kb < endY)
				canvas.drawLine(centerX, knobY+kb, centerX, endY, track);
			if (mid) {
				if (percent < 0.5f && knobY+kb < centerY)
					canvas.drawLine(centerX, knobY+kb, centerX, centerY, highlight);
				else if(percent > 0)
					if(knobY-kb > centerY)
						canvas.drawLine(centerX, centerY, centerX, knobY-kb, highlight);
			} else {
				if(knobY+kb < endY)
					canvas.drawLine(centerX, endY, centerX, knobY+kb, highlight);
			}
		}

		// Read before drawing so that, while the ripple still animates, another frame is requested
		// after this one.
		boolean redraw = ripple.needsRedraw();
		// Ripple and knob share a square twice knobSize wide around the knob centre.
		ripple.setBounds((int) (knobX - (knobSize)), (int) (knobY - (knobSize)), (int) (knobX + (knobSize)),
				(int) (knobY + (knobSize)));
		ripple.draw(canvas);
		
		knob.setBounds((int) (knobX - (knobSize)), (int) (knobY - (knobSize)), (int) (knobX + (knobSize)),
				(int) (knobY + (knobSize)));
		knob.draw(canvas);
		if(redraw) postInvalidate();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		w = this.getWidth();
		h = this.getHeight();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int i = (int) event.getX();
		int j = (int) event.getY();

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:
			move = false;
			if (listener != null) listener.onStartTrackingTouch(this);
			downX = i;
			downY = j;
			// A press counts as on the knob within 1.4 touch sizes of its centre on both axes;
			// presses elsewhere can still cause a tap step on release.
			float touch_size = GuideLines.TOUCH_SIZE * 1.4f;
			onKnob = Math.abs(knobX - downX) < touch_size && Math.abs(knobY - downY) < touch_size;
			if(onKnob) {
				this.setPressed(true);
				ripple.setHotSpot(downX, downY);
				ripple.setState(new int[] { android.R.attr.state_pressed });
				knob.setState(new int[] { android.R.attr.state_pressed });
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// && binds tighter than ||, so only motion past MIN_DISTANCE along the long axis
			// starts a drag, and a square view never starts one; the parent is then kept from
			// intercepting, so a scrolling container cannot take the gesture.
			if (w > h && Math.abs(i - downX) > MIN_DISTANCE || h > w && Math.abs(j - downY) > MIN_DISTANCE) {
				move = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Maps the finger onto the inner track: w = 400, knobSize 20 and x = 200 give set =
			// 180 / 360 = 0.5, clamped to 0 to 1 and scaled by getMax().
			if(move && onKnob) {
				i -= knobSize;
				int width = w - (knobSize * 2);
				int height = h - (knobSize * 2);
				float set = (float) i / (float) width;
				// vertical bars run from the bottom up
				if (h > w)
					set = (float) ((h - knobSize) - j) / (float) height;
				if (set < 0)
					set = 0.0f;
				if (set > 1)
					set = 1.0f;
				setProgress((int) (set * getMax()));
				if(listener != null) listener.onProgressChanged(this, getProgress(), true);
			}
			break;

		// Clears the pressed look and releases the parent without changing progress.
		case MotionEvent.ACTION_CANCEL:
			this.setPressed(false);
			getParent().requestDisallowInterceptTouchEvent(false);
			move = false;
			ripple.setState(new int[] { });
			knob.setState(new int[] { });
			if (listener != null) listener.onStopTrackingTouch(this);
			break;

		case MotionEvent.ACTION_UP:
			this.setPressed(false);
			getParent().requestDisallowInterceptTouchEvent(false);
			ripple.setState(new int[] { });
			knob.setState(new int[] { });
			// The finger only picks a direction, and progress moves one unit (inc = 1 / max)
			// toward it; a tap exactly at the current percent leaves it alone.
			if(!move) {
				float percent = (float) getProgress() / (float) getMax();
				float inc = (1.0f / getMax());
				i -= knobSize;
				int width = w - (knobSize * 2);
				int height = h - (knobSize * 2);
				float set = (float) i / (float) width;
				// vertical bars run from the bottom up
				if (h > w)
					set = (float) ((h - knobSize) - j) / (float) height;
				// The upward step is 1.1 units so the truncating cast still reaches the next
				// value: max 100 at 40 gives 0.411, which becomes 41.
				if (set < percent)
					set = percent - inc;
				else if (set > percent)
					set = percent + inc * 1.1f;
				if (set < 0)
					set = 0.0f;
				if (set > 1)
					set = 1.0f;
				setProgress((int) (set * getMax()));
				if(listener != null) listener.onProgressChanged(this, getProgress(), true);
			}
			
			if (listener != null) listener.onStopTrackingTouch(this);
			break;
		}
		// Every event redraws and is consumed, so SeekBar's own touch handling never runs.
		invalidate();
		return true;
	}
	
	/**
	 * Kept here too because onTouchEvent never calls SeekBar's handler and reports changes itself.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		super.setOnSeekBarChangeListener(listener);
		this.listener = listener;
	}

	/**
	 * postInvalidate lets this be called from any thread.
	 */
	public void setMiddlePivot(boolean middle_pivot) {
		this.mid = middle_pivot;
		postInvalidate();
	}

	public boolean isMiddlePivot() {
		return mid;
	}

	public int getThumbX() {
		// Margin is half of 28dp plus the stroke size, with w and h from the last draw or window
		// focus change.
		int buffer = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics())/2f) + strokeSize;
		int startX = buffer;
		int endX = w - startX;

		float percent = (float) getProgress() / (float) getMax();

		if (w > h)
			return (int) (startX + ((endX - startX) * percent));
		else
			return (int) (w / 2);
	}
	
	
	public int getThumbY() {
		int buffer = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics())/2f) + strokeSize;
		int startY = buffer;
		int endY = h - startY;

		float percent = (float) getProgress() / (float) getMax();

		// Horizontal bars report the vertical middle; vertical bars map percent upward from the
		// bottom margin.
		if (w > h)
			return (int) (h/2);
		else
			return (int) (endY + ((startY - endY) * percent));
	}
	
	/**
	 * One shader serves both track and highlight, replacing their RGB while their color alpha
	 * still applies.
	 */
	public void setShader(Shader shader) {
		track.setShader(shader);
		highlight.setShader(shader);
	}
	
	/**
	 * Returns the active theme color that init set, which draw applies to the thumb paint.
	 */
	public int getThumbColor() {
		return color_2;
	}
}
