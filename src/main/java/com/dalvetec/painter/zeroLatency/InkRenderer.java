/*
 * Holds the not-yet-committed tail of one stroke, draws it into an offscreen ARGB bitmap through
 * the delegate, and hands the surface only the pixels that changed. The input methods append
 * points, and setRenderedEvent trims the points the main canvas already shows, keeping the newest
 * of them as the ink's start. render erases the previous area, draws the remaining points and
 * returns the union of the old and new areas, which the caller then passes to commitToCanvas.
 * initialize must run with a positive size first, or render and commitToCanvas do nothing.
 */
package com.dalvetec.painter.zeroLatency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the points of the stroke being inked that the canvas has not drawn yet and has the
 * {@link InkDelegate} draw them into an offscreen bitmap; {@link #render()} reports the area that
 * changed and {@link #commitToCanvas(Canvas, Rect)} copies it to the overlay's surface. Points
 * come from the UI thread and clears from the GL thread, so every method is synchronized.
 */
public class InkRenderer {

    private InkDelegate mDelegate;
    /**
     * Points the canvas has not drawn yet, oldest first; they are added and removed only under the
     * instance lock.
     */
    private List<InkPoint> mPoints = new ArrayList<>();
    /**
     * The newest point the canvas has drawn; the overlay's ink starts from it.
     */
    private InkPoint mLastRenderedPoint;
    /**
     * Tag of the newest event the canvas has drawn, matched by identity against point tags. It
     * stays set across renders, so points added later with the same tag are dropped too.
     */
    private Object mRenderedTag;
    /**
     * True between beginInking and endInking; it is passed to the delegate on every draw.
     */
    protected boolean mInking = false;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Area drawn by the previous render, which the next one must clear or redraw.
     */
    private Rect mLastRect = new Rect();
    private boolean mDebugOverlay = false;

    private Paint mClearPaint = new Paint();
    private Paint mCopyPaint = new Paint();
    private Paint mDebugPaint = new Paint();

    public InkRenderer(InkDelegate delegate) {
        mDelegate = delegate;
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Copies replace the surface's pixels, transparent ones included.
        mCopyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setColor(Color.RED);
    }

    public synchronized void enableDebugOverlay(boolean show) {
        mDebugOverlay = show;
    }

    /**
     * Sizes the offscreen bitmap to the surface; what it held is dropped.
     */
    public synchronized void initialize(int width, int height) {
        if (width <= 0 || height <= 0) {
            mBitmap = null;
            mCanvas = null;
            return;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // A full-size last area makes the first render erase the whole bitmap and report the whole
        // surface as dirty.
        mLastRect = new Rect(0, 0, width, height);
    }

    /**
     * Drops the stroke's points; the next render erases their ink.
     */
    public synchronized void clear() {
        mPoints.clear();
        mLastRenderedPoint = null;
    }

    public synchronized void beginInking(InkPoint point) {
        mPoints.clear();
        // Resetting the tag keeps a tag left from the previous stroke from dropping this stroke's
        // points.
        mLastRenderedPoint = null;
        mRenderedTag = null;
        mPoints.add(point);
        mInking = true;
    }

    public synchronized void addInkPoint(InkPoint point) {
        mPoints.add(point);
    }

    /**
     * Ends the stroke, with its last point or, when cancelled, none.
     */
    public synchronized void endInking(InkPoint point) {
        if (point != null) {
            mPoints.add(point);
        }
        mInking = false;
    }

    /**
     * The canvas has drawn every event up to the one with this tag: its points leave the
     * overlay, the newest of them staying as the start of the ink still to show.
     */
    public synchronized void setRenderedEvent(Object tag) {
        mRenderedTag = tag;
        dropRenderedPoints();
    }

    private void dropRenderedPoints() {
        if (mRenderedTag == null) {
            return;
        }
        // The search keeps the last match, so when several points share the tag, all of them and
        // everything before them are removed.
        int last = -1;
        for (int i = 0; i < mPoints.size(); i++) {
            if (mPoints.get(i).mTag == mRenderedTag) {
                last = i;
            }
        }
        if (last >= 0) {
            // The newest rendered point leaves the list but is kept, so the next drawing joins the
            // ink the canvas already shows.
            mLastRenderedPoint = mPoints.get(last);
            mPoints.subList(0, last + 1).clear();
        }
    }

    /**
     * The points to draw after the last rendered one.
     */
    protected List<InkPoint> getStrokePoints() {
        // Returns a copy, so subclasses can append to it without touching the stored points.
        return new ArrayList<>(mPoints);
    }

    /**
     * Draws the ink still to show into the offscreen bitmap and returns the area that changed
     * since the previous render (empty when nothing did).
     */
    public synchronized Rect render() {
        if (mCanvas == null) {
            return new Rect();
        }
        // Trimming again here catches points added after setRenderedEvent that carry the tag
        // already rendered.
        dropRenderedPoints();
        Rect dirty = new Rect(mLastRect);
        // CLEAR makes the old area transparent; without it, ink that the canvas now draws itself
        // would stay on the overlay.
        mCanvas.drawRect(mLastRect, mClearPaint);

        List<InkPoint> stroke = getStrokePoints();
        Rect drawn = new Rect();
        if (!stroke.isEmpty()) {
            // When nothing has been rendered yet, the stroke starts at its own first point.
            InkPoint start = mLastRenderedPoint != null ? mLastRenderedPoint : stroke.get(0);
            drawn = mDelegate.drawInk(mCanvas, start, stroke, mInking);
            if (drawn == null) {
                drawn = new Rect();
            }
            // Clipping keeps the reported area inside the bitmap, and an area lying wholly outside
            // it becomes empty.
            if (!drawn.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
                drawn.setEmpty();
            }
        }
        // The dirty area covers both the erased ink and the new ink. For example, a previous area
        // of (10,10,50,50) and a drawn area of (40,40,90,90) give (10,10,90,90); an empty drawn
        // area leaves only the erased one.
        dirty.union(drawn);
        mLastRect = drawn;
        return dirty;
    }

    /**
     * Copies the rendered ink in the area to the surface's canvas.
     */
    public synchronized void commitToCanvas(Canvas canvas, Rect rect) {
        if (canvas == null || mBitmap == null) {
            return;
        }
        Rect area = new Rect(rect);
        if (!area.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            return;
        }
        // Source and destination are the same rect because the bitmap has the surface's size.
        canvas.drawBitmap(mBitmap, area, area, mCopyPaint);
        if (mDebugOverlay) {
            canvas.drawRect(area, mDebugPaint);
        }
    }
}
