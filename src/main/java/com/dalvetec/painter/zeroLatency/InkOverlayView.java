package com.dalvetec.painter.zeroLatency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.os.TraceCompat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draw inking data into a front buffered surface using an {@link InkRenderer}.
 *
 * @see InkRenderer
 * @see InkRenderer#render()
 * @see ZeroLatencyCompat
 */
public class InkOverlayView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Counts renders since the last surface change; rotation and shared-buffer mode are applied on
     * the second render.
     */
    private int mDoRenderCounter = 0;
    private int mDisplayRotation = Surface.ROTATION_0;

    private InkPredictor mPredictor;
    private InkRenderer mRenderer = null;
    /**
     * Coalesces render requests so at most one doRender is posted at a time.
     */
    private boolean mRenderIsScheduled = false;
    private long mRenderScheduledTime = 0L;
    private boolean mClearAndShowRequested = false;
    private long mClearAndShowRequestedTime = 0L;
    private boolean mNeedsAsyncClear = false;

    /**
     * Runs WORST_CASE_LATENCY ms after asyncClear unless beginInking removes it first.
     */
    private Runnable mAsyncClearRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderer.clear();
            scheduleRender();
            mNeedsAsyncClear = false;
        }
    };

    private final boolean mHasRotationSupport;
    /**
     * Milliseconds that clears wait before the front buffer is wiped or shown again.
     */
    private static final int WORST_CASE_LATENCY = 200;

    public InkOverlayView(Context context, InkDelegate delegate, InkPredictor predictor) {
        super(context);

        mPredictor = predictor;
        if (predictor == null) {
            mRenderer = new InkRenderer(delegate);  // No predictor support
        } else {
            mRenderer = new PredictiveInkRenderer(delegate, predictor);
        }

        getHolder().addCallback(this);

        // Translucent background so the ink overlays the hosted user interface
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Puts the surface above the host window so the ink is drawn over it.
        setZOrderOnTop(true);

        mHasRotationSupport = ZeroLatencyCompat.hasZeroLatencyWithRotationSupport(context);
    }

    public InkPredictor getPredictor() {
        return mPredictor;
    }

    /**
     * Toggles visibility of a debug overlay
     */
    public void enableDebugOverlay(boolean show) {
        mRenderer.enableDebugOverlay(show);
    }

    /**
     * Reset stroke cache and request clear of bitmap on next frame, synchronously.
     */
    public void syncClear() {
        // While already hidden, another call only restarts the 200 ms wait.
        if (mClearAndShowRequested) {
            // already hidden, reset the counter to push on out
            mClearAndShowRequestedTime = System.currentTimeMillis();
        } else {
            // Hide, then render empty until the timer expires to clear out the front surface
            hide();
            mClearAndShowRequestedTime = System.currentTimeMillis();
            mClearAndShowRequested = true;
            scheduleRender();
        }
    }

    /**
     * Reset stroke cache and request clear of bitmap after a delay.
     */
    public void asyncClear() {
        // beginInking cancels this pending clear if a new stroke starts first.
        postDelayed(mAsyncClearRunnable, WORST_CASE_LATENCY);
        mNeedsAsyncClear = true;
    }

    /**
     * Convenience method to draw a {@link MotionEvent} as the latest item in the stroke.
     *
     * @param e the event to draw
     * @see #beginInking(InkPoint)
     * @see #endInking(InkPoint)
     */
    public void drawInkForEvent(MotionEvent e, Object tag) {
        InkPoint ip = new InkPoint(e.getEventTime(), e.getX(), e.getY(), e.getPressure(), tag);
        // Any action other than down, up or cancel adds the batched historical samples oldest
        // first, then the current sample.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            beginInking(ip);
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            endInking(ip);
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            cancelInking();
        } else {
            int historySize = e.getHistorySize();
            for (int h = 0; h < historySize; h++) {
                addInkPoint(new InkPoint(e.getHistoricalEventTime(h), e.getHistoricalX(h),
                        e.getHistoricalY(h), e.getHistoricalPressure(h), tag));
            }
            addInkPoint(ip);
        }
    }

    public void cancelInking() {
        // A null end point ends the stroke without adding another point.
        mRenderer.endInking(null);
        mRenderer.clear();
        scheduleRender();
    }

    public void beginInking(InkPoint point) {
        if (mNeedsAsyncClear) {
            removeCallbacks(mAsyncClearRunnable);
        }

        mRenderer.beginInking(point);
        scheduleRender();
    }

    public void endInking(InkPoint point) {
        mRenderer.endInking(point);
        scheduleRender();
    }

    public void addInkPoint(InkPoint point) {
        mRenderer.addInkPoint(point);
        scheduleRender();
    }

    private void scheduleRender() {
        // A render is already pending, and points added since then are drawn by it.
        if (mRenderIsScheduled) {
            return;
        }

        mRenderScheduledTime = System.nanoTime();
        mRenderIsScheduled = true;

        post(new Runnable() {
            @Override
            public void run() {
                doRender();
            }
        });
    }

    private void doRender() {
        TraceCompat.beginSection("FastInk");

        Surface surface = getHolder().getSurface();
        // Drawing is skipped until the surface is valid; the scheduled flag below is still
        // handled.
        if (surface != null && surface.isValid() && mRenderer != null) {

            Rect renderRect = mRenderer.render();

            ++mDoRenderCounter;

            if (mHasRotationSupport) {
                // Rotation is queried on the second frame after a surface change, then
                // shared-buffer mode is switched on.
                if (mDoRenderCounter == 2) {
                    mDisplayRotation = ZeroLatencyCompat.getDisplayRotation(this);
                    ZeroLatencyCompat.setBufferRotation(this, mDisplayRotation);
                    ZeroLatencyCompat.setSharedBufferMode(surface, true);
                }
            } else {
                // Without rotation support, shared-buffer mode is switched on every frame.
                ZeroLatencyCompat.setSharedBufferMode(surface, true);
            }

            // Locks only the dirty rect, mapped into the buffer's rotation.
            Canvas canvas = surface.lockCanvas(ZeroLatencyCompat.rotateRect(renderRect, mDisplayRotation, getWidth(), getHeight()));

            ZeroLatencyCompat.rotateCanvas(canvas, mDisplayRotation, getWidth(), getHeight());

            mRenderer.commitToCanvas(canvas, renderRect);
            surface.unlockCanvasAndPost(canvas);
        }

        // mRenderIsScheduled stays true while a clear is pending, so new points are not rendered;
        // the delay is 200 ms minus elapsed, e.g. 50 ms elapsed gives 150 ms.
        if (mClearAndShowRequested) {
            final long timeLeft = System.currentTimeMillis() - mClearAndShowRequestedTime;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doClearAndShow();
                }
            }, WORST_CASE_LATENCY - timeLeft);
        } else {
            mRenderIsScheduled = false;
        }

        TraceCompat.endSection();
    }

    private void doClearAndShow() {
        final long timeLeft = System.currentTimeMillis() - mClearAndShowRequestedTime;
        // Keeps polling until 200 ms have passed since the last syncClear.
        if (timeLeft < WORST_CASE_LATENCY) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doClearAndShow();
                }
            }, WORST_CASE_LATENCY - timeLeft);    // Poll until we've passed the worst case latency if we haven't yet
            return;
        }

        // The flag is cleared before doRender so that it resets mRenderIsScheduled instead of
        // posting again.
        mClearAndShowRequested = false;
        show();
        mRenderer.clear();
        doRender();     // Render another empty frame so the front buffer is cleared
    }

    private void show() {
        setTranslationX(0.0f);
        setTranslationY(0.0f);
    }

    // Moves the view off screen
    private void hide() {
        int viewLoc[] = new int[2];
        Point displaySize = new Point();
        // Offsets the view so its top-left sits 1 px inside the display's bottom-right corner,
        // leaving it off screen but still laid out.
        getDisplay().getSize(displaySize);
        getLocationOnScreen(viewLoc);
        setTranslationX(displaySize.x - viewLoc[0] - 1);
        setTranslationY(displaySize.y - viewLoc[1] - 1);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // no-op
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Surface surface = holder.getSurface();
        if (surface == null) {
            return;
        }

        // Go back to default rotation; it is queried again on the second render
        mDoRenderCounter = 0;
        mDisplayRotation = Surface.ROTATION_0;

        // Shared-buffer mode stays off during reinitialisation; doRender switches it back on.
        ZeroLatencyCompat.setSharedBufferMode(surface, false);

        mRenderer.initialize(width, height);
        scheduleRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // no-op
    }

    /**
     * reset stroke cache without clearing the bitmap
     */
    public void resetInking() {
        mRenderer.clear();
    }

    public void setRenderedEvent(Object tag) {
        mRenderer.setRenderedEvent(tag);
    }
}
