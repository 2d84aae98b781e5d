/*
 * Adds a sine-shaped offset to the output of a transform interpolator, which defaults to linear,
 * inside a window cut by the delay and premature-arrival fractions. period_ sets how many half
 * waves fit across that window. Reverse mirrors the result about change, so the output runs from
 * change down toward zero. save writes type 6, then reverse, delay, premature arrival and period,
 * separated by colons.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class DecelAccelInterpolator implements Interpolator{

    float period_ = 2, delay_ = 0, preArrive_ = 0;
    int loops_ = 0, loopsCount_ = 0;
    boolean reverse_ = false;
    Interpolator transform_ = new LinearInterpolator();

    public DecelAccelInterpolator(float period){
        period_ = period;
    }

    public float interpolate(float change, float time, float duration){
        // The window rule is the same as in the other fraction-based interpolators: the window
        // ends at preArrive_*duration only when that comes after the delay.
        float timeSlice = ((preArrive_*duration) > (delay_*duration)) ? (preArrive_*duration) : duration;
        timeSlice = timeSlice < duration ? timeSlice : duration;
        float timeShift = (delay_*duration) < 0 ? 0 : (delay_*duration);
        timeShift = timeShift > timeSlice ? timeSlice : timeShift;
        float t = time-(timeShift);
        t = t > 0 ? t : 0;
        duration = duration-(duration-timeSlice)-timeShift;
        if(t >= timeSlice-timeShift) t = duration;

        // The amplitude is (change/(duration/2))/period_*π. For change 100, duration 10 and period
        // 2 it is about 31.4, and it peaks at t 2.5.
        double rate = change/(duration/2);
        // The offset is zero at t 0 and, for whole-number periods, zero again at the end of the
        // window. This leaves the transform's endpoints unchanged.
        double d = (rate/period_)*Math.PI*(Math.sin(((double) period_/duration)*Math.PI*t));

        d = transform_.interpolate(change, t, duration) + d;

        if(reverse_) d = (-1*d)+change;
        return (float) d;
    }

    @Override
    public DecelAccelInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }

    @Override
    public DecelAccelInterpolator setPrematureArrival(float prematureArrival) {
        preArrive_ = prematureArrival;
        return this;
    }

    @Override
    public DecelAccelInterpolator loop(int loops) {
        loops_ = loops;
        return this;
    }

    @Override
    public DecelAccelInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public DecelAccelInterpolator setTransform(Interpolator transform) {
        transform_ = transform;
        return this;
    }

    @Override
    public Interpolator getTransform() {
        return transform_;
    }

    public void setPeriod(float period){period_ = period;}

    @Override
    public void save(BufferedWriter bw) throws IOException {
        bw.write(Integer.toString(this.getType()));
        bw.write(":"); bw.write(Boolean.toString(reverse_));
        bw.write(":"); bw.write(Float.toString(delay_));
        bw.write(":"); bw.write(Float.toString(preArrive_));
        bw.write(":"); bw.write(Float.toString(period_));
    }

    @Override
    public int getType() {
        return 6;
    }
}
