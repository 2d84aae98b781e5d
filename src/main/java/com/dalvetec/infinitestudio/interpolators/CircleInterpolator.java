/*
 * Turns a time into change times the sine of a phase, running once round the circle from a start
 * offset given in turns. The active window is cut from the duration by the delay and
 * premature-arrival fractions. Progress inside that window goes through a replaceable transform
 * interpolator, and reverse flips the sign. Setters return the same instance for chaining, and
 * save writes the settings as one colon-separated record led by type 9.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CircleInterpolator implements Interpolator{

    float offset_ = 0, delay_, preArrive_ = 0;
    int loops_ = 0, loopsCount_ = 0;
    boolean reverse_ = false;
    private Interpolator transform_ = new LinearInterpolator();

    public CircleInterpolator(float offset){
        // Turns become radians: 0.25 gives π/2, so the wave starts at its peak.
        offset_ = (float) ((2*offset)*Math.PI);
    }

    public float interpolate(float change, float time, float duration){
        // delay_ and preArrive_ are fractions of duration, and the window ends at
        // preArrive_*duration only when that comes after the delay. For example, duration 10,
        // delay 0.2 and premature arrival 0.8 give a window from 2 to 8, a duration of 6, and t
        // from 0 to 6.
        float timeSlice = ((preArrive_*duration) > (delay_*duration)) ? (preArrive_*duration) : duration;
        timeSlice = timeSlice < duration ? timeSlice : duration;
        float timeShift = (delay_*duration) < 0 ? 0 : (delay_*duration);
        timeShift = timeShift > timeSlice ? timeSlice : timeShift;
        float t = time-(timeShift);
        t = t > 0 ? t : 0;
        duration = duration-(duration-timeSlice)-timeShift;
        if(t >= timeSlice-timeShift) t = duration;

        // Dividing by change turns the transform's output back into a fraction, which the sine
        // uses as turns.
        t = transform_.interpolate(change, t, duration) / change;
        float i = (float) (change * Math.sin(offset_+t*(2 * Math.PI)));

        // Reversal mirrors the wave about zero rather than about change.
        if(reverse_){
            i = (float) (-change * Math.sin(offset_+t*(2 * Math.PI)));
        }
        return i;
    }

    @Override
    public CircleInterpolator setDelay(float delay) {
        delay_ = delay;
        return this;
    }

    @Override
    public CircleInterpolator setPrematureArrival(float prematureArrival) {
        preArrive_ = prematureArrival;
        return this;
    }

    @Override
    public CircleInterpolator loop(int loops) {
        loops_ = loops;
        return this;
    }

    @Override
    public CircleInterpolator reverse() {
        reverse_ = !reverse_;
        return this;
    }

    @Override
    public CircleInterpolator setTransform(Interpolator transform) {
        transform_ = transform;
        return this;
    }

    @Override
    public Interpolator getTransform() {
        return transform_;
    }

    /**
     * Stores the value as radians with no turn conversion, although save still divides by 2π.
     */
    public void setOffset(float offset){offset_ = offset;}

    @Override
    public void save(BufferedWriter bw) throws IOException {
        bw.write(Integer.toString(this.getType()));
        bw.write(":"); bw.write(Boolean.toString(reverse_));
        bw.write(":"); bw.write(Float.toString(delay_));
        bw.write(":"); bw.write(Float.toString(preArrive_));
        // The offset is written back in the turns the constructor takes.
        bw.write(":"); bw.write(Float.toString((float) (offset_/(2*Math.PI))));
    }

    @Override
    public int getType() {
        return 9;
    }
}
