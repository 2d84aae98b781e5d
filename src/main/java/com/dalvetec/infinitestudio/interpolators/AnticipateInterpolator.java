/*
 * Computes an anticipation curve for an animated value. The range is narrowed to the active window
 * by delay and premature arrival, exactly as in the other interpolators. The position is then
 * scaled to 0..1 and fed into a cubic whose dip depends on tension.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Backs up below 0 first, then swings forward to end. The tension sets how far back it goes: 0 is
 * a plain cubic ease-in with no dip.
 */
public class AnticipateInterpolator implements Interpolator {
	float tension_ = 2.0f;
	float delay_ = 0.0f;
	float preArrive_ = 0.0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;

	public AnticipateInterpolator(float tension) {
		tension_ = tension;
	}

	@Override
	public float interpolate(float end, float value, float range) {
		float adjPreArrive = preArrive_ * range;
		float adjdelay = delay_ * range;

		// adjPreArrive becomes the end of the window. Premature arrival only counts when it lies
		// after the delay, and the end never goes beyond range.
		adjPreArrive = (adjPreArrive > adjdelay) ? adjPreArrive : range;
		adjPreArrive = (adjPreArrive < range) ? adjPreArrive : range;

		adjdelay = (adjdelay < 0) ? 0 : adjdelay;
		adjdelay = (adjdelay > adjPreArrive) ? adjPreArrive : adjdelay;

		float fixedValue = value - adjdelay;
		fixedValue = (fixedValue > 0) ? fixedValue : 0;

		float fixedRange = range - (range - adjPreArrive);
		fixedRange -= adjdelay;
		// At or past the end of the window, the position is pinned to fixedRange, so t is 1. The
		// result is then end, since 1 * ((tension+1) - tension) equals 1.
		fixedValue = (fixedValue < (adjPreArrive - adjdelay)) ? fixedValue : fixedRange;

		// t^2 * ((tension + 1) * t - tension): with tension 2 the lowest point is at t = 4/9,
		// about 0.13 of end below 0, and the curve is back at 0 at t = 2/3.
		float t = fixedValue / fixedRange;
		float result = end * t * t * ((tension_ + 1) * t - tension_);
		// Reversed, the curve starts at end and rises above it, to about 1.13 of end with tension
		// 2, before settling at 0.
		if(reverse_) result = (-1 * result) + end;
		return result;
	}

	@Override
	public AnticipateInterpolator setDelay(float delay) {
		this.delay_ = delay;
		return this;
	}

	@Override
	public AnticipateInterpolator setPrematureArrival(float preArrive) {
		this.preArrive_ = preArrive;
		return this;
	}

	@Override
	public AnticipateInterpolator setTransform(Interpolator transform) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

	@Override
	public AnticipateInterpolator loop(int count) {
		loops_ = count;
		return this;
	}

	@Override
	public AnticipateInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public void save(BufferedWriter writer) throws IOException {
		// Tension is written last, after the four shared fields, under type tag 7.
		writer.write(Integer.toString(getType()));
		writer.write(":");
		writer.write(Boolean.toString(reverse_));
		writer.write(":");
		writer.write(Float.toString(delay_));
		writer.write(":");
		writer.write(Float.toString(preArrive_));
		writer.write(":");
		writer.write(Float.toString(tension_));
	}

}
