/*
 * Renders an interpolator's curve onto a canvas for inspection, and rebuilds interpolators from
 * the colon-separated text that their save methods write. draw samples the curve once across the
 * width to find its lowest and highest output. It then scales the curve so any undershoot or
 * overshoot fits the canvas height, and draws it as line segments. createInterpolatorFromString
 * reads a type code, a reverse flag, a delay and a premature-arrival fraction, plus a fifth field
 * for parameterised types. For the mirror type it parses the remaining fields recursively as the
 * child.
 */
package com.dalvetec.infinitestudio.interpolators;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class InterpolationTester {
	
	public static void draw(Canvas canvas, Interpolator interp) {
		canvas.drawColor(0xffffffff);
		
		int viewWidth = canvas.getWidth();
		int viewHeight = canvas.getHeight();
		
		// Both bounds start at 0, so the scaled span always includes the zero line even when the
		// curve never reaches it.
		float minValue = 0;
		float maxValue = 0;
		for(int i=0; i<viewWidth; i++) {
			float result = interp.interpolate(viewHeight, i, viewWidth);
			if(result < minValue) minValue = result;
			if(result > maxValue) maxValue = result;
		}
		
		Paint guess = new Paint(Paint.ANTI_ALIAS_FLAG);
		guess.setStrokeWidth(2);
		
		Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
		grid.setColor(0xffcccccc);
		grid.setDither(true);
		grid.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        grid.setStyle(Paint.Style.STROKE);
		grid.setStrokeWidth(2);
		
		// The sampling pass used end = viewHeight and the drawing pass uses end = curveHeight,
		// which relies on output scaling in proportion to end. For an overshoot peaking at 1.2 x
		// viewHeight with min 0, ratio is 1/1.2, the baseline sits at the bottom and the peak
		// lands at y = 0. With an undershoot to -0.2 x viewHeight, the baseline rises by
		// viewHeight/6, so the dip still ends at the bottom edge.
		float ratio = viewHeight / (maxValue - minValue);
		float curveHeight = ratio * viewHeight;
		float baseline = viewHeight - (ratio * -minValue);
		float top = baseline - curveHeight;
		
		// The dashed guides mark output 0 (the baseline) and output end (the top); anything beyond
		// them is overshoot or undershoot.
		canvas.drawLine(0, baseline, viewWidth, baseline, grid);
		canvas.drawLine(0, top, viewWidth, top, grid);
		
		// The loop stops one short so the i + 1 sample stays inside the width; y is taken from
		// baseline because canvas y grows downward.
		for(int i=0; i<viewWidth - 1; i++) {
			float x = i;
			float y = baseline - interp.interpolate(curveHeight, i, viewWidth);
			float x2 = i + 1;
			float y2 = baseline - interp.interpolate(curveHeight, i + 1, viewWidth);
			canvas.drawLine(x, y, x2, y2, guess);
		}
		
	}

	public static Interpolator createInterpolatorFromString(String interpString) {
		Interpolator out;
		// The expected layout is type:reverse:delay:preArrive, plus a fifth field for
		// parameterised types. Fewer fields than a case reads throws
		// ArrayIndexOutOfBoundsException, and non-numeric number text throws
		// NumberFormatException. Boolean.valueOf gives false for anything but true, ignoring case.
		String[] args = interpString.split(":");
		int type = Integer.valueOf(args[0]);
		boolean reverse = Boolean.valueOf(args[1]);
		float delay = Float.valueOf(args[2]);
		float preArrive = Float.valueOf(args[3]);
		switch(type) {
		case 0: //LINEAR
			// reverse toggles a flag, so one call on a fresh instance turns it on; the fluent
			// setters return the same instance.
			if(reverse) out = new LinearInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new LinearInterpolator().setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 1: //ACCELERATE
			if(reverse) out = new AccelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new AccelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 2: //DECELERATE
			if(reverse) out = new DecelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new DecelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 3: //SMOOTH ACCEL
			if(reverse) out = new SmoothAccelInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new SmoothAccelInterpolator().setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 4: //SMOOTH DECEL
			if(reverse) out = new SmoothDecelInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new SmoothDecelInterpolator().setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 5: //ACCEL DECEL
			if(reverse) out = new AccelDecelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new AccelDecelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 6: //DECEL ACCEL
			if(reverse) out = new DecelAccelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new DecelAccelInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 7: //ANTICIPATE
			if(reverse) out = new AnticipateInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new AnticipateInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 8: //OVERSHOOT
			if(reverse) out = new OvershootInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new OvershootInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 9: //CIRCLE 
			if(reverse) out = new CircleInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new CircleInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 10: //BOOMERANG
			if(reverse) out = new BoomerangInterpolator().setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new BoomerangInterpolator().setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 11: //RUBBERBAND
			if(reverse) out = new RubberbandInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new RubberbandInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 12: //RUBBERBAND IN
			if(reverse) out = new RubberbandInInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new RubberbandInInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 13: //RUBBERBAND OUT
			if(reverse) out = new RubberbandOutInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new RubberbandOutInterpolator(Float.valueOf(args[4])).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		case 14: //MIRROR
			// Everything after the fourth field is the child's own saved form, rejoined with
			// colons. For example, 14:false:0.0:0.0:8:true:0.0:0.0:1.2 yields the child
			// 8:true:0.0:0.0:1.2, a reversed overshoot of 1.2.
			String interpChild = "";
			for(int i = 4; i < args.length; i++) {
				interpChild += args[i];
				if(i != args.length - 1) interpChild += ":";
			}
			if(reverse) out = new MirrorInterpolator(createInterpolatorFromString(interpChild)).setDelay(delay).setPrematureArrival(preArrive).reverse();
			else out = new MirrorInterpolator(createInterpolatorFromString(interpChild)).setDelay(delay).setPrematureArrival(preArrive);
			return out;
		}
		// Type codes outside 0 to 14 return null.
		return null;
	}

}
