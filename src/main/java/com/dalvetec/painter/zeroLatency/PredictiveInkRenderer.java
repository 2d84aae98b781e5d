/*
 * Extends the base renderer by feeding every real point to a predictor as it arrives and appending
 * the predictor's points to the stroke handed to the delegate. Predicted points are never stored
 * with the real ones, so each render asks for a fresh prediction, and they disappear once inking
 * ends.
 */
package com.dalvetec.painter.zeroLatency;

import java.util.Collections;
import java.util.List;

/**
 * An {@link InkRenderer} that draws, after the stroke's real points, the points its
 * {@link InkPredictor} expects next, so the ink reaches where the pen will be.
 */
public class PredictiveInkRenderer extends InkRenderer {

    private InkPredictor mPredictor;

    public PredictiveInkRenderer(InkDelegate delegate, InkPredictor predictor) {
        super(delegate);
        mPredictor = predictor;
    }

    @Override
    public synchronized void beginInking(InkPoint point) {
        super.beginInking(point);
        // Reset comes before the first point, so the filters restart from this stroke instead of
        // carrying on from the last one.
        mPredictor.reset();
        mPredictor.addPoints(Collections.singletonList(point));
    }

    @Override
    public synchronized void addInkPoint(InkPoint point) {
        super.addInkPoint(point);
        mPredictor.addPoints(Collections.singletonList(point));
    }

    /**
     * Predictions follow the real points only while the pen is down.
     */
    @Override
    protected List<InkPoint> getStrokePoints() {
        List<InkPoint> points = super.getStrokePoints();
        // This runs inside render, under the same lock that guards mInking.
        if (mInking) {
            points.addAll(mPredictor.calculatePrediction());
        }
        return points;
    }
}
