/*
 * This is the contract shared by the animation curves: interpolate maps a time to a value, the
 * setters adjust the window and direction, and save persists the settings. getType returns the
 * numeric tag that save writes first, which tells the curves apart in a saved record.
 */
package com.dalvetec.infinitestudio.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * A curve that maps time within a duration to a value between 0 and change. Delay and premature
 * arrival are fractions of the duration that shorten the active window; the setters return the
 * interpolator so calls can be chained.
 */
public interface Interpolator {

	float interpolate(float change, float time, float duration);

	Interpolator setDelay(float delay);

	Interpolator setPrematureArrival(float prematureArrival);

	Interpolator loop(int loops);

	/**
	 * Toggles the reverse flag, so calling it twice restores the curve.
	 */
	Interpolator reverse();

	Interpolator setTransform(Interpolator transform);

	Interpolator getTransform();

	/**
	 * Writes type:reverse:delay:preArrive, then any parameter of the curve, in the form
	 * InterpolationTester.createInterpolatorFromString reads back.
	 */
	void save(BufferedWriter writer) throws IOException;

	int getType();
}
