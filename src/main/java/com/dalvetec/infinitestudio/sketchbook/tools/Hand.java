/*
 * Turns one- and two-finger touches into camera transforms for panning, zooming and rotating the
 * view. Each gesture keeps the camera matrix from its down event, and every move rebuilds the
 * camera as that snapshot followed by the finger motion. The static point fields are shared by all
 * calls, and onMultiUp clears them, so the next move restarts the gesture through onDown or
 * onMultiDown. On release, a short, fast change in finger spread goes to pinchListener; otherwise
 * the camera settles around the fingers' last midpoint.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class Hand {
	
	/**
	 * Camera matrix from the latest down event; each move is applied on top of this snapshot, so
	 * moves never build on each other.
	 */
	private static Matrix downMatrix = new Matrix();
	
	/**
	 * First-touch positions in screen pixels; null means no gesture is active, so the move
	 * handlers first call the matching down handler.
	 */
	private static Point downPoint1, downPoint2;
	/**
	 * Latest finger positions of a two-finger gesture, which onMultiUp reads to measure the final
	 * spread and midpoint.
	 */
	private static Point prevPoint1, prevPoint2;
	
	public static OnPinchListener pinchListener;
	
	//while set, touch input is ignored
	public static boolean lock = false;
	
	private boolean down = false;
	
	public static void onDown(float x, float y) {
		if(lock) return;
		multi = false;
		// While the camera animates, no down point is stored, so onMove keeps retrying onDown and
		// only starts panning once the animation ends.
		if(Camera.isAnimating()) return;
		downPoint1 = new Point(x, y);
		downMatrix.set(Camera.getMatrix());
	}

	public static void onMove(float x, float y) {
		if(lock) return;
		if(downPoint1 == null) onDown(x, y);
		if(downPoint1 == null) return;
		if(multi == false) {
			Matrix matrix = new Matrix();
			Point nextPoint1 = new Point(x, y);
			// Example: down at (100, 100) and finger now at (130, 90) gives a translation of (30,
			// -10), which postScale then multiplies by Camera.hardwareScale.
			matrix.setTranslate(nextPoint1.x - downPoint1.x, nextPoint1.y - downPoint1.y);
			matrix.postScale(Camera.hardwareScale, Camera.hardwareScale);
			Matrix camera = new Matrix();
			camera.set(downMatrix);
			camera.postConcat(matrix);
			Camera.setMatrix(camera);
		}
	}
	
	
	/**
	 * Set by onMultiDown and cleared only by onDown; while it is true, onMove leaves the camera
	 * unchanged.
	 */
	private static boolean multi = false;
	
	public static void onMultiDown(float x1, float y1, float x2, float y2) {
		if(lock) return;
		// Time and spread are recorded even while the camera animates, so the pinch check in
		// onMultiUp always has a starting value.
		startTime = System.currentTimeMillis();
		startLength = (float) Math.sqrt( Math.pow(x2 - x1, 2f) + Math.pow(y2 - y1, 2f));
		multi = true;
		Point nextPoint1 = new Point(x1, y1);
		Point nextPoint2 = new Point(x2, y2);
		float px1 = nextPoint1.x;
		float py1 = nextPoint1.y;
		float px2 = nextPoint2.x;
		float py2 = nextPoint2.y;
		if(Camera.isAnimating()) return;
		downPoint1 = new Point(px1, py1);
		downPoint2 = new Point(px2, py2);
		prevPoint1 = new Point(px1, py1);
		prevPoint2 = new Point(px2, py2);
		downMatrix.set(Camera.getMatrix());
	}

	public static void onMultiMove(float x1, float y1, float x2, float y2) {
		if(lock) return;
		if(downPoint1 == null || downPoint2 == null) onMultiDown(x1, y1, x2, y2);
		Point downPoint1 = Hand.downPoint1;
		Point downPoint2 = Hand.downPoint2;
		if(Hand.downPoint1 == null || Hand.downPoint2 == null) return;
		
		Point p1 = new Point(x1, y1);
		Point p2 = new Point(x2, y2);
		float px1 = p1.x;
		float py1 = p1.y;
		float px2 = p2.x;
		float py2 = p2.y;
		
		prevPoint1.set(px1, py1);
		prevPoint2.set(px2, py2);
		
		Matrix matrix = new Matrix();
		float[] src = {downPoint1.x, downPoint1.y, downPoint2.x, downPoint2.y};
		float[] dst = {px1, py1, px2, py2};
		// With two point pairs, setPolyToPoly builds a translate, rotate and uniform scale that
		// carries the two down points onto the current finger positions.
		matrix.setPolyToPoly(src, 0, dst, 0, 2);
		
		matrix.postScale(Camera.hardwareScale, Camera.hardwareScale);
		Matrix m = new Matrix();
		m.set(downMatrix);
		m.postConcat(matrix);
		Camera.setMatrix(m);
		
		//snap to an orthogonal direction when rotation is disabled
		if(!Camera.rotate) {
			// The pivot is the midpoint of the current fingers in screen pixels.
			float pivotX = (prevPoint1.x + prevPoint2.x) / 2;
			float pivotY = (prevPoint1.y + prevPoint2.y) / 2;
			Camera.snapToOrthagonalDirection(pivotX, pivotY);
		}
	}

	//start time of the multi press, used to measure the pinch duration
	private static long startTime;
	//start length between two fingers
	private static float startLength;
	
	public interface OnPinchListener {
		//detecting pinches so that we can have both pinching and zooming
		public void onPinch();
	}
	
	public static void onMultiUp(final Animator.AnimatorListener listener) {
		// Reads the last recorded finger positions, not the down positions.
		Point downPoint1 = Hand.prevPoint1;
		Point downPoint2 = Hand.prevPoint2;
		if(downPoint1 == null || downPoint2 == null) return;
		Point p1 = new Point(downPoint1.x, downPoint1.y);
		Point p2 = new Point(downPoint2.x, downPoint2.y);
		float endLength = (float) Math.sqrt( Math.pow(p2.x - p1.x, 2f) + Math.pow(p2.y - p1.y, 2f));
		// Mapping through the reverse camera matrix turns the settle destination into the fingers'
		// midpoint in canvas coordinates.
		p1.transform(Camera.getReverseMatrix());
		p2.transform(Camera.getReverseMatrix());
		final float txDestination = (p1.x + p2.x) / 2;
		final float tyDestination = (p1.y + p2.y) / 2;
		
		//check for a pinch
		float difference = Math.abs(endLength - startLength) / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Main.res.getDisplayMetrics());
		float duration = System.currentTimeMillis() - startTime;
		if(pinchListener != null && (difference > 70 * 4) && (duration > 10) && (duration < 100)) {
			pinchListener.onPinch();
		} else {
			Camera.settleOrientation(txDestination, tyDestination, new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// Each animation frame posts an INVALIDATE message to the main handler so the
					// view redraws.
					Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
				}
			}, listener);
		}

		// Clearing the points ends the gesture; the next move event starts a new one.
		Hand.downPoint1 = null;
		Hand.downPoint2 = null;
		Hand.prevPoint1 = null;
		Hand.prevPoint2 = null;
	}
	
	
	/**
	 * Returns angle2 minus angle1 in degrees, wrapped into -180 to 180; for example, 10 and 350
	 * give -20.
	 */
	private static float getDifferenceAngle(double angle1, double angle2) {
		double angle = (angle2 - angle1);
		while(angle < -180) {
			angle += 360;
		}
		while(angle > 180) {
			angle -= 360;
		}
		return (float) (angle);
	}
	
	public static void onUp() {
		
	}
	
}
