/*
 * Smooths each axis of the incoming pen points with its own three-state Kalman filter, then
 * extrapolates the smoothed motion to produce points ahead of the pen. addPoints feeds every point
 * through the filters and keeps a running mean of the time between points. calculatePrediction
 * reads the filter state without changing it and steps it forward in equal slices that end exactly
 * at the prediction target. reset makes the next added point restart both filters, and every
 * public method is synchronized because they all share this state.
 */
package com.dalvetec.painter.zeroLatency;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicts where a stroke goes next by tracking each axis with a Kalman filter over position,
 * velocity and acceleration (times are the points' event times in milliseconds). The prediction
 * runs the filtered state forward up to the prediction target, one point per mean sample
 * interval. Modified from the plain constant-acceleration filter: the acceleration fades out over
 * the prediction, so a curve is followed without flinging the ink far past the pen, and pressure
 * stays at its last value.
 */
public class KalmanInkPredictorModified implements InkPredictor {

    /**
     * Points needed before any prediction is made.
     */
    private static final int MIN_POINTS = 3;

    /**
     * Variance of the measured position (px^2) and of the jerk driving the motion model.
     */
    private static final double MEASUREMENT_NOISE = 0.5;
    private static final double JERK_NOISE = 0.0005;

    /**
     * The interval assumed between samples that share an event time, and the shortest and longest
     * intervals used for spacing predicted points (ms).
     */
    private static final double DEFAULT_INTERVAL = 8;
    private static final double MIN_INTERVAL = 4;
    private static final double MAX_INTERVAL = 16;

    /**
     * Share of the acceleration kept per millisecond of prediction.
     */
    private static final double ACCELERATION_DECAY = 0.97;

    private int mPredictionTarget;
    private AxisFilter mX = new AxisFilter();
    private AxisFilter mY = new AxisFilter();
    /**
     * Points taken since the last reset; zero means the next point restarts the filters.
     */
    private int mCount;
    /**
     * Event time of the previous point, used to measure the interval to the next one.
     */
    private long mLastTime;
    private double mMeanInterval;
    private InkPoint mLastPoint;

    public KalmanInkPredictorModified(int targetMillis) {
        mPredictionTarget = targetMillis;
    }

    @Override
    public synchronized void reset() {
        mCount = 0;
        mLastPoint = null;
        mMeanInterval = DEFAULT_INTERVAL;
    }

    @Override
    public synchronized void addPoints(List<InkPoint> points) {
        for (InkPoint point : points) {
            if (mCount == 0) {
                // The first point only sets the position; velocity and acceleration start at zero,
                // with the covariance set in start.
                mX.start(point.mX);
                mY.start(point.mY);
                mMeanInterval = DEFAULT_INTERVAL;
            } else {
                double dt = point.mEventTime - mLastTime;
                // A zero or negative interval, from equal or out-of-order event times, is replaced
                // so the model still moves forward in time.
                if (dt <= 0) dt = DEFAULT_INTERVAL;
                // running mean of the sample interval, weighted towards recent samples
                mMeanInterval = mMeanInterval * 0.8 + dt * 0.2;
                mX.update(point.mX, dt);
                mY.update(point.mY, dt);
            }
            mLastTime = point.mEventTime;
            mLastPoint = point;
            mCount++;
        }
    }

    @Override
    public synchronized List<InkPoint> calculatePrediction() {
        List<InkPoint> predictions = new ArrayList<>();
        // Fewer than three points, or a target of zero or less, yields an empty list.
        if (mCount < MIN_POINTS || mPredictionTarget <= 0) {
            return predictions;
        }
        // The mean interval is clamped to 4..16 ms, the target is cut into whole steps, and the
        // step is then shrunk so the last point lands on the target. For example, a target of 20
        // and a mean of 8 give 3 steps of 6.67 ms.
        double step = Math.max(MIN_INTERVAL, Math.min(MAX_INTERVAL, mMeanInterval));
        int steps = (int) Math.ceil(mPredictionTarget / step);
        step = (double) mPredictionTarget / steps;

        // Local copies, so predicting leaves the filters untouched.
        double x = mX.p, vx = mX.v, ax = mX.a;
        double y = mY.p, vy = mY.v, ay = mY.a;
        // Decay per step: with an 8 ms step, each step keeps 0.97^8, about 0.78, of the
        // acceleration.
        double decay = Math.pow(ACCELERATION_DECAY, step);
        for (int i = 1; i <= steps; i++) {
            // Constant-acceleration motion over one step, using the velocity and acceleration from
            // before the step.
            x += vx * step + 0.5 * ax * step * step;
            y += vy * step + 0.5 * ay * step * step;
            vx += ax * step;
            vy += ay * step;
            ax *= decay;
            ay *= decay;
            // Times are truncated to whole milliseconds, and pressure and tag are copied from the
            // last real point.
            predictions.add(new InkPoint(mLastPoint.mEventTime + (long) (i * step),
                    (float) x, (float) y, mLastPoint.mPressure, mLastPoint.mTag));
        }
        return predictions;
    }

    @Override
    public synchronized void setPredictionTarget(int millisInFuture) {
        mPredictionTarget = millisInFuture;
    }

    /**
     * One axis: state (position, velocity, acceleration) and its 3x3 covariance, measured by
     * position only.
     */
    private static class AxisFilter {
        double p, v, a;
        /**
         * Rows and columns are in the order position, velocity, acceleration.
         */
        double[][] cov = new double[3][3];

        void start(double position) {
            p = position;
            v = 0;
            a = 0;
            // Position starts with the measurement's variance, velocity with variance 1 and
            // acceleration with 0.01.
            cov = new double[][]{
                    {MEASUREMENT_NOISE, 0, 0},
                    {0, 1, 0},
                    {0, 0, 0.01}};
        }

        void update(double measured, double dt) {
            // predict: x = F x with F = [[1, dt, dt^2/2], [0, 1, dt], [0, 0, 1]]
            double[][] f = {
                    {1, dt, dt * dt / 2},
                    {0, 1, dt},
                    {0, 0, 1}};
            p = p + v * dt + a * dt * dt / 2;
            v = v + a * dt;

            // P = F P F^T + Q, with Q = q g g^T for g = (dt^3/6, dt^2/2, dt)
            double[] g = {dt * dt * dt / 6, dt * dt / 2, dt};
            double[][] fp = multiply(f, cov);
            double[][] next = new double[3][3];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    double sum = 0;
                    for (int k = 0; k < 3; k++) {
                        // Indexing f as [j][k] reads F transposed, so this computes (F P) F^T
                        // without building the transpose.
                        sum += fp[i][k] * f[j][k];
                    }
                    // Adds the process noise of a random jerk over dt; the position term grows
                    // with dt^6, so long gaps add much more uncertainty.
                    next[i][j] = sum + JERK_NOISE * g[i] * g[j];
                }
            }
            cov = next;

            // correct with the measured position: K = P H^T / (H P H^T + R), H = (1, 0, 0)
            double s = cov[0][0] + MEASUREMENT_NOISE;
            double k0 = cov[0][0] / s, k1 = cov[1][0] / s, k2 = cov[2][0] / s;
            double residual = measured - p;
            p += k0 * residual;
            v += k1 * residual;
            a += k2 * residual;

            // P = (I - K H) P
            double[] row0 = cov[0].clone();
            double[] k = {k0, k1, k2};
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cov[i][j] -= k[i] * row0[j];
                }
            }
        }

        /**
         * Plain 3x3 product m * n.
         */
        private static double[][] multiply(double[][] m, double[][] n) {
            double[][] result = new double[3][3];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    double sum = 0;
                    for (int k = 0; k < 3; k++) {
                        sum += m[i][k] * n[k][j];
                    }
                    result[i][j] = sum;
                }
            }
            return result;
        }
    }
}
