/*
 * Rises past end to a peak of overshoot_ x end and settles back to end. The path is a downward
 * parabola that passes through 0 at the start of the delay and premature-arrival window and
 * through end at its close. A negative end is handled by working with its magnitude and negating
 * the result.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class OvershootInterpolator implements Interpolator {
    float overshoot_ = 1.2f;
    float delay_ = 0.0f;
    float preArrive_ = 0.0f;
    int loops_ = 0;
    int loopsCount_ = 0;
    boolean reverse_ = false;

	public OvershootInterpolator(float overshoot) {
		overshoot_ = overshoot;
	}

	@Override
	public float interpolate(float end, float value, float range) {
        float adjPreArrive = preArrive_ * range;
        float adjdelay = delay_ * range;

        adjPreArrive = (adjPreArrive > adjdelay) ? adjPreArrive : range;
        adjPreArrive = (adjPreArrive < range) ? adjPreArrive : range;

        adjdelay = (adjdelay < 0) ? 0 : adjdelay;
        adjdelay = (adjdelay > adjPreArrive) ? adjPreArrive : adjdelay;

        float fixedValue = value - adjdelay;
        fixedValue = (fixedValue > 0) ? fixedValue : 0;

        float fixedRange = range - (range - adjPreArrive);
        fixedRange -= adjdelay;
        fixedValue = (fixedValue < (adjPreArrive - adjdelay)) ? fixedValue : fixedRange;

		float overshoot = overshoot_ * end - end;
        double result;
		if(end < 0) {
			float a = -overshoot - end;
			float max = (float) (-Math.sqrt((a + end) * a) + a);
			float k = max / (-end / fixedRange);
			result = -a * Math.pow(((fixedValue - k) / k),2) + a;
            // After the final negation, the reversed output runs from end toward 0, as in the
            // positive branch.
            if(reverse_) result = (-1 * result) - end;
			return (float) result * -1;
		}
		else {
			// a is the peak. k is where the peak falls, and it solves -a((fixedRange - k)/k)^2 + a
			// = end, so k = fixedRange / (1 + sqrt((a - end)/a)). With end 100 and overshoot_ 1.2,
			// a is 120 and k is about 0.71 x fixedRange, where the curve tops out at 120 before
			// landing on 100.
			float a = overshoot + end;
			float max = (float) (-Math.sqrt((a - end) * a) + a);
			float k = max / (end / fixedRange);
			result = -a * Math.pow(((fixedValue - k) / k),2) + a;
            // Reversed, the curve starts at end, dips to end - a and finishes at 0; with end 100
            // and a = 120 it dips to -20.
            if(reverse_) result = (-1 * result) + end;
			return (float) result;
		}
	}

	@Override
	public OvershootInterpolator setDelay(float delay) {
		this.delay_ = delay;
		return this;
	}

	@Override
	public OvershootInterpolator setPrematureArrival(float preArrive) {
		this.preArrive_ = preArrive;
		return this;
	}

	@Override
	public OvershootInterpolator setTransform(Interpolator transform) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

	@Override
	public OvershootInterpolator loop(int count) {
		loops_ = count;
		return this;
	}

	@Override
	public OvershootInterpolator reverse() {
        reverse_ = !reverse_;
		return this;
	}
	
	public void setOvershoot(float overshoot) {
		overshoot_ = overshoot;
	}
	
	@Override
	public int getType() {
		return 8;
	}
	
	@Override
	public void save(BufferedWriter writer) throws IOException {
		writer.write(Integer.toString(getType()));
		writer.write(":");
		writer.write(Boolean.toString(reverse_));
		writer.write(":");
		writer.write(Float.toString(delay_));
		writer.write(":");
		writer.write(Float.toString(preArrive_));
		writer.write(":");
		writer.write(Float.toString(overshoot_));
	}

}
