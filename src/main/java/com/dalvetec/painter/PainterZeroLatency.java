/*
 * Chooses how drawing latency is masked and keeps the painter library and the overlay container in
 * step with that choice. setup stores the container, forces OFF when the device lacks support, and
 * applies the mode. setMode re-applies it, so setup must run first because update dereferences
 * container. OVERLAY puts a freshly built ink overlay view into the container. OFF and
 * SINGLE_BUFFER empty and hide the container and turn zero latency off in PainterLib. Two
 * predictors are kept, one for the overlay and one for the other modes, and setPredictionTarget
 * updates both.
 */
package com.dalvetec.painter;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetec.infinitestudio.ChromebookUtils;
import com.dalvetec.painter.zeroLatency.InkDelegate;
import com.dalvetec.painter.zeroLatency.InkOverlayView;
import com.dalvetec.painter.zeroLatency.InkPredictor;
import com.dalvetec.painter.zeroLatency.KalmanInkPredictorModified;
import com.dalvetec.painter.zeroLatency.PainterInkDelegate;
import com.dalvetec.painter.zeroLatency.ZeroLatencyCompat;

public class PainterZeroLatency {

    /**
     * No zero latency
     */
    public static final int OFF = 0;
    /**
     * Zero latency with overlay view
     */
    public static final int OVERLAY = 1;
    /**
     * Zero latency with a single frame buffer
     */
    public static final int SINGLE_BUFFER = 2;

    private static SharedPreferences prefs;
    /**
     * Set by setup; update reads it in every branch, so setup must be called before setMode.
     */
    private static ViewGroup container;

    /**
     * Starts as OVERLAY; setup lowers it to OFF on devices without zero-latency support.
     */
    public static int mode = OVERLAY;
    /**
     * Passed to both predictors at construction and kept in sync by setPredictionTarget.
     */
    private static int predictionTarget = 25;

    private static InkOverlayView inkOverlay;
    /**
     * One delegate is shared by every overlay that update creates.
     */
    private static InkDelegate inkDelegate = new PainterInkDelegate(new Paint(Paint.ANTI_ALIAS_FLAG));
    private static InkPredictor inkPredictor = new KalmanInkPredictorModified(predictionTarget);
    /**
     * A separate predictor instance, so the non-overlay path keeps its own prediction state.
     */
    private static InkPredictor glPredictor = new KalmanInkPredictorModified(predictionTarget);

    public static boolean sharedBufferModeAvailable = false;

    public static void setup(SharedPreferences prefs, ViewGroup container) {
        PainterZeroLatency.prefs = prefs;
        PainterZeroLatency.container = container;

        if (!ZeroLatencyCompat.hasZeroLatencySupport(container.getContext())) {
            mode = OFF;
        }

        update();
    }

    public static void setMode(int mode) {
        PainterZeroLatency.mode = mode;
        update();
    }

    private static void update() {
        switch (mode) {
            case OFF:
            case SINGLE_BUFFER:
                // Only on a Chromebook is the preview style switched to predicted segments;
                // elsewhere these modes leave it unchanged.
                if(ChromebookUtils.isChromebook(container.getContext())) {
                    PainterLib.setPreviewSegmentsStyle(PainterLib.PREVIEW_PREDICTED_SEGMENTS);
                }
                if (container != null) {
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                }
                PainterLib.setZeroLatency(false);
                break;

            case OVERLAY:
                // Each pass through OVERLAY builds a new overlay view and replaces the container's
                // children. The other branches do not null inkOverlay, so getOverlayView can still
                // return a view that has been removed.
                PainterLib.setPreviewSegmentsStyle(PainterLib.PREVIEW_CONSTRUCTING_SEGMENTS);
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                inkOverlay = new InkOverlayView(container.getContext(), inkDelegate, inkPredictor);
                container.addView(inkOverlay);
                PainterLib.setZeroLatency(true);
                break;
        }
    }

    public static InkOverlayView getOverlayView() {
        return inkOverlay;
    }

    public static InkPredictor getPredictor() {
        // Matches the mode: the overlay predictor in OVERLAY, the other predictor in every other
        // mode.
        return (mode == OVERLAY) ? inkPredictor : glPredictor;
    }

    public static int getPredictionTarget() {
        return predictionTarget;
    }

    public static void setPredictionTarget(int predictionTarget) {
        PainterZeroLatency.predictionTarget = predictionTarget;
        // Both predictors are updated, so switching modes afterwards keeps the new target.
        inkPredictor.setPredictionTarget(predictionTarget);
        glPredictor.setPredictionTarget(predictionTarget);
    }
}
