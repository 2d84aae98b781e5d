/*
 * Eases a value from 0 to change along an S-shaped curve that gets steeper as intensity grows,
 * inside a time window that delay and premature arrival cut from the duration. interpolate reads
 * only the fields that the chainable setters store, and save writes those same fields as one
 * colon-separated record.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * S-curve from 0 to change: it accelerates over the first half of the active window and
 * decelerates over the second, the second half being the first turned half a turn about the
 * midpoint.
 */
public class AccelDecelInterpolator implements Interpolator{

    /**
     * The curve's exponent is intensity_ + 1, so an intensity of 0 gives a straight line on each
     * half and therefore a straight line overall.
     */
    float intensity_ = 1, delay_ = 0, preArrive_ = 0;
    int loops_ = 0, loopsCount_ = 0;
    boolean reverse_ = false;

    public AccelDecelInterpolator(float intensity){
        intensity_ = intensity;
    }

    public float interpolate(float change, float time, float duration){
        // The active window runs from delay*duration to preArrive*duration. The end only counts
        // when it lies after the start; otherwise the window runs to the full duration. Example:
        // duration 10, delay 0.2 and preArrive 0.8 give timeSlice 8 and timeShift 2, so time 5
        // maps to t 3 in a window of 6.
        float timeSlice = ((preArrive_*duration) > (delay_*duration)) ? (preArrive_*duration) : duration;
        timeSlice = timeSlice < duration ? timeSlice : duration;
        float timeShift = (delay_*duration) < 0 ? 0 : (delay_*duration);
        timeShift = timeShift > timeSlice ? timeSlice : timeShift;
        float t = time-(timeShift);
        t = t > 0 ? t : 0;
        duration = duration-(duration-timeSlice)-timeShift;
        // Past the window, t is pinned to the window's length, so the second branch sees
        // (duration-t) as 0 and yields exactly change.
        if(t >= timeSlice-timeShift) t = duration;

        // Each half is the accelerating power curve (t/half)^(intensity+1) over half of change;
        // with intensity 1, a quarter of the way gives an eighth of change and the midpoint gives
        // half.
        double half = duration/2;
        double d;
        if(t < half) d = (change/2)*Math.pow(t/half, (intensity_)+1.0);
        else d = change-(change/2)*Math.pow((duration-t)/half, (intensity_)+1.0);

        // Reversing mirrors the value around change, so 0 becomes change.
        if(reverse_) d = (-1*d)+change;
        return (float) d;
    }

    @Override
    public AccelDecelInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }

    @Override
    public AccelDecelInterpolator setPrematureArrival(float prematureArrival) {
        preArrive_ = prematureArrival;
        return this;
    }

    @Override
    public AccelDecelInterpolator loop(int loops) {
        loops_ = loops;
        return this;
    }

    @Override
    public AccelDecelInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public AccelDecelInterpolator setTransform(Interpolator transform) {
        // The transform is ignored here and getTransform always returns null.
        return this;
    }

    @Override
    public Interpolator getTransform() {
        return null;
    }

    @Override
    public void save(BufferedWriter bw) throws IOException {
        // The record is type 5, then reverse, delay, preArrive and intensity, joined by colons;
        // loop settings are not part of it.
        bw.write(Integer.toString(this.getType()));
        bw.write(":"); bw.write(Boolean.toString(reverse_));
        bw.write(":"); bw.write(Float.toString(delay_));
        bw.write(":"); bw.write(Float.toString(preArrive_));
        bw.write(":"); bw.write(Float.toString(intensity_));
    }

    @Override
    public int getType() {
        return 5;
    }
}
