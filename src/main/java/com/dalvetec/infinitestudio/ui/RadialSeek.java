/*
 * Implements a circular seek control that draws its progress as an arc and sets its value by
 * dragging. onTouchEvent picks a pull mode once a drag passes a distance threshold: sweep,
 * horizontal, vertical, or a free drag handed to an OnOutListener. The chosen mode then maps later
 * moves onto progress, measured from the progress the touch started with. Click and long-click
 * listeners are kept in fields rather than passed to View. A click either toggles the active state
 * or opens a numeric edit dialog. draw creates its paints lazily through init once the view has a
 * size. setScaleValue animates the drawn radius.
 */
package com.dalvetec.infinitestudio.ui;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;

public class RadialSeek extends CustomSeekBar implements GestureDetector.OnGestureListener {

    /**
     * Pull modes stored in pullCase. A value of 0 (VERTICAL) is also what pullCase is reset to
     * after a gesture ends.
     */
    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;
    private static final int SWEEP = 2;
    private static final int FREE = 3;

    private int w, h;
    private int downX, downY;
    /**
     * True once a drag has passed MIN_DISTANCE and a pull mode has been chosen; cleared on up or
     * cancel.
     */
    private boolean out;
    private Paint arrowPaint, paint, textPaint, backPaint, trackPaint, fadePaint,
            fadePaint2, notActivePaint;
    private PathTracer arrow;
    /**
     * Stays true only while the gesture has not become a pull. Only then does an up count as a
     * click.
     */
    private boolean click;
    /**
     * The progress when the touch went down. Vertical, horizontal and sweep-exit updates are all
     * computed from this value, not from the current progress.
     */
    private int startProgress;

    private final float MIN_SCALE = 0.8f;
    /**
     * Forty density-independent pixels converted to pixels, compared against drag distances scaled
     * by getMax()/100.
     */
    private final float MIN_DISTANCE =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    private final static float MAX_DISTANCE = 500f;

    /**
     * When true, progress that leaves [0, max] wraps around instead of being clamped.
     */
    private boolean mod = false;

    private Interpolator interp = new AccelInterpolator(0.6f);

    private int pullCase = 0;

    /**
     * Set by the gesture detector's long press, and used to stop the following up from also firing
     * a click.
     */
    private boolean longPressed = false;

    //Toggle mode variables
    private boolean active = true;
    private boolean toggable = false;
    private boolean verticalable = true;
    private boolean horizontalable = true;
    private boolean sweepable = false;
    private float downAngle;
    private float prevAngle;
    private float sweepAngle;
    private float sweepRange;
    private float sweepRadius;
    private float winding;
    /**
     * The last touch position seen by the manual handling. The thumb getters read it.
     */
    public int previousX, previousY;
    private int minValue = 0;
    private OnOutListener outListener;

    private GestureDetectorCompat mDetector;

    /**
     * These hold the listeners set through the overridden setters. onTouchEvent and onLongPress
     * call them directly; they are not registered with View.
     */
    private View.OnClickListener clickListener;
    private SeekBar.OnSeekBarChangeListener listener;
    private View.OnLongClickListener longClickListener;

    int trackColor = Color.GRAY;

    public RadialSeek(Context context) {
        super(context);
        setupListeners();
    }

    public RadialSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    private void setupListeners() {
        // A click toggles the active state if toggable, otherwise opens the edit dialog
        // Open alert dialog wich edit's progress on long click
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These calls reach the overridden setters, so this listener becomes clickListener
                // and runs from ACTION_UP in onTouchEvent.
                if (toggable) {
                    active = !active;
                } else {
                    launchEditDialog();
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                launchEditDialog();
                return true;
            }
        });

        // The content description is checked here, after the superclass constructor has applied
        // any XML attributes.
        if (getContentDescription() != null) {
            ToolTips.setup(RadialSeek.this);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        w = getWidth();
        h = getHeight();

        // The paints are built on the first draw that has a non-zero size. Until then, the draw
        // retries every 50 ms, because init sizes the arrow from w.
        if (paint == null) {
            if (w <= 0 || h <= 0) {
                postInvalidateDelayed(50);
                return;
            }
            init();
        }

        // percentage
        float p = (float) getProgress() / (float) getMax();

        //square arcs
        int min = Math.min(w, h);
        // w and h are forced to the smaller side, so the circle stays round and centred in the
        // top-left square of the view.
        w = min;
        h = min;

        int padding = getPaddingLeft();

        // For example, w 200, padding 20 and scaleValue 0.8 give (100 - 10) * 0.8 = 72.
        float radius = ((w / 2) - (padding / 2)) * scaleValue;

        RectF oval = new RectF(w / 2 - radius, h / 2 - radius,
                w / 2 + radius, h / 2 + radius);

        canvas.drawOval(oval, backPaint);
        canvas.drawOval(oval, fadePaint2);
        // The arc runs from 90 + 180p to 90 - 180p degrees, so it grows evenly from the bottom of
        // the circle. At p 0.25 it spans 135 to 45; at p 1 it is a full ring.
        canvas.drawArc(oval, 90 + p * 180f, -p * 360f, false, fadePaint);

        if (drawText) {
            if (active) {
                textPaint.setAlpha(255);
            } else {
                textPaint.setAlpha(50);
            }

            textPaint.setTextSize((min * 0.25f) * scaleValue);
            // Subtracting half of (descent + ascent) moves the baseline so the digits sit
            // vertically centred.
            canvas.drawText("" + getProgress(), w / 2, (h / 2)
                    - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        }

    }


    @Override
    protected void init() {
        final Resources res = getResources();
        final float strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1,
                res.getDisplayMetrics());
        final float strokeWidth2 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2,
                res.getDisplayMetrics());

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(trackColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(TypefaceManager.getTypeface(getContext(),
                "roboto.ttf"));

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(Color.rgb(20, 20, 20));
        float arrowSize = w / 18;
        arrow = new PathTracer();
        arrow.moveTo(-arrowSize, -arrowSize / 2f);
        arrow.lineTo(0, arrowSize / 2f);
        arrow.lineTo(arrowSize, -arrowSize / 2f);
        arrow.close();

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(Color.GRAY);
        backPaint.setAlpha(0);

        notActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        notActivePaint.setStyle(Paint.Style.STROKE);
        notActivePaint.setStrokeWidth(strokeWidth2);
        notActivePaint.setColor(Color.GRAY);

        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint.setStyle(Paint.Style.STROKE);
        fadePaint.setStrokeWidth(strokeWidth2);
        fadePaint.setColor(trackColor);

        // This copies fadePaint's stroke settings and colour at low alpha. setTrackColor updates
        // only fadePaint, so this faint full ring keeps the colour it had at init.
        fadePaint2 = new Paint(fadePaint);
        fadePaint2.setAlpha(40);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.rgb(20, 20, 20));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth2);
        paint.setColor(Color.GRAY);
        paint.setShadowLayer(2f, 0, 0, Color.GRAY);

    }

    public void setToggable(boolean able) {
        this.toggable = able;
    }

    public void setHorizontalable(boolean able) {
        this.horizontalable = able;
    }

    public void setVerticalable(boolean able) {
        this.verticalable = able;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector is created on first touch. It delivers onLongPress; the other gesture
        // callbacks here return false.
        if (mDetector == null) {
            mDetector = new GestureDetectorCompat(getContext(), this);
            mDetector.setIsLongpressEnabled(true);
        }

        boolean r = mDetector.onTouchEvent(event);
        // If the detector reports the event as handled, none of the manual tracking below runs for
        // it.
        if (r) return true;

        int currX = (int) event.getX();
        int currY = (int) event.getY();

        previousX = currX;
        previousY = currY;

        int[] loc = new int[2];
        this.getLocationInWindow(loc);
        int globalX = (int) (event.getX() + loc[0]);
        int globalY = (int) (event.getY() + loc[1]);

        // The line runs from the stored down point to the current point, so on ACTION_DOWN it
        // still uses the previous gesture's down point. It is used only in ACTION_MOVE.
        Line trace = new Line(downX, downY, currX, currY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                click = true;

                downX = currX;
                downY = currY;

                // This is the baseline for every pull mode's progress computation during this
                // gesture.
                startProgress = getProgress();

                break;
            case MotionEvent.ACTION_MOVE:

                int dy = downY - currY;
                int dx = currX - downX;

                //Horizontal and vertical drag distances scaled to the progress range
                int distance2 = (int) Math.abs(((currX - downX) * getMax() / 100f));
                // Both distances scale with getMax(). For example, with max 200, a 30 px
                // horizontal drag counts as 60 and is compared with MIN_DISTANCE.
                int distance = (int) Math.abs((dy * getMax() / 100f));

                //Check if change in pull mode should be made
                if (!out && (distance2 > MIN_DISTANCE ||
                        distance > MIN_DISTANCE)) {

                    // A mode is chosen only once per gesture, in this priority: sweep, then
                    // horizontal, then vertical, then free. Free is chosen only when an
                    // OnOutListener is set.
                    downAngle = (float) Math.toDegrees(trace.getAngle());
                    click = false;

                    if (sweepable) {

                        pullCase = SWEEP;
                        out = true;

                    } else if (horizontalable && distance2 > MIN_DISTANCE) {

                        pullCase = HORIZONTAL;
                        out = true;

                        // The down point moves to the current point, so horizontal and vertical
                        // changes count from where the threshold was crossed. Sweep keeps the
                        // original down point.
                        downX = currX;
                        downY = currY;

                    } else if (verticalable && distance > MIN_DISTANCE) {

                        pullCase = VERTICAL;
                        downX = currX;
                        downY = currY;
                        out = true;

                    } else if (outListener != null) {

                        pullCase = FREE;
                        out = true;
                        outListener.onOutStarted(globalX, globalY);

                    }

                    // onStartTrackingTouch is sent only for seek modes and only while active. The
                    // matching stop is sent on up, on cancel, or when sweep turns into free.
                    if (active && pullCase != FREE) {
                        if (listener != null)
                            listener.onStartTrackingTouch(RadialSeek.this);
                    }
                }

                //Track changes if in pull mode
                if (active && out) {
                    // Nothing changes while inactive, even if a pull mode was chosen.
                    int change = 0;
                    if (pullCase == FREE) {

                        outListener.onOutMove(globalX, globalY);

                    } else {
                        dy = downY - currY;
                        dx = currX - downX;

                        int progress = startProgress;
                        if (pullCase == SWEEP) {
                            // Dragging farther than sweepRadius from the down point switches to
                            // free. In that call progress is still startProgress, so the value is
                            // set back to where the touch began.
                            if (outListener != null && trace.getLength() > sweepRadius) {

                                if (listener != null) {
                                    listener.onStopTrackingTouch(RadialSeek.this);
                                }
                                outListener.onOutStarted(globalX, globalY);
                                pullCase = FREE;

                            } else {

                                int middle = getMax() / 2;
                                float currAngle = (float) Math.toDegrees(trace.getAngle());
                                float difAngle = getDifferenceAngle(sweepAngle, currAngle);
                                if (difAngle > 180f) {
                                    difAngle = 360f - difAngle;
                                }
                                // middle is half the range, offset by the angle turned from
                                // sweepAngle. With max 100 and sweepRange 1, +45° gives 50 +
                                // 45*100/180 = 75, and -90° gives 0.
                                progress = (int) (middle + difAngle * getMax() / (sweepRange * 180f));
                            }
                        }
                        if (pullCase == VERTICAL) {
                            // Each 5 px of drag changes progress by 1, using integer division. For
                            // example, a 53 px upward drag adds 10.
                            change = dy / 5;
                            progress += change;
                        }
                        if (pullCase == HORIZONTAL) {
                            change = dx / 5;
                            progress += change;
                        }

                        // Without mod, progress is clamped to [0, max]. With mod and max 100, 130
                        // becomes 30 and -20 becomes 80.
                        if (progress < 0) {
                            if (mod) {
                                progress = ((progress % getMax()) + getMax()) % getMax();
                            } else {
                                progress = 0;
                            }
                        }
                        if (progress > getMax()) {
                            if (mod) {
                                progress = Math.abs(progress) % getMax();
                            } else {
                                progress = getMax();
                            }
                        }

                        // The listener is told fromUser is true on every move, even when the value
                        // did not change.
                        setProgress(progress);
                        if (listener != null)
                            this.listener.onProgressChanged(this, progress, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);

                // In free mode, the drag ends through the OnOutListener rather than the seek
                // listener.
                if (pullCase == FREE) {
                    outListener.onOutEnded();
                } else if (active) {
                    if (listener != null)
                        this.listener.onStopTrackingTouch(RadialSeek.this);
                }

                if (click == true) {
                    // A click fires only if the drag never became a pull and no long press
                    // occurred. The click listener is invoked here, not by View.
                    if (clickListener != null && !longPressed) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        clickListener.onClick(this);
                    }
                }

                longPressed = false;

                out = false;
                // The mode goes back to VERTICAL (0) and out is cleared, so the next gesture
                // chooses its mode afresh.
                pullCase = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);

                // Tracking is stopped only if a pull had started. click is cleared so a cancelled
                // touch never clicks.
                if (out) {
                    if (pullCase == FREE) {
                        outListener.onOutEnded();
                    } else if (active) {
                        if (listener != null)
                            this.listener.onStopTrackingTouch(RadialSeek.this);
                    }
                }

                click = false;
                longPressed = false;
                out = false;
                pullCase = 0;
                break;
        }

        invalidate();
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is only stored, so View's own click handling never sees it. onTouchEvent calls
     * it on ACTION_UP.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void launchEditDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        final EditText input = new EditText(getContext());
        // The field starts with the current progress selected. The key listener accepts digits
        // only, so negative or fractional input cannot be typed.
        input.setText("" + String.format("%d", getProgress()));
        input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        input.selectAll();
        alert.setView(input);
        alert.setMessage("Input a number between 0 and " + getMax() + ":");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String value = input.getText().toString().trim();

                try {

                    // The text is parsed as a float and truncated to int. An empty or unparsable
                    // entry throws, is ignored, and leaves the progress unchanged.
                    float f = Float.valueOf(value);
                    setProgress((int) f);

                    if (listener != null) {
                        // The dialog reports the change and then a stop, just as a finished drag
                        // does.
                        listener
                                .onProgressChanged(RadialSeek.this, getProgress(), true);
                        listener.onStopTrackingTouch(RadialSeek.this);
                    }

                } catch (Exception e) {

                }

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setCancelable(true);

        alert.show();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Recorded even when inactive, so the following up is not treated as a click.
        longPressed = true;
        if (active) {
            if (longClickListener != null) {
                longClickListener.onLongClick(this);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    public void setMod(boolean mod) {
        this.mod = mod;
    }

    public void setMinValue(int value) {
        this.minValue = value;
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }

    public void setColorFilter(int filter) {
        Drawable background = getBackground();
        if (background != null) background.setColorFilter(filter, PorterDuff.Mode.SRC_IN);
    }

    public void setSweepable(boolean able, float sweepAngle, float sweepRange, float sweepRadius) {
        this.sweepable = able;
        this.sweepAngle = sweepAngle;
        this.sweepRange = sweepRange;
        this.sweepRadius = sweepRadius;
    }

    public void setOnOutListener(OnOutListener listener) {
        this.outListener = listener;
    }

    /**
     * Returns y - x wrapped into [-180, 180]. For example, x 350 and y 10 give -340, which wraps
     * to 20.
     */
    private static float getDifferenceAngle(double x, double y) {

        double difference = y - x;
        while (difference < -180) difference += 360;
        while (difference > 180) difference -= 360;

        return (float) difference;
    }

    public void setTrackColor(int color) {
        this.trackColor = color;
        // The paints exist only after init. Before that, trackColor alone carries the colour into
        // init.
        if (fadePaint != null)
            fadePaint.setColor(color);
        if (textPaint != null)
            textPaint.setColor(color);
    }

    @Override
    public int getThumbX() {
        float thumb = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                Main.res.getDisplayMetrics());
        // Returns the last touch X unchanged.
        return previousX;
    }

    @Override
    public int getThumbY() {
        float thumb = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                Main.res.getDisplayMetrics());
        // Returns the last touch Y raised by half of 28 dp.
        return previousY - (int) (thumb / 2f);
    }


    public void setStartProgress(int startProgress){
        // super.setProgress is used here so that any override of setProgress in this class chain
        // is bypassed while the drag baseline is set.
        super.setProgress(startProgress);
        this.startProgress = startProgress;
    }

    /**
     * The radius multiplier used by draw. It starts at MIN_SCALE and is changed only by the
     * animator.
     */
    float scaleValue = MIN_SCALE;

    private ValueAnimator animator;

    public void setScaleValue(float scale){
        // Any running animation is cancelled, so the new one starts from the current on-screen
        // scale.
        if(animator != null) animator.cancel();
        float size = Math.min(getWidth(), getHeight());
        // This scale is the top of the animated range. For example, with size 200 and padding 20,
        // 200/190 ≈ 1.053.
        float real = size / (size - getPaddingLeft() * 0.5f);

        // A scale of 0 maps to MIN_SCALE and 1 maps to real, so 0.5 with the numbers above gives
        // 0.8 + 0.253*0.5 ≈ 0.926.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), scaleValue, MIN_SCALE + ((real - MIN_SCALE) * scale));
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scaleValue = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The field is cleared once the animation finishes, so setScaleValue then has
                // nothing to cancel.
                RadialSeek.this.animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private boolean drawText = true;

    public void setDrawText(boolean draw){
        drawText = draw;
    }


    public interface OnOutListener {
        void onOutStarted(float x, float y);
        void onOutMove(float x, float y);
        void onOutEnded();
    }
}
