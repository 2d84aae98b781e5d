package com.dalvetec.infinitestudio.ui;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Switch;

import com.dalvetec.infinitestudio.R;

/**
 * Switch that draws its own track, knob and ripple. A single progress value from 0 (off) to 1 (on)
 * drives both the knob position and the track color. A tap toggles the switch; a drag moves the
 * knob and then snaps it to the nearer end.
 */
public class RoundToggleButton extends Switch {

	// Distance over which the entire animation occurs
	private static final float MAX_DISTANCE = 200f;
	// Minimum distance the user has to move to assume this isn't a click
	private static final float MIN_DISTANCE = 20f;
	private int downX;
	// Progress at the start of a drag
	private float startProgress;
	// Is this a click or a drag
	private boolean click;
	private int highlightColor = getResources().getColor(R.color.highlight);
	// Stroke across which the knob travels
	private Paint track;
	// Knob to represent the status
	private KnobDrawable knob = new KnobDrawable();
	// Pressed ripple
	protected RippleDrawable ripple = new RippleDrawable();
	/**
	 * Kept within 0..1: drags clamp it, and setChecked sets it to exactly 0 or 1.
	 */
	private float progress;
	// Knob dimensions, taken from resources
	private int knobSize = (int) getResources().getDimension(R.dimen.switch_knob_size);
	private int strokeSize = (int) getResources().getDimension(R.dimen.stroke_size);

	public RoundToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundToggleButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		track = new Paint(Paint.ANTI_ALIAS_FLAG);
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(strokeSize);
		track.setStrokeCap(Paint.Cap.ROUND);
		setChecked(false);
		// Add focus listener to the object
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// use the bounds of the knob
					ripple.setHotSpot(knob.getBounds().centerX(), knob.getBounds().centerY());
					ripple.setState(new int[]{android.R.attr.state_pressed});
					knob.setState(new int[]{android.R.attr.state_pressed});
				}
				else {
					ripple.setState(new int[]{});
					knob.setState(new int[]{});
				}
			}				
		});
	}
	
	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		int cy = h / 2;
		int knobRadius = (int) (knobSize * 0.5f);
		// Right end of the knob's travel
		float distance = w - knobRadius * 2 - strokeSize;
		// Knob drawing position
		float from = distance - knobRadius * 2 + strokeSize;
		float to = distance;
		// Example: w=200, knobRadius=20, strokeSize=4 gives distance=156, from=120 and to=156, so
		// progress 0.5 puts knobX at 138.
		float knobX = from + (to - from) * progress;
		float knobY = cy;
		// Inactive color of the track
		int color1 = ThemeManager.getInactiveColor();
		// Colors of each value
		int r1 = Color.red(color1);
		int g1 = Color.green(color1);
		int b1 = Color.blue(color1);
		int a1 = Color.alpha(color1);
		int r2 = Color.red(highlightColor);
		int g2 = Color.green(highlightColor);
		int b2 = Color.blue(highlightColor);
		int a2 = Color.alpha(highlightColor);
		// Factor
		float f = (float) Math.pow(progress, 0.5);
		int a3 = (int) (a1 + (a2 - a1) * f);
		int r3 = (int) (r1 + (r2 - r1) * f);
		int g3 = (int) (g1 + (g2 - g1) * f);
		int b3 = (int) (b1 + (b2 - b1) * f);
		// Start to draw the track
		int color = Color.argb(a3, r3, g3, b3);
		// Track slightly thinner than the knob
		track.setColor(color);
		track.setStrokeWidth(knobSize * 0.8f);
		Path line = new Path();
		line.moveTo(from, knobY);
		line.lineTo(from + (to - from), knobY);
		canvas.drawPath(line, track);
		// Read before the ripple draws this frame; if true, another frame is posted once drawing
		// finishes.
		boolean needsRedraw = ripple.needsRedraw();
		// The ripple and the knob share one box that extends two knob radii on each side of the
		// knob center.
		ripple.setBounds((int)(knobX - knobRadius * 2), (int)(knobY - knobRadius * 2), (int)(knobX + knobRadius * 2), (int)(knobY + knobRadius * 2));
		ripple.draw(canvas);
		// Draw the knob
		knob.setBounds((int)(knobX - knobRadius * 2), (int)(knobY - knobRadius * 2), (int)(knobRadius * 2 + knobX), (int)(knobY + knobRadius * 2));
		knob.draw(canvas);
		//Trigger redraw if needed
		if(needsRedraw) {
			this.postInvalidate();
		}
	}
	@Override
	public void setBackgroundColor(int color) {
		highlightColor = color;
	}
	public void animateToggle(final boolean on) {
		// Change the progress to adapt to state
		ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1.0f);
		final float from = progress;
		final float to = on ? 1.0f : 0.0f;
		final float distance = to - from;
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator(2.0f));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				progress = from + distance * value;
				postInvalidate();
			}
		});
		anim.start();

		// Finally alter the button object state
		setChecked(on);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			click = true;
			downX = x;
			startProgress = progress;
			//Trigger press on ripple and knob
			knob.setState(new int[]{android.R.attr.state_pressed});
			setPressed(true);
			ripple.setHotSpot(downX, y);
			ripple.setState(new int[]{android.R.attr.state_pressed});
			break;
		case MotionEvent.ACTION_MOVE:
			// True drag distance of the touch event
			int offset = (x - downX);
			// Converts pixels to progress: a 200 px drag spans the whole range, and 50 px adds
			// 0.25.
			float d = (float) (offset) / MAX_DISTANCE;
			int dragDistance = (int) Math.abs(x - downX);
			// Once the finger passes 20 px, the rest of the gesture counts as a drag. click only
			// becomes true again on the next down event.
			if (click && dragDistance > MIN_DISTANCE) {
				click = false;
			}
			if (!click) {
				// Recomputed from the start value on every move instead of accumulated. Dragging
				// past an end and back therefore tracks the finger again after the clamp.
				progress = startProgress;
				progress += d;
				if (progress < 0) {
					progress = 0;
				}
				if (progress > 1) {
					progress = 1;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// On cancel the knob snaps to the nearer end, even if the gesture was still a click.
			if (progress < 0.5f) {
				animateToggle(false);
			} else {
				animateToggle(true);
			}
			//Trigger release on knob and ripple
			knob.setState(new int[]{});
			ripple.setState(new int[]{});
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// A click flips the state regardless of knob position. A drag settles at the nearer
			// end, and exactly 0.5 counts as on.
			if(click) {
				animateToggle(!isChecked());
			}
			else {
				if (progress < 0.5f) {
					animateToggle(false);
				} else {
					animateToggle(true);
				}
			}
			//Trigger release on knob and ripple
			knob.setState(new int[]{});
			ripple.setState(new int[]{});
			break;
		}
		invalidate();
		//Ensures event is consumed
		return true;
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Change the progress to adapt to state
		if (checked) {
			progress = 1;
		} else {
			progress = 0;
		}
		this.postInvalidate();
	}
}
