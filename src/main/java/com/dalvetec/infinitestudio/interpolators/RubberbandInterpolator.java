/*
 * Computes an oscillating value for an animation curve. interpolate maps the delay and
 * premature-arrival fractions onto a sub-window of length, asks the transform interpolator for its
 * value on that window, and scales the gap between time and that value by a sine running period_
 * full cycles across the window. Settings are plain fields read on each call, the fluent setters
 * return this for chaining, and save writes them as one colon-separated record headed by getType.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class RubberbandInterpolator implements Interpolator {

	float period_ = 2f;

	float delay_ = 0f;
	float preArrive_ = 0f;

	int loops_ = 0;
	int loopsCount_ = 0;

	boolean reverse_ = false;

	Interpolator transform_ = new LinearInterpolator();
	
	public RubberbandInterpolator(float period) {
		this.period_ = period;
	}
	
	@Override
	public float interpolate(float time, float start, float length) {
		
		// Window bounds as fractions of length; with both fractions at 0, end falls back to
		// length, so the window is the whole range.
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
		
		// Example: length 10, delay 0.2, preArrive 0.8 give begin 2, end 8, newLength 6; start
		// 2.75 becomes newStart 0.75, kept between 0 and newLength.
		float newStart = start - begin;
		if(newStart<=0) newStart = 0;
		float newLength = length - (length - end) - begin;

		
		float time2 = time;

		if (newStart >= end - begin)
			newStart = newLength;
		
		float p = period_;
		
		// nya is time minus the transform's value; in the example with period 2, nyb is 4π·0.75/6
		// = π/2, so the result equals nya. A zero newLength yields NaN rather than an exception.
		double nya = -((-time2) + transform_.interpolate(time, newStart, newLength));
		double nyb = 2*p*Math.PI*newStart/newLength;
		double result = nya * Math.sin(nyb);
		
		return (float) result;
	}

	@Override
	public RubberbandInterpolator setDelay(float percent) {

		delay_ = percent;

		return this;
	}

	@Override
	public RubberbandInterpolator setPrematureArrival(float percent) {

		preArrive_ = percent;

		return this;
	}

	@Override
	public RubberbandInterpolator loop(int times) {

		loops_ = times;

		return this;
	}

	@Override
	public RubberbandInterpolator reverse() {

		reverse_ = !reverse_;

		return this;
	}

	@Override
	public RubberbandInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}
	
	public void setPeriod(float p)
	{
		period_ = p;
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
		writer.write(":");
		writer.write(Float.toString(period_));
	}

	@Override
	public int getType() {
		return 11;
	}
}
