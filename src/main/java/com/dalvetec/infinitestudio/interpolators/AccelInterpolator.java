/*
 * Eases a value from 0 to change with a power curve that starts slowly and speeds up until the end
 * of its window, more sharply for a larger intensity. The window is the same
 * delay-to-premature-arrival slice of the duration used by the other interpolators. The chainable
 * setters only store fields, which interpolate and save then read.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelInterpolator implements Interpolator{

    /**
     * An intensity_ of 0 makes the curve a straight line, because the exponent is intensity + 1.
     */
    float intensity_ = 1, delay_ = 0, preArrive_ = 0;
    int loops_ = 0, loopsCount_ = 0;
    boolean reverse_ = false;

    public AccelInterpolator(float intensity){
        intensity_ = intensity;
    }

    public float interpolate(float change, float time, float duration){
        // Example: duration 4, delay 0.25 and preArrive 0. Premature arrival does not exceed the
        // delay, so timeSlice is 4, timeShift is 1 and the window is 3. Time 2.5 becomes t 1.5,
        // which is half the window.
        float timeSlice = ((preArrive_*duration) > (delay_*duration)) ? (preArrive_*duration) : duration;
        timeSlice = timeSlice < duration ? timeSlice : duration;
        float timeShift = (delay_*duration) < 0 ? 0 : (delay_*duration);
        timeShift = timeShift > timeSlice ? timeSlice : timeShift;
        float t = time-(timeShift);
        t = t > 0 ? t : 0;
        duration = duration-(duration-timeSlice)-timeShift;
        // Past the active window t is held at its end, so the result stays at change.
        if(t >= timeSlice-timeShift) t = duration;

        // Change times (t/duration) raised to intensity+1, the inverse of DecelInterpolator with
        // the same intensity; with intensity 1 and t at half of duration this gives a quarter of
        // change.
        double d = change*Math.pow(t/duration, (intensity_)+1.0);
        // Reversing mirrors the value around change.
        if(reverse_) d = (-1*d)+change;
        return (float) d;
    }

    @Override
    public AccelInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }

    @Override
    public AccelInterpolator setPrematureArrival(float prematureArrival) {
        preArrive_ = prematureArrival;
        return this;
    }

    @Override
    public AccelInterpolator loop(int loops) {
        loops_ = loops;
        return this;
    }

    @Override
    public AccelInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public AccelInterpolator setTransform(Interpolator transform) {
        // The transform is ignored here and getTransform always returns null.
        return this;
    }

    @Override
    public Interpolator getTransform() {
        return null;
    }

    @Override
    public void save(BufferedWriter bw) throws IOException {
        // This writes the same five-field record as AccelDecelInterpolator; the type tag 1 from
        // getType tells the two apart.
        bw.write(Integer.toString(this.getType()));
        bw.write(":"); bw.write(Boolean.toString(reverse_));
        bw.write(":"); bw.write(Float.toString(delay_));
        bw.write(":"); bw.write(Float.toString(preArrive_));
        bw.write(":"); bw.write(Float.toString(intensity_));
    }

    @Override
    public int getType() {
        return 1;
    }
}
