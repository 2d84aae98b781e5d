/*
 * Draws a looping spinner: an arc turns around the view's center once every two seconds while its
 * length pulses over a one-second cycle, and its stroke grows thicker as the arc gets shorter.
 * Each onDraw advances two millisecond counters from the wall clock and then calls invalidate,
 * which schedules the next frame.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.interpolators.BoomerangInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;

public class CircleProgress extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int total = 0;
    private int total2 = 0;
    private long prevTime;

    private Interpolator interpolator = new BoomerangInterpolator();

    private float baseWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
    private float extraWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());

    /**
     * Starts true so the first onDraw zeroes the counters; prevTime of 0 then gives that first
     * frame a delta of 0.
     */
    private boolean resetPending = true;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(baseWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.highlight));
        backPaint.setColor(Color.argb(100, 255, 255, 255));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(resetPending){
            resetPending = false;
            total = 0;
            total2 = 0;
            prevTime = 0;
        }
        long now = System.currentTimeMillis();
        if(prevTime == 0)
            prevTime = now;
        int delta = (int)(now - prevTime);
        total += delta;
        total2 += delta;
        prevTime = now;

        // Wraps each counter into its cycle: total 950 plus a 100 ms delta gives 1050 % 1000 = 50,
        // so ratio is 0.05.
        total = total % 1000;
        float ratio = total / 1000f;
        total2 = total2 % 2000;
        float ratio2 = total2 / 2000f;

        float factor = interpolator.interpolate(1f, ratio, 1f);
        float last = 0.8f;
        // Sweep is factor scaled by 0.8; the extra 1 degree added below keeps a dot visible when
        // factor is 0.
        float arc = factor * last;

        int width = getWidth();
        int height = getHeight();

        float m = Math.min(width, height) / 2;
        float b1 = baseWidth;
        float b = extraWidth;

        float centerX = width / 2.0f;
        float centerY = height / 2.0f;

        // With 4dp for both widths, arc 0 gives an 8dp stroke and arc 0.8 gives 4.8dp.
        paint.setStrokeWidth(b1 + b * (1f - arc));
        // Inset by the widest possible stroke so the arc stays inside the view.
        float radius = (int) (m - (b1 + b));
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
                ratio2 * 360f, arc * 360f + 1f, false, paint);
        // keep animating
        invalidate();
    }

    public void setColor(int color){
        paint.setColor(color);
    }
}
