/*
 * Extrapolates a stroke from its five latest points using finite differences. addPoints keeps a
 * newest-first window. calculatePrediction smooths positions, takes first to third differences and
 * caps the curvature terms. It then steps the motion forward a number of times scaled by recent
 * speed, emitting one point per step until pressure runs out.
 */
package com.dalvetec.painter.zeroLatency;

import java.util.ArrayList;
import java.util.List;

public class BasicInkPredictor implements InkPredictor {

    static final String TAG = "BasicInkPredictor";
    static final boolean DEBUG = false;
    static final int HISTORY_SIZE = 5;
    protected List<InkPoint> mHistoricalPoints = new ArrayList<>();
    protected int mPredictionTarget;

    public BasicInkPredictor(int targetMillis) {
        mPredictionTarget = targetMillis;
    }

    @Override
    public void reset() {
        mHistoricalPoints.clear();
    }

    @Override
    public void addPoints(List<InkPoint> points) {
        for (InkPoint point : points) {
            // Inserting at the front keeps index 0 as the newest point, which is why points must
            // be passed in order.
            mHistoricalPoints.add(0, point);
        }
        while (mHistoricalPoints.size() > HISTORY_SIZE) {
            mHistoricalPoints.remove(mHistoricalPoints.size() - 1);
        }
    }

    @Override
    public List<InkPoint> calculatePrediction() {
        List<InkPoint> predictions = new ArrayList<>();

        // Fewer than five points cannot yield a third difference, so no prediction is made.
        if (mHistoricalPoints.size() < HISTORY_SIZE) {
            return predictions;
        }

        float[] x = new float[HISTORY_SIZE];
        for (int i = 0; i < x.length; i++) {
            x[i] = mHistoricalPoints.get(i).mX;
        }
        float[] y = new float[HISTORY_SIZE];
        for (int i = 0; i < y.length; i++) {
            y[i] = mHistoricalPoints.get(i).mY;
        }
        float[] pressure = new float[HISTORY_SIZE];
        for (int i = 0; i < pressure.length; i++) {
            pressure[i] = mHistoricalPoints.get(i).mPressure;
        }

        // Each entry is averaged in place with its older neighbour, and the oldest is left
        // unchanged. Pressure is not smoothed.
        movingAverage(x);
        movingAverage(y);

        float[] dx = diff(x);
        float[] dy = diff(y);
        float[] dpressure = diff(pressure);

        float[] ddx = diff(dx);
        float[] ddy = diff(dy);
        float[] ddpressure = diff(dpressure);

        // From five samples, dx has four entries, ddx three and dddx two. Only index 0, the
        // newest, drives the extrapolation.
        float[] dddx = diff(ddx);
        float[] dddy = diff(ddy);

        // Acceleration and jerk below 0.2 are zeroed, and those above 1 are scaled to length 1.
        limitNorm(ddx, ddy, 0.2F, 1F);
        limitNorm(dddx, dddy, 0.2F, 1F);

        //scale down our prediction based on how fast we're moving
        float totalSpeed = 0;
        for (int i = 0; i < dx.length; i++) {
            totalSpeed += norm(dx[i], dy[i]);
        }
        float avgSpeed = totalSpeed / dx.length;
        float mult = 0.3F * avgSpeed;
        if (mult > 1F) mult = 1F;

        // mPredictionTarget is used directly as a step count. Target 20 with average speed 2 gives
        // mult 0.6 and 12 steps, while average speeds of about 3.34 or more use the full target.
        int numIterations = (int) (mPredictionTarget * mult);

        float curX = mHistoricalPoints.get(0).mX;
        float curY = mHistoricalPoints.get(0).mY;
        float curPressure = mHistoricalPoints.get(0).mPressure;
        Object tag = mHistoricalPoints.get(0).mTag;
        for (int i = 0; i < numIterations; i++) {
            //update the higher-order differences first, then the position
            ddx[0] += dddx[0];
            ddy[0] += dddy[0];

            dx[0] += ddx[0];
            dy[0] += ddy[0];
            dpressure[0] += ddpressure[0];

            curX += dx[0];
            curY += dy[0];
            curPressure += dpressure[0];
            // Predicted points get event time 0 and the newest point's tag. Pressure is clamped at
            // 1, and prediction stops once it falls to zero.
            if (curPressure > 1F) curPressure = 1F;
            if (curPressure <= 0F) break;

            predictions.add(new InkPoint(0, curX, curY, curPressure, tag));
        }

        return predictions;
    }

    @Override
    public void setPredictionTarget(int millisInFuture) {
        mPredictionTarget = millisInFuture;
    }

    private void movingAverage(float[] array) {
        for (int i = 0; i < array.length - 1; i++) {
            array[i] = (array[i] + array[i + 1]) / 2F;
        }
    }

    /**
     * Only the first, newest vector of each pair is limited.
     */
    private void limitNorm(float[] x, float[] y, float minMag, float maxMag) {
        float mag = norm(x[0], y[0]);
        if (mag < minMag) {
            x[0] = 0;
            y[0] = 0;
        } else if (mag > maxMag) {
            x[0] = x[0] * (maxMag / mag);
            y[0] = y[0] * (maxMag / mag);
        }
    }

    private float norm(float x, float y) {
        return (float) Math.sqrt((x * x) + (y * y));
    }

    private float[] diff(float[] array) {
        float[] result = new float[array.length - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = array[i] - array[i + 1];
        }
        return result;
    }
}
