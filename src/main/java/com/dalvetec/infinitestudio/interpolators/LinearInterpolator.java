/*
 * Maps progress linearly onto 0..end after applying a delay and a premature arrival, both given as
 * fractions of the range. It saves itself in the four-field form that InterpolationTester parses.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class LinearInterpolator implements Interpolator {
	float delay_ = 0.0f;	
	float preArrive_ = 0.0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	@Override
	public float interpolate(float end, float value, float range) {
		// The output holds at 0 until delay x range and reaches end at preArrive x range; a
		// preArrive not above the delay, including the default 0, means arrive at the range's end.
		// With range 100, delay 0.2 and preArrive 0.8, value 50 gives fixedValue 30 over
		// fixedRange 60, so the result is end/2.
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
		
		float result = (fixedValue * end) / fixedRange;
		// Reversing flips the output so it runs from end down to 0.
		if(reverse_) result = (-1 * result) + end;
		return result;
	}

	@Override
	public LinearInterpolator setDelay(float delay) {
		this.delay_ = delay;
		return this;
	}
	
	@Override
	public LinearInterpolator setPrematureArrival(float preArrive) {
		this.preArrive_ = preArrive;
		return this;
	}

	@Override
	public LinearInterpolator setTransform(Interpolator transform) {
		return this;
	}
	
	@Override
	public Interpolator getTransform() {
		return null;
	}

	@Override
	public LinearInterpolator loop(int count) {
		loops_ = count;
		return this;
	}

	@Override
	public LinearInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}
	
	@Override
	public int getType() {
		return 0;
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
