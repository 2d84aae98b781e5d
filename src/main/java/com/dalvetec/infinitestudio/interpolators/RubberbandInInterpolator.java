/*
 * Swings around begin with an amplitude that shrinks to nothing. It starts at 0 and settles on
 * begin after period_ full cosine cycles across the delay and premature-arrival window. The
 * transform interpolator shapes how the swing dies away and is linear by default. The saved form
 * adds the period as a fifth field, which case 12 in InterpolationTester reads back.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class RubberbandInInterpolator implements Interpolator {
	float period_ = 2.0f;
	float delay_ = 0.0f;	
	float preArrive_ = 0.0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	
	public RubberbandInInterpolator(float period) {
		super();
		period_ = period;
	}

	@Override
	public float interpolate(float begin, float value, float range) {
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
		
		float p = period_;
		// m is the signed swing. With the linear transform it equals begin x (t - 1) for t =
		// fixedValue / fixedRange, so it is -begin at the start and 0 at the end. With begin 100
		// and period 2, t = 0.25 gives cos(pi) = -1 and m = -75, so the output is 175. At t = 0.5,
		// cos(2pi) = 1 and m = -50, so the output is 50.
		float m = -begin;
		m += transform_.interpolate(begin, fixedValue, fixedRange);
		return (float) (begin + (m * Math.cos(2 * p * Math.PI * fixedValue / fixedRange)));
	}

	@Override
	public RubberbandInInterpolator setDelay(float delay) {
		this.delay_ = delay;
		return this;
	}
	
	@Override
	public RubberbandInInterpolator setPrematureArrival(float preArrive) {
		this.preArrive_ = preArrive;
		return this;
	}

	@Override
	public RubberbandInInterpolator loop(int count) {
		loops_ = count;
		return this;
	}

	@Override
	public RubberbandInInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public RubberbandInInterpolator setTransform(Interpolator transform) {
		transform_ = transform;
		return this;
	}
	
	@Override
	public Interpolator getTransform() {
		return transform_;
	}
	
	public void setPeriod(float period) {
		period_ = period;
	}
	
	@Override
	public int getType() {
		return 12;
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
		writer.write(Float.toString(period_));
	}
	
}
