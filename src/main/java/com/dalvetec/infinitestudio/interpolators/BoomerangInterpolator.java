/*
 * Maps a position within range onto half a sine wave scaled by end, after trimming range to the
 * active window with delay and premature arrival. The curve has no shape parameter, so its saved
 * record carries only the shared type, reverse, delay and premature-arrival fields.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Goes out and comes back: rises from 0 to end at the middle of the active window, slowing as it
 * gets there, and falls back to 0 at its end, along half a sine wave.
 */
public class BoomerangInterpolator implements Interpolator {
	float delay_ = 0.0f;
	float preArrive_ = 0.0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;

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

		// range - (range - adjPreArrive) is simply adjPreArrive, and subtracting the delay leaves
		// the length of the window. With range 10, delay 0.1 and preArrive 0.6, the window runs
		// from 1 to 6 and has length 5.
		float fixedRange = range - (range - adjPreArrive);
		fixedRange -= adjdelay;
		// Once the position reaches the end of the window, it is set to the window's length.
		// sin(π) then brings the value back to 0, up to rounding, and it stays there.
		fixedValue = (fixedValue < (adjPreArrive - adjdelay)) ? fixedValue : fixedRange;

		// A quarter of the way along gives about 0.71 of end, halfway gives end.
		float result = (float) (end * Math.sin(Math.PI * fixedValue / fixedRange));
		// Reversed, it starts at end, dips to 0 halfway and comes back to end.
		if(reverse_) result = (-1 * result) + end;
		return result;
	}

	@Override
	public BoomerangInterpolator setDelay(float delay) {
		this.delay_ = delay;
		return this;
	}

	@Override
	public BoomerangInterpolator setPrematureArrival(float preArrive) {
		this.preArrive_ = preArrive;
		return this;
	}

	@Override
	public BoomerangInterpolator setTransform(Interpolator transform) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

	@Override
	public BoomerangInterpolator loop(int count) {
		loops_ = count;
		return this;
	}

	@Override
	public BoomerangInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public int getType() {
		return 10;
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
	}

}
