/*
 * Renders a run of ink points onto a canvas as straight segments and returns the pixel rectangle
 * they touched, padded by the stroke width. The delegate's own paint is a copy of the one given,
 * set to SRC transfer, so new ink replaces destination pixels, alpha included, instead of blending
 * with them.
 */
package com.dalvetec.painter.zeroLatency;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;

import java.util.List;

public class BasicInkDelegate implements InkDelegate {

    private Paint mInkPaint = new Paint();
    private boolean mPressureSensitive;

    public BasicInkDelegate(Paint paint, boolean pressureSensitive) {
        setInkPaint(paint, pressureSensitive);
    }

    public void setInkPaint(Paint paint, boolean pressureSensitive) {
        mInkPaint.set(paint);
        mInkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mPressureSensitive = pressureSensitive;
    }

    /**
     * helper to modify the stroke width for a paint given the pressure <0,1> of
     * a point on the stroke
     */
    public Paint getStrokePaint(InkPoint point, Paint paint) {
        if (!mPressureSensitive) return paint;

        Paint strokePaint = new Paint(paint);
        // The width scales by 0.2 plus pressure squared. Pressure 0.5 gives 0.45, so a 10 px
        // stroke becomes 4.5 px, and full pressure gives 1.2.
        float pressureMultiplier = 0.2F + (point.mPressure * point.mPressure);
        strokePaint.setStrokeWidth(paint.getStrokeWidth() * pressureMultiplier);
        return strokePaint;
    }

    @Override
    public Rect drawInk(Canvas canvas, InkPoint lastPoint, List<InkPoint> points, boolean dotOK) {
        return drawInk(canvas, lastPoint, points, mInkPaint, dotOK);
    }

    public Rect drawInk(Canvas canvas, List<InkPoint> points, Paint paint, boolean dotOK) {
        return drawInk(canvas, null, points, paint, dotOK);
    }

    public Rect drawInk(Canvas canvas, @Nullable InkPoint lastPoint, List<InkPoint> points, Paint paint, boolean dotOK) {

        // Without a previous point the stroke starts at the first new point, so points must then
        // be non-empty.
        if (lastPoint == null)
            lastPoint = points.get(0);

        // Opaque ink is drawn segment by segment so that each segment can take its own pressure
        // width.
        if (paint.getAlpha() >= 255) {
            InkPoint last = lastPoint;
            for (InkPoint next : points) {
                canvas.drawLine(last.mX, last.mY, next.mX, next.mY, getStrokePaint(next, paint));
                last = next;
            }
        } else {
            // transparency prevents using canvas.drawLine() for multiple segments
            // so build up a path and stroke it instead
            paint.setStyle(Paint.Style.STROKE);
            // The path uses the base paint without pressure scaling. The style change above stays
            // on the caller's paint object.
            Path path = new Path();
            path.moveTo(lastPoint.mX, lastPoint.mY);
            for (InkPoint point : points) {
                path.lineTo(point.mX, point.mY);
            }
            canvas.drawPath(path, paint);
        }

        Rect bounds = new Rect((int) lastPoint.mX, (int) lastPoint.mY, (int) lastPoint.mX, (int) lastPoint.mY);
        for (InkPoint point : points) {
            bounds.union((int) point.mX, (int) point.mY);
        }
        // A negative inset grows the rectangle. A 4.5 px stroke gives padding -6, which adds 6
        // pixels on every side.
        int padding = -(1 + (int) Math.ceil(paint.getStrokeWidth()));
        bounds.inset(padding, padding);
        return bounds;
    }
}
