/*
 * Holds a cycle count and works out the same delay and premature-arrival window as the other
 * interpolators, then returns 0f. Setters return the same instance for chaining.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CycleInterpolator implements Interpolator{

    float overshoot_ = 10, period_ = 2, delay_ = 0, preArrive_ = 0;
    int loops_ = 0, cycles_ = 1, loopsCount_ = 0;
    boolean reverse_ = false;

    public CycleInterpolator(int cycles){
        cycles_ = cycles;
    }

    public float interpolate(float change, float time, float duration){
        // Unlike the other interpolators here, delay_ and preArrive_ are used as absolute times,
        // not fractions of duration. For example, duration 10, delay 2 and premature arrival 8
        // give a window from 2 to 8 with an effective duration of 6.
        float timeSlice = (preArrive_ > delay_) ? preArrive_ : duration;
        timeSlice = timeSlice < duration ? timeSlice : duration;
        float timeShift = delay_ < 0 ? 0 : delay_;
        timeShift = timeShift > timeSlice ? timeSlice : timeShift;
        float t = time-(timeShift);
        t = t > 0 ? t : 0;
        duration = duration-(duration-timeSlice)-timeShift;
        // Uses a strict comparison, where the fraction-based interpolators use >=.
        if(t > timeSlice-timeShift) t = duration;

        return 0f;
    }

    @Override
    public CycleInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }

    @Override
    public CycleInterpolator setPrematureArrival(float prematureArrival) {
        preArrive_ = prematureArrival;
        return this;
    }

    @Override
    public CycleInterpolator loop(int loops) {
        loops_ = loops;
        return this;
    }

    @Override
    public CycleInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public CycleInterpolator setTransform(Interpolator transform) {
        return this;
    }

    @Override
    public Interpolator getTransform() {
        return null;
    }

    @Override
    public void save(BufferedWriter bw) throws IOException {

    }

    @Override
    public int getType() {
        return 0;
    }
}
