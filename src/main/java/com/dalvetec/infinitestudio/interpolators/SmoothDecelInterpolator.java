/*
 * Produces an easing curve by adding a sine-shaped term to the transform interpolator's value over
 * a window trimmed by the delay and premature-arrival fractions. The sine argument runs from 0 to
 * π across the window, so the added term is never negative inside it and vanishes at both ends.
 * The setters return this for chaining; save writes type, reverse flag, delay and premature
 * arrival, with no period.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class SmoothDecelInterpolator implements Interpolator {

	float delay_ = 0f;
	float preArrive_ = 0f;

	int loops_ = 0;
	int loopsCount_ = 0;

	boolean reverse_ = false;

	Interpolator transform_ = new LinearInterpolator();

	@Override
	public float interpolate(float time, float start, float length) {
		
		float end = preArrive_ * length;
		float begin = delay_ * length;
		
		if (end <=begin)
			end = length;
		if (end >= length)
			end = length;
		if (begin < 0)
			begin = 0;
		if (begin > end)
			begin = end;
		
		// Start is shifted by the delay and clamped to 0 through newLength; a zero-width window
		// makes the later divisions give NaN or infinity.
		float newStart = start - begin;
		if(newStart<=0) newStart = 0;
		float newLength = length - (length - end) - begin;

		if (newStart >= end - begin)
			newStart = newLength;

		// Example: time 1, newLength 4, newStart 2 gives (1/2)·π·sin(π/2) = π/2, about 1.571 added
		// to the transform's value.
		double result = transform_.interpolate(time, newStart, newLength)
				+ (time / (newLength / 2)) * Math.PI
				* Math.sin(1.0 / newLength * Math.PI * newStart);

		// mirror the curve around the target value
		if (reverse_)
			result = -result + time;

		return (float) result;

	}

	@Override
	public SmoothDecelInterpolator setDelay(float percent) {

		delay_ = percent;

		return this;
	}

	@Override
	public SmoothDecelInterpolator setPrematureArrival(float percent) {

		preArrive_ = percent;

		return this;
	}

	@Override
	public SmoothDecelInterpolator loop(int times) {

		loops_ = times;

		return this;
	}

	@Override
	public SmoothDecelInterpolator reverse() {

		// Toggles rather than sets, so two calls restore the original direction.
		reverse_ = !reverse_;

		return this;
	}

	@Override
	public SmoothDecelInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}
	
	@Override
	public void save(BufferedWriter writer) throws IOException
	{
		writer.write(Integer.toString(getType()));
		writer.write(":");
		writer.write(Boolean.toString(reverse_));
		writer.write(":");
		writer.write(Float.toString(delay_));
		writer.write(":");
		writer.write(Float.toString(preArrive_));
	}

	@Override
	public int getType() {
		return 4;
	}
}
