package com.dalvetec.painter.zeroLatency;

import java.util.List;

/**
 * Receives real points in stroke order and returns guessed points beyond the newest one, possibly
 * none.
 */
public interface InkPredictor {

    /**
     * Drop all stored points and reset
     */
    void reset();

    /**
     * Add points for predictor to build a vector from, should be called in order
     */
    void addPoints(List<InkPoint> points);

    /**
     * Calculate the next points in the prediction based on the supplied points
     */
    List<InkPoint> calculatePrediction();

    /**
     * Specify how far into the future to predict.
     */
    void setPredictionTarget(int millisInFuture);
}
