/*
 * Runs a child interpolator forward up to a split point and backward after it, so the output
 * climbs to end and comes back to 0 within one range. It first applies the same delay and
 * premature-arrival window as the other interpolators. Its saved form is its own four fields
 * followed by the child's saved form.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class MirrorInterpolator implements Interpolator {
    float delay_ = 0.0f;	
	float preArrive_ = 0.0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	Interpolator interpolator_;

    public MirrorInterpolator(Interpolator interpolator) {
	    interpolator_ = interpolator;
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

        // The transform picks the split point: the default linear transform returns 1 x 1 / 2 =
        // 0.5, putting the turn at half of fixedRange.
        float mirror = fixedRange * transform_.interpolate(1, 1, 2);
        // With fixedRange 100 and the split at 50, fixedValue 75 asks the child for value 25 of
        // range 50, and fixedValue 100 asks for value 0. A linear child therefore returns end/2
        // and then 0.
        if(fixedValue < mirror) {
            return interpolator_.interpolate(end, fixedValue, mirror);
        } else {
            // Second half runs the child interpolator backwards
            return interpolator_.interpolate(end, (fixedRange - mirror) - (fixedValue - mirror), (fixedRange - mirror));
        }
	}

	@Override
	public MirrorInterpolator setDelay(float delay) {
		this.delay_ = delay;
		return this;
	}
	
	@Override
	public MirrorInterpolator setPrematureArrival(float preArrive) {
		this.preArrive_ = preArrive;
		return this;
	}

	@Override
	public MirrorInterpolator loop(int count) {
		loops_ = count;
		return this;
	}

	@Override
	public MirrorInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public MirrorInterpolator setTransform(Interpolator transform) {
		transform_ = transform;
		return this;
	}
	
	@Override
	public Interpolator getTransform() {
		return transform_;
	}
	
	public void setInterpolator(Interpolator interpolator) {
		interpolator_ = interpolator;
	}
	
	@Override
	public int getType() {
		return 14;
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
		// The child's fields follow directly, which is why case 14 in InterpolationTester rejoins
		// the fields from the fifth onward.
		interpolator_.save(writer);
	}
}
