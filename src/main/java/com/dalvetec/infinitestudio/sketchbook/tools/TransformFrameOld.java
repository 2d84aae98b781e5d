/*
 * Keeps one four-corner frame as static state in canvas coordinates, turns touch gestures into
 * edits of its corners, and keeps a shared matrix that maps the corners saved at the last
 * createFrame onto the current ones. createFrame or reset must run first, because every other
 * method reads the corners and most would fail while they are null. A one-finger gesture runs
 * onDown, which sorts the touch into a touch case, then onMove for each step, which edits the
 * corners for that case and rebuilds the matrix, then onUp, which clears the case. Two-finger
 * gestures either go to Hand or rotate, scale and move the whole frame. transform animates any
 * matrix onto the corners, and the rotate, flip and nudge helpers all go through it.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class TransformFrameOld {

	/**
	 * Current corners in canvas coordinates. They stay null until createFrame runs, and draw
	 * returns early while any of them is null.
	 */
	private static Point topLeft, topRight, bottomRight, bottomLeft;
	/**
	 * Corners as set by the last createFrame. They are the source quad for every setPolyToPoly
	 * call, and getBounds reads them.
	 */
	private static Point origTopLeft, origTopRight, origBottomRight, origBottomLeft;
	/**
	 * Maps the original quad onto the current one. It is public and shared, rebuilt by
	 * updateMatrix and onMultiMove, reset by createFrame and overwritten by setMatrix.
	 */
	public static Matrix matrix = new Matrix();
	private static Point[] points;
	/**
	 * move stays false after onDown until an unlocked drag passes TOUCH_SIZE, or becomes true at
	 * once when locked. longpress is set by longpress(), cleared by onDown and onUp, and changes
	 * how an unlocked MOVE acts.
	 */
	private static boolean move, longpress = false;
	/**
	 * downX and downY hold the last touch in canvas space, and downRadius and downAngle hold its
	 * distance and angle from the center. onMove replaces all four after each step, so each step
	 * applies only the change since the previous event. The p-prefixed fields hold the previous
	 * two-finger midpoint, span and angle.
	 */
	private static float downX, downY, downRadius, downAngle, ptx, pty, tX, tY,
			pA, zoom = 1, pZoom = 1, rotationDelta;
	/**
	 * Grab radius in screen pixels, set by createFrame to twice GuideLines.TOUCH_SIZE. onDown
	 * divides it by the camera zoom, but onMove compares canvas distances against the undivided
	 * value.
	 */
	public static float TOUCH_SIZE = 80;
	/**
	 * When true, onMove scales, moves or rotates the frame as a whole and draw adds a shadow
	 * outline. When false, corners and edges are edited one at a time. It also forces two-finger
	 * gestures onto Hand.
	 */
	public static boolean locked = true;
	/**
	 * Holds one of the codes below. onDown sets it, onMove may change an edge code to its slide
	 * code, and onUp and onMultiDown reset it to NOTHING.
	 */
	private static int touchCase;
	/**
	 * Chosen once in onMultiDown and read by onMultiMove and onMultiUp, so one two-finger gesture
	 * never switches between Hand and the frame.
	 */
	private static boolean useHand;

	/**
	 * Touch cases. In onMove, any code without its own branch, NOTHING included, rotates the frame
	 * about its center.
	 */
	public static final int NOTHING = 0;
	public static final int MOVE = 1;
	public static final int ROTATE = 2;
	public static final int TOP_LEFT = 3;
	public static final int TOP = 4;
	public static final int TOP_RIGHT = 5;
	public static final int RIGHT = 6;
	public static final int BOTTOM_RIGHT = 7;
	public static final int BOTTOM = 8;
	public static final int BOTTOM_LEFT = 9;
	public static final int LEFT = 10;
	public static final int TOP_SLIDE = 11;
	public static final int RIGHT_SLIDE = 12;
	public static final int BOTTOM_SLIDE = 13;
	public static final int LEFT_SLIDE = 14;

	/**
	 * Copies the coordinates into new Points, so the caller's Points are never shared with this
	 * frame. Resetting the matrix keeps it consistent, because with original and current corners
	 * equal the identity maps one onto the other.
	 */
	public static void createFrame(Point topLeft, Point topRight,
			Point bottomRight, Point bottomLeft) {

		TOUCH_SIZE = GuideLines.TOUCH_SIZE * 2;
		TransformFrameOld.topLeft = new Point(topLeft.x, topLeft.y);
		TransformFrameOld.topRight = new Point(topRight.x, topRight.y);
		TransformFrameOld.bottomRight = new Point(bottomRight.x, bottomRight.y);
		TransformFrameOld.bottomLeft = new Point(bottomLeft.x, bottomLeft.y);

		TransformFrameOld.origTopLeft = new Point(topLeft.x, topLeft.y);
		TransformFrameOld.origTopRight = new Point(topRight.x, topRight.y);
		TransformFrameOld.origBottomRight = new Point(bottomRight.x, bottomRight.y);
		TransformFrameOld.origBottomLeft = new Point(bottomLeft.x, bottomLeft.y);

		matrix.reset();
	}

	/**
	 * Corners are taken clockwise from top-left, the same order that updateMatrix uses in both its
	 * arrays.
	 */
	private static void createFrame(RectF bounds) {
		createFrame(new Point(bounds.left, bounds.top),
				new Point(bounds.right, bounds.top),
				new Point(bounds.right, bounds.bottom), new Point(bounds.left,
						bounds.bottom));
	}

	/**
	 * Works on copies mapped through the camera matrix, so the stored corners stay in canvas space
	 * while the lines are drawn in screen space. When locked, the shadow outline is drawn first
	 * and the normal outline on top of it.
	 */
	public static void draw(Canvas canvas) {
		if (topLeft == null || topRight == null || bottomRight == null
				|| bottomLeft == null)
			return;
		Matrix local = Camera.getMatrix();
		Point topLeft = new Point(TransformFrameOld.topLeft.x, TransformFrameOld.topLeft.y);
		Point topRight = new Point(TransformFrameOld.topRight.x, TransformFrameOld.topRight.y);
		Point bottomRight = new Point(TransformFrameOld.bottomRight.x,
				TransformFrameOld.bottomRight.y);
		Point bottomLeft = new Point(TransformFrameOld.bottomLeft.x, TransformFrameOld.bottomLeft.y);
		topLeft.transform(local);
		topRight.transform(local);
		bottomRight.transform(local);
		bottomLeft.transform(local);

		if (locked) {
			canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y,
					GuideLines.shadowPaint);
			canvas.drawLine(topRight.x, topRight.y, bottomRight.x,
					bottomRight.y, GuideLines.shadowPaint);
			canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x,
					bottomRight.y, GuideLines.shadowPaint);
			canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y,
					GuideLines.shadowPaint);

		}
		canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y,
				GuideLines.paint);
		canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y,
				GuideLines.paint);
		canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x,
				bottomRight.y, GuideLines.paint);
		canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y,
				GuideLines.paint);

	}

	/**
	 * Returns a copy, so callers can't change the shared matrix through the result.
	 */
	public static Matrix getMatrix() {
		Matrix mat = new Matrix();
		mat.set(matrix);
		return mat;
	}

	/**
	 * If the matrix is singular, for example when the frame has collapsed to a line, Matrix.invert
	 * leaves m untouched and the identity is returned.
	 */
	public static Matrix getReverseMatrix() {
		Matrix m = new Matrix();
		matrix.invert(m);
		return m;
	}


	/**
	 * Clearing both flags here means a long press from an earlier gesture never carries into a new
	 * one.
	 */
	public static void onDown(float x, float y) {
		longpress = move = false;
		// Screen coordinates are mapped into canvas space before any hit test, because the corners
		// are stored there.
		Matrix m = Camera.getReverseMatrix();
		Point point = new Point(x, y);
		Point transformedPoint = point.copy();
		transformedPoint.transform(m);
		x = transformedPoint.x;
		y = transformedPoint.y;

		downX = transformedPoint.x;
		downY = transformedPoint.y;

		// The center is the average of the four corners. downRadius and downAngle give the
		// reference for the first rotate or push step in onMove.
		Point c = getCenter();
		Line l = new Line(c.x, c.y, x, y);
		downRadius = l.getLength();
		downAngle = l.getAngle();

		// The grab radius in canvas units. For example, a TOUCH_SIZE of 80 at camera zoom 2 gives
		// 40.
		float touchSize = TOUCH_SIZE / Camera.getZoom();

		// The larger of the horizontal and vertical distances from the center to topLeft, which is
		// roughly half the frame's size.
		float size = Math.max(
				Math.abs(c.x - topLeft.x),
				Math.abs(c.y - topLeft.y));

		Main.handler.obtainMessage(8);
		// On a small frame a touch inside the circle becomes MOVE before any handle is tested, so
		// the frame can still be dragged. For example, with touchSize 40 and a frame 100 wide,
		// size is 50, which is below 80. Corners are tested before edges, so a touch near a corner
		// always picks the corner.
		if (size < touchSize * 2 && contains(x, y)) {
			touchCase = MOVE;
			downX = x;
			downY = y;
		} else if (UsefulMethods.dist(x, y, topLeft.x, topLeft.y) < touchSize) {
			touchCase = TOP_LEFT;
		} else if (UsefulMethods.dist(x, y, topRight.x, topRight.y) < touchSize) {
			touchCase = TOP_RIGHT;
		} else if (UsefulMethods.dist(x, y, bottomRight.x, bottomRight.y) < touchSize) {
			touchCase = BOTTOM_RIGHT;
		} else if (UsefulMethods.dist(x, y, bottomLeft.x, bottomLeft.y) < touchSize) {
			touchCase = BOTTOM_LEFT;
		} else if (new Line(topLeft, topRight).getClosestPoint(
				new Point(x, y), 5) != null
				&& UsefulMethods.dist(x, y,
						new Line(topLeft, topRight).getClosestPoint(new Point(x, y),
								5).x, new Line(topLeft, topRight)
								.getClosestPoint(new Point(x, y), 5).y) < touchSize) {
			touchCase = TOP;
		} else if (new Line(topRight, bottomRight).getClosestPoint(
				new Point(x, y), 5) != null
				&& UsefulMethods.dist(x, y,
						new Line(topRight, bottomRight).getClosestPoint(
								new Point(x, y), 5).x,
						new Line(topRight, bottomRight).getClosestPoint(
								new Point(x, y), 5).y) < touchSize) {
			touchCase = RIGHT;
		} else if (new Line(bottomLeft, bottomRight).getClosestPoint(
				new Point(x, y), 5) != null
				&& UsefulMethods.dist(x, y,
						new Line(bottomLeft, bottomRight).getClosestPoint(
								new Point(x, y), 5).x,
						new Line(bottomLeft, bottomRight).getClosestPoint(
								new Point(x, y), 5).y) < touchSize) {
			touchCase = BOTTOM;
		} else if (new Line(topLeft, bottomLeft).getClosestPoint(
				new Point(x, y), 5) != null
				&& UsefulMethods.dist(x, y,
						new Line(topLeft, bottomLeft).getClosestPoint(
								new Point(x, y), 5).x,
						new Line(topLeft, bottomLeft).getClosestPoint(
								new Point(x, y), 5).y) < touchSize) {
			touchCase = LEFT;
		} else if (locked || contains(x, y)) {
			touchCase = MOVE;
			downX = x;
			downY = y;
		}
	}

	/**
	 * The average of the four corners, which is the center of a parallelogram but not of a general
	 * quadrilateral.
	 */
	public static Point getCenter() {
		return new Point((topLeft.x + topRight.x + bottomLeft.x + bottomRight.x) / 4,
				(topLeft.y + topRight.y + bottomLeft.y + bottomRight.y) / 4);
	}

	public static void onMove(float x, float y) {
		Matrix m = Camera.getReverseMatrix();
		Point point = new Point(x, y);
		Point transformedPoint = point.copy();
		transformedPoint.transform(m);
		x = transformedPoint.x;
		y = transformedPoint.y;

		float origX = transformedPoint.x;
		float origY = transformedPoint.y;

		// A locked frame follows the finger at once, with no drag threshold.
		if (locked) {
			move = true;
		}

		if (!move) {
			// An unlocked touch edits nothing until it has moved more than TOUCH_SIZE canvas units
			// from the down point.
			if (UsefulMethods.dist(downX, downY, x, y) > TOUCH_SIZE) {
				move = true;
				Line l = new Line(downX, downY, x, y);
				float angle = l.getAngle();
				// a drag that runs along the grabbed edge turns into a slide of that edge
				switch (touchCase) {
					case TOP:
						// Takes the absolute difference between the edge angle and the drag angle
						// in degrees, mod 360, truncated to an int. From 21 to 159 or 201 to 339
						// the drag crosses the edge and it stays a push. Otherwise the drag is
						// within about 20 degrees of parallel and becomes a slide. For example, an
						// edge at 0 degrees and a drag at 10 gives a difference of 10, so it
						// slides; a drag at 90 keeps TOP.
						if (Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, topRight).getAngle()) - Math.toDegrees(angle)) % 360)) > 20 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, topRight).getAngle()) - Math.toDegrees(angle)) % 360)) < 160 ||
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, topRight).getAngle()) - Math.toDegrees(angle)) % 360)) > 200 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, topRight).getAngle()) - Math.toDegrees(angle)) % 360)) < 340) {
							touchCase = TOP;
						}
						else {
							touchCase = TOP_SLIDE;
						}
						break;
					case BOTTOM:
						if (Math.abs((int) (Math.abs(Math.toDegrees(new Line(bottomLeft, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) > 20 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(bottomLeft, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) < 160 ||
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(bottomLeft, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) > 200 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(bottomLeft, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) < 340) {
							touchCase = BOTTOM;
						}
						else {
							touchCase = BOTTOM_SLIDE;
						}
						break;
					case LEFT:
						if (Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, bottomLeft).getAngle()) - Math.toDegrees(angle)) % 360)) > 20 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, bottomLeft).getAngle()) - Math.toDegrees(angle)) % 360)) < 160 ||
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, bottomLeft).getAngle()) - Math.toDegrees(angle)) % 360)) > 200 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topLeft, bottomLeft).getAngle()) - Math.toDegrees(angle)) % 360)) < 340) {
							touchCase = LEFT;
						}
						else {
							touchCase = LEFT_SLIDE;
						}
						break;
					case RIGHT:
						if (Math.abs((int) (Math.abs(Math.toDegrees(new Line(topRight, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) > 20 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topRight, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) < 160 ||
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topRight, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) > 200 &&
								Math.abs((int) (Math.abs(Math.toDegrees(new Line(topRight, bottomRight).getAngle()) - Math.toDegrees(angle)) % 360)) < 340) {
							touchCase = RIGHT;
						}
						else {
							touchCase = RIGHT_SLIDE;
						}
						break;
				}
				// Moving the reference point to where the threshold was crossed stops the
				// threshold distance from being applied as one jump.
				downX = x;
				downY = y;
			}
		}

		if (!move)
			return;

		// The change in radius and angle is measured from the center before this step changes any
		// corner.
		Point c = getCenter();
		Line l = new Line(c.x, c.y, x, y);
		float dR = l.getLength() - downRadius;
		float dA = l.getAngle() - downAngle;


		float dx = origX - downX;
		float dy = origY - downY;
		Line l3 = new Line(downX, downY, origX, origY);
		float a = l3.getAngle();
		float len = l3.getLength();

		// Two test points are mapped through the matrix to read its orientation. For edge cases,
		// dx is negated when the matrix swaps the y order of the points, and dy is negated when it
		// swaps their x order.
		Point testTL = new Point(-1, -1);
		Point testBR = new Point(1, 1);
		testTL.transform(matrix);
		testBR.transform(matrix);
		if (touchCase == LEFT || touchCase == RIGHT || touchCase == TOP || touchCase == BOTTOM) {
			if (testTL.y > testBR.y) {
				dx = -1 * dx;
			}
			if (testTL.x > testBR.x) {
				dy = -1 * dy;
			}
		}

		Main.handler.obtainMessage(8);

		if (locked) {
			// The corner scales uniformly about the opposite corner, which is left out because it
			// is the pivot. The factor is the finger's distance from the pivot over the current
			// diagonal. For example, a diagonal of 100 with the finger 150 away gives 1.5.
			if (touchCase == TOP_LEFT) {
				Line hyp = new Line(bottomRight, topLeft);
				l3 = new Line(bottomRight, new Point(x, y));
				float s = l3.getLength() / hyp.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, bottomRight.x, bottomRight.y);
				topLeft.transform(scale);
				topRight.transform(scale);
				bottomLeft.transform(scale);
			} else if (touchCase == TOP_RIGHT) {
				Line top = new Line(bottomLeft, topRight);
				l3 = new Line(bottomLeft, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, bottomLeft.x, bottomLeft.y);
				topLeft.transform(scale);
				bottomRight.transform(scale);
				topRight.transform(scale);
			} else if (touchCase == BOTTOM_LEFT) {
				Line top = new Line(topRight, bottomLeft);
				l3 = new Line(topRight, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, topRight.x, topRight.y);
				topLeft.transform(scale);
				bottomLeft.transform(scale);
				bottomRight.transform(scale);
			} else if (touchCase == BOTTOM_RIGHT) {
				Line top = new Line(topLeft, bottomRight);
				l3 = new Line(topLeft, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, topLeft.x, topLeft.y);
				bottomRight.transform(scale);
				topRight.transform(scale);
				bottomLeft.transform(scale);
			} else if (touchCase == TOP) {
				Line top = new Line(topLeft, topRight);
				Point p = top.getCenter();
				Point center = getCenter();
				top = new Line(center, p);
				l3 = new Line(center, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, center.x, center.y);
				bottomRight.transform(scale);
				topRight.transform(scale);
				bottomLeft.transform(scale);
				topLeft.transform(scale);

			} else if (touchCase == BOTTOM) {
				Line bottom = new Line(bottomLeft, bottomRight);
				Point p = bottom.getCenter();
				Point center = getCenter();
				Line top = new Line(center, p);
				l3 = new Line(center, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, center.x, center.y);
				bottomRight.transform(scale);
				topRight.transform(scale);
				bottomLeft.transform(scale);
				topLeft.transform(scale);
			} else if (touchCase == LEFT) {
				Line top = new Line(topLeft, bottomLeft);
				Point p = top.getCenter();
				Point center = getCenter();
				top = new Line(center, p);
				l3 = new Line(center, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, center.x, center.y);
				bottomRight.transform(scale);
				topRight.transform(scale);
				bottomLeft.transform(scale);
				topLeft.transform(scale);
			} else if (touchCase == RIGHT) {
				Line top = new Line(topRight, bottomRight);
				Point p = top.getCenter();
				Point center = getCenter();
				top = new Line(center, p);
				l3 = new Line(center, new Point(x, y));
				float s = l3.getLength() / top.getLength();
				Matrix scale = new Matrix();
				scale.setScale(s, s, center.x, center.y);
				bottomRight.transform(scale);
				topRight.transform(scale);
				bottomLeft.transform(scale);
				topLeft.transform(scale);
			} else if (touchCase == MOVE) {
				topLeft.x = topLeft.x + dx;
				topLeft.y = topLeft.y + dy;

				topRight.x = topRight.x + dx;
				topRight.y = topRight.y + dy;

				bottomRight.x = bottomRight.x + dx;
				bottomRight.y = bottomRight.y + dy;

				bottomLeft.x = bottomLeft.x + dx;
				bottomLeft.y = bottomLeft.y + dy;
			} else {
				// Any other case rotates about the pre-step center by the change in angle,
				// converted to degrees for Matrix.
				Matrix r = new Matrix();
				r.setRotate((float) Math.toDegrees(dA), c.x, c.y);
				topLeft.transform(r);
				topRight.transform(r);
				bottomRight.transform(r);
				bottomLeft.transform(r);
			}
		} else {
			// Unlocked, a grabbed corner jumps to the finger, and the other three stay where they
			// are.
			if (touchCase == TOP_LEFT) {
				topLeft.x = x;
				topLeft.y = y;
			} else if (touchCase == TOP_RIGHT) {
				topRight.x = x;
				topRight.y = y;
			} else if (touchCase == BOTTOM_RIGHT) {
				bottomRight.x = x;
				bottomRight.y = y;
			} else if (touchCase == BOTTOM_LEFT) {
				bottomLeft.x = x;
				bottomLeft.y = y;
			} else if (touchCase == TOP_SLIDE) {
				// Moves both ends of the edge along the edge's own direction by the whole drag
				// length. The sign follows whether the drag points within 90 degrees of that
				// direction. For example, an edge at 0 degrees and a drag at 180 gives a
				// difference of 180, so the edge moves by minus len.
				double edgeAngle = new Line(topLeft, topRight).getAngle();
				int diff = (int) (Math.abs(Math.toDegrees(edgeAngle) - Math.toDegrees(a)) % 360);
				float slide = diff > 90 && diff < 270 ? -len : len;
				topLeft.x = (float) (topLeft.x + Math.cos(edgeAngle) * slide);
				topLeft.y = (float) (topLeft.y + Math.sin(edgeAngle) * slide);
				topRight.x = (float) (topRight.x + Math.cos(edgeAngle) * slide);
				topRight.y = (float) (topRight.y + Math.sin(edgeAngle) * slide);
			} else if (touchCase == BOTTOM_SLIDE) {
				double edgeAngle = new Line(bottomLeft, bottomRight).getAngle();
				int diff = (int) (Math.abs(Math.toDegrees(edgeAngle) - Math.toDegrees(a)) % 360);
				float slide = diff > 90 && diff < 270 ? -len : len;
				bottomLeft.x = (float) (bottomLeft.x + Math.cos(edgeAngle) * slide);
				bottomLeft.y = (float) (bottomLeft.y + Math.sin(edgeAngle) * slide);
				bottomRight.x = (float) (bottomRight.x + Math.cos(edgeAngle) * slide);
				bottomRight.y = (float) (bottomRight.y + Math.sin(edgeAngle) * slide);
			} else if (touchCase == LEFT_SLIDE) {
				// The left and right slides take their direction from bottom to top.
				double edgeAngle = new Line(bottomLeft, topLeft).getAngle();
				int diff = (int) (Math.abs(Math.toDegrees(edgeAngle) - Math.toDegrees(a)) % 360);
				float slide = diff > 90 && diff < 270 ? -len : len;
				topLeft.x = (float) (topLeft.x + Math.cos(edgeAngle) * slide);
				topLeft.y = (float) (topLeft.y + Math.sin(edgeAngle) * slide);
				bottomLeft.x = (float) (bottomLeft.x + Math.cos(edgeAngle) * slide);
				bottomLeft.y = (float) (bottomLeft.y + Math.sin(edgeAngle) * slide);
			} else if (touchCase == RIGHT_SLIDE) {
				double edgeAngle = new Line(bottomRight, topRight).getAngle();
				int diff = (int) (Math.abs(Math.toDegrees(edgeAngle) - Math.toDegrees(a)) % 360);
				float slide = diff > 90 && diff < 270 ? -len : len;
				topRight.x = (float) (topRight.x + Math.cos(edgeAngle) * slide);
				topRight.y = (float) (topRight.y + Math.sin(edgeAngle) * slide);
				bottomRight.x = (float) (bottomRight.x + Math.cos(edgeAngle) * slide);
				bottomRight.y = (float) (bottomRight.y + Math.sin(edgeAngle) * slide);
			} else if (touchCase == TOP) {
				// The two edges move along a normal built from the average angle of the top and
				// bottom edges. With both edges at angle 0 the normal is pi/2, so both top corners
				// move by (0, dy).
				Line top = new Line(topLeft, topRight);
				Line bottom = new Line(bottomLeft, bottomRight);
				double angle = (top.getAngle() + bottom.getAngle()) / 2;
				double normal = (float) (angle + Math.PI / 2);
				topLeft.x = (float) (topLeft.x + Math.cos(normal) * dy);
				topLeft.y = (float) (topLeft.y + Math.sin(normal) * dy);
				topRight.x = (float) (topRight.x + Math.cos(normal) * dy);
				topRight.y = (float) (topRight.y + Math.sin(normal) * dy);
			} else if (touchCase == BOTTOM) {
				Line top = new Line(topLeft, topRight);
				Line bottom = new Line(bottomLeft, bottomRight);
				double angle = (top.getAngle() + bottom.getAngle()) / 2;
				double normal = (float) (angle + Math.PI / 2);
				// Subtracting the normal times -dy equals adding it times dy, so the bottom edge
				// moves the same way as the top edge for the same step.
				bottomLeft.x = (float) (bottomLeft.x - Math.cos(normal) * -dy);
				bottomLeft.y = (float) (bottomLeft.y - Math.sin(normal) * -dy);
				bottomRight.x = (float) (bottomRight.x - Math.cos(normal) * -dy);
				bottomRight.y = (float) (bottomRight.y - Math.sin(normal) * -dy);
			} else if (touchCase == LEFT) {
				// The same as TOP, but with the left and right edges and dx. The left corners move
				// along the normal of their averaged bottom-to-top angle.
				Line left = new Line(bottomLeft, topLeft);
				Line right = new Line(bottomRight, topRight);
				double angle = (left.getAngle() + right.getAngle()) / 2;
				double normal = (float) (angle + Math.PI / 2);
				topLeft.x = (float) (topLeft.x + Math.cos(normal) * dx);
				topLeft.y = (float) (topLeft.y + Math.sin(normal) * dx);
				bottomLeft.x = (float) (bottomLeft.x + Math.cos(normal) * dx);
				bottomLeft.y = (float) (bottomLeft.y + Math.sin(normal) * dx);
			} else if (touchCase == RIGHT) {
				Line left = new Line(bottomLeft, topLeft);
				Line right = new Line(bottomRight, topRight);
				double angle = (left.getAngle() + right.getAngle()) / 2;
				double normal = (float) (angle + Math.PI / 2);
				topRight.x = (float) (topRight.x - Math.cos(normal) * -dx);
				topRight.y = (float) (topRight.y - Math.sin(normal) * -dx);
				bottomRight.x = (float) (bottomRight.x - Math.cos(normal) * -dx);
				bottomRight.y = (float) (bottomRight.y - Math.sin(normal) * -dx);
			} else if (touchCase == MOVE) {
				if (longpress) {
					// after a long press, dragging pushes the corners along the diagonals
					double angle1 = new Line(c, topLeft).getAngle();
					// Each corner moves by dR along its own line from the center, and the opposite
					// corner moves by minus that vector. For example, a dR of 10 moves topLeft 10
					// units away from the center and moves bottomRight 10 units the other way
					// along the same direction.
					topLeft.x = (float) (topLeft.x + Math.cos(angle1) * dR);
					topLeft.y = (float) (topLeft.y + Math.sin(angle1) * dR);
					bottomRight.x = (float) (bottomRight.x - Math.cos(angle1) * dR);
					bottomRight.y = (float) (bottomRight.y - Math.sin(angle1) * dR);
					double angle2 = new Line(c, topRight).getAngle();
					topRight.x = (float) (topRight.x + Math.cos(angle2) * dR);
					topRight.y = (float) (topRight.y + Math.sin(angle2) * dR);
					bottomLeft.x = (float) (bottomLeft.x - Math.cos(angle2) * dR);
					bottomLeft.y = (float) (bottomLeft.y - Math.sin(angle2) * dR);
				} else {
					topLeft.x = topLeft.x + dx;
					topLeft.y = topLeft.y + dy;

					topRight.x = topRight.x + dx;
					topRight.y = topRight.y + dy;

					bottomRight.x = bottomRight.x + dx;
					bottomRight.y = bottomRight.y + dy;

					bottomLeft.x = bottomLeft.x + dx;
					bottomLeft.y = bottomLeft.y + dy;
				}
			} else {
				Matrix r = new Matrix();
				r.setRotate((float) Math.toDegrees(dA), c.x, c.y);
				topLeft.transform(r);
				topRight.transform(r);
				bottomRight.transform(r);
				bottomLeft.transform(r);
			}
		}

		// The matrix is rebuilt after the corners change. The new reference radius and angle come
		// from l, which was measured from the center before this step.
		updateMatrix();
		downX = origX;
		downY = origY;
		downRadius = l.getLength();
		downAngle = l.getAngle();
	}

	/**
	 * Four point pairs give a full perspective mapping from the original quad onto the current
	 * one. Both arrays must list the corners in the same order, top-left, top-right, bottom-right,
	 * bottom-left.
	 */
	private static void updateMatrix() {
		matrix.setPolyToPoly(new float[]{
				origTopLeft.x,
				origTopLeft.y,
				origTopRight.x,
				origTopRight.y,
				origBottomRight.x,
				origBottomRight.y,
				origBottomLeft.x,
				origBottomLeft.y
				}, 0,
				new float[] {
						topLeft.x,
						topLeft.y,
						topRight.x,
						topRight.y,
						bottomRight.x,
						bottomRight.y,
						bottomLeft.x,
						bottomLeft.y
						}, 0, 4);
	}

	/**
	 * Clearing the case and the long-press flag stops the next gesture from reusing them.
	 */
	public static void onUp() {
		Main.handler.sendEmptyMessage(9);
		touchCase = 0;
		longpress = false;
	}

	/**
	 * Fingers are tested in canvas space, but Hand gets the raw screen coordinates. Hand takes
	 * over when locked or when neither finger is inside the circle.
	 */
	public static void onMultiDown(float fx, float fy, float sx, float sy) {
		useHand = false;
		Point fp = new Point(fx, fy);
		Point sp = new Point(sx, sy);
		Matrix m = Camera.getReverseMatrix();
		fp.transform(m);
		sp.transform(m);
		useHand = !contains(fp.x, fp.y) && !contains(sp.x, sp.y);
		if(locked) useHand = true;
		if(useHand) {
			Hand.onMultiDown(fx, fy, sx, sy);
		} else {
			float x = fp.x, y = fp.y;
			float x2 = sp.x, y2 = sp.y;

			touchCase = 0;
			// Records the starting span, midpoint and angle of the two fingers. onMultiMove
			// measures each step against these.
			transform.init(x, y, x2, y2);
			pZoom = transform.getLength();
			Point p = transform.getCenter();

			ptx = p.x;
			pty = p.y;
			pA = transform.getAngle();
		}
	}

	/**
	 * Reused for each two-finger event and re-initialised with the current finger pair, so no new
	 * Line is allocated per step.
	 */
	private static Line transform = new Line(0, 0, 0, 0);

	/**
	 * Each step applies only the change since the previous event.
	 */
	public static void onMultiMove(float fx, float fy, float sx, float sy) {
		if(useHand) {
			Hand.onMultiMove(fx, fy, sx, sy);
		} else {
			Point fp = new Point(fx, fy);
			Point sp = new Point(sx, sy);
			Matrix m = Camera.getReverseMatrix();
			fp.transform(m);
			sp.transform(m);
			float x = fp.x, y = fp.y;
			float x2 = sp.x, y2 = sp.y;

			transform.init(x, y, x2, y2);

			Point p = transform.getCenter();

			// The translation is how far the midpoint moved. ptx and pty are updated before the
			// rotate and scale, so both pivot on the new midpoint.
			tX = p.x - ptx;
			tY = p.y - pty;

			ptx = p.x;
			pty = p.y;

			float z = transform.getLength();
			// The zoom factor is (new span minus old span) over new span, plus one. For example, a
			// span going from 100 to 110 gives 10/110 + 1, which is about 1.091.
			zoom = (z - pZoom) / z + 1;

			pZoom = z;

			float a = transform.getAngle();
			rotationDelta = a - pA;
			pA = a;

			// The corners are rotated, then scaled, then moved. The matrix is then rebuilt the
			// same way updateMatrix does it.
			Matrix rotate = new Matrix();
			rotate.reset();
			rotate.setRotate((float) Math.toDegrees(rotationDelta), ptx, pty);
			TransformFrameOld.topLeft.transform(rotate);
			TransformFrameOld.topRight.transform(rotate);
			TransformFrameOld.bottomRight.transform(rotate);
			TransformFrameOld.bottomLeft.transform(rotate);

			Matrix scale = new Matrix();
			scale.setScale(zoom, zoom, ptx, pty);
			TransformFrameOld.topLeft.transform(scale);
			TransformFrameOld.topRight.transform(scale);
			TransformFrameOld.bottomRight.transform(scale);
			TransformFrameOld.bottomLeft.transform(scale);

			Matrix translate = new Matrix();
			translate.setTranslate(tX, tY);
			TransformFrameOld.topLeft.transform(translate);
			TransformFrameOld.topRight.transform(translate);
			TransformFrameOld.bottomRight.transform(translate);
			TransformFrameOld.bottomLeft.transform(translate);

			matrix.setPolyToPoly(new float[]{
					origTopLeft.x,
					origTopLeft.y,
					origTopRight.x,
					origTopRight.y,
					origBottomRight.x,
					origBottomRight.y,
					origBottomLeft.x,
					origBottomLeft.y
					}, 0,
					new float[] {
							topLeft.x,
							topLeft.y,
							topRight.x,
							topRight.y,
							bottomRight.x,
							bottomRight.y,
							bottomLeft.x,
							bottomLeft.y
							}, 0, 4);

			// Stores the baselines for the next step.
			pZoom = transform.getLength();
			ptx = p.x;
			pty = p.y;
			pA = transform.getAngle();
		}
	}

	/**
	 * Only Hand keeps gesture state that needs an end call here; the frame path needs none.
	 */
	public static void onMultiUp() {
		if(useHand) {
			Hand.onMultiUp(null);
		}
	}

	/**
	 * The matrices built here stay local. The method ends by rebuilding the frame from a new RectF
	 * whose fields are all 0, so every corner becomes (0, 0) and the shared matrix is reset.
	 */
	public static void applyMatrix() {
		Matrix mat = new Matrix();
		TransformFrameOld.topLeft.transform(mat);
		TransformFrameOld.topRight.transform(mat);
		TransformFrameOld.bottomRight.transform(mat);
		TransformFrameOld.bottomLeft.transform(mat);

		mat = new Matrix();
		mat.setPolyToPoly(new float[]{
				origTopLeft.x,
				origTopLeft.y,
				origTopRight.x,
				origTopRight.y,
				origBottomRight.x,
				origBottomRight.y,
				origBottomLeft.x,
				origBottomLeft.y
				}, 0,
				new float[] {
						topLeft.x,
						topLeft.y,
						topRight.x,
						topRight.y,
						bottomRight.x,
						bottomRight.y,
						bottomLeft.x,
						bottomLeft.y
						}, 0, 4);
		new Matrix().set(mat);

		Matrix m = new Matrix();
		m.setPolyToPoly(new float[]{
				topLeft.x,
				topLeft.y,
				topRight.x,
				topRight.y,
				bottomRight.x,
				bottomRight.y,
				bottomLeft.x,
				bottomLeft.y
				}, 0,
				new float[] {
						origTopLeft.x,
						origTopLeft.y,
						origTopRight.x,
						origTopRight.y,
						origBottomRight.x,
						origBottomRight.y,
						origBottomLeft.x,
						origBottomLeft.y
						}, 0, 4);
		mat = new Matrix();
		mat.set(m);

		RectF rect = new RectF();
		createFrame(rect);

	}

	/**
	 * Original and current corners both become the bounds, and the matrix returns to identity.
	 */
	public static void reset(RectF bounds) {
		createFrame(bounds);
	}

	/**
	 * Animates a 15 degree rotation about the center over 200 ms.
	 */
	public static void rotate90CW() {
		Point center = getCenter();
		Matrix matrix = new Matrix();
		matrix.setRotate(15, center.x, center.y);
		transform(matrix, 200);
	}

	/**
	 * Animates a minus 15 degree rotation about the center over 200 ms.
	 */
	public static void rotate90CCW() {
		Point center = getCenter();
		Matrix matrix = new Matrix();
		matrix.setRotate(-15, center.x, center.y);
		transform(matrix, 200);
	}

	/**
	 * A half turn over 400 ms. Because transform interpolates straight lines, every corner passes
	 * through the center halfway through.
	 */
	public static void rotate180() {
		Point center = getCenter();
		Matrix matrix = new Matrix();
		matrix.setRotate(180, center.x, center.y);
		transform(matrix, 400);
	}

	/**
	 * angle is in degrees, as Matrix.setRotate expects, and turns about the current center.
	 */
	public static void rotateArbitrary(float angle) {
		Point center = getCenter();
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, center.x, center.y);
		transform(matrix, 200);
	}

	/**
	 * A y scale of minus one about the center mirrors the frame top to bottom.
	 */
	public static void flipVertical(){
		Point center = getCenter();
		Matrix matrix = new Matrix();
		matrix.setScale(1f, -1f, center.x, center.y);
		transform(matrix, 400);
	}

	/**
	 * An x scale of minus one about the center mirrors the frame left to right.
	 */
	public static void flipHorizontal(){
		Point center = getCenter();
		Matrix matrix = new Matrix();
		matrix.setScale(-1f, 1f, center.x, center.y);
		transform(matrix, 400);
	}

	/**
	 * With a duration of 0, the shift is applied through the same animator path as the other
	 * helpers.
	 */
	public static void nudge(float tX, float tY) {
		Matrix matrix = new Matrix();
		matrix.setTranslate(tX, tY);
		transform(matrix, 0);
	}

	private static ValueAnimator animator;

	/**
	 * A call made while an animation runs is ignored, because animator stays non-null until
	 * onAnimationEnd. Start and end corners are fixed up front, and each frame interpolates every
	 * corner in a straight line with the eased fraction t.
	 */
	public static void transform(final Matrix matrix, int duration) {
		if(animator != null) {
			return;
		}

		final Point otl = topLeft.copy();
		final Point otr = topRight.copy();
		final Point obr = bottomRight.copy();
		final Point obl = bottomLeft.copy();

		final Point ntl = topLeft.copy();
		final Point ntr = topRight.copy();
		final Point nbr = bottomRight.copy();
		final Point nbl = bottomLeft.copy();

		ntl.transform(matrix);
		ntr.transform(matrix);
		nbr.transform(matrix);
		nbl.transform(matrix);

		animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator(1));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				// For example, at t = 0.5 each corner sits halfway between its start and its end
				// point.
				Point n_tl = new Point(otl.x + (ntl.x - otl.x)*t, otl.y + (ntl.y - otl.y)*t);
				Point n_tr = new Point(otr.x + (ntr.x - otr.x)*t, otr.y + (ntr.y - otr.y)*t);
				Point n_br = new Point(obr.x + (nbr.x - obr.x)*t, obr.y + (nbr.y - obr.y)*t);
				Point n_bl = new Point(obl.x + (nbl.x - obl.x)*t, obl.y + (nbl.y - obl.y)*t);
				TransformFrameOld.topLeft.x = n_tl.x;
				TransformFrameOld.topLeft.y = n_tl.y;
				TransformFrameOld.topRight.x = n_tr.x;
				TransformFrameOld.topRight.y = n_tr.y;
				TransformFrameOld.bottomRight.x = n_br.x;
				TransformFrameOld.bottomRight.y = n_br.y;
				TransformFrameOld.bottomLeft.x = n_bl.x;
				TransformFrameOld.bottomLeft.y = n_bl.y;

				// The matrix is rebuilt every frame, so readers of the shared matrix follow the
				// animation.
				updateMatrix();

				Main.handler.sendEmptyMessage(2);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing the field here is what allows the next transform call to run.
				animator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animator.start();
	}

	/**
	 * Must be called after onDown, which clears the flag. It makes an unlocked MOVE push the
	 * corners along the diagonals.
	 */
	public static void longpress() {
		longpress = true;
	}

	/**
	 * Toggles locked.
	 */
	private static void tap(float x, float y) {
		locked = !locked;
	}

	/**
	 * A quarter of the sum of the two diagonals, which is the average half-diagonal. For example,
	 * a 60 by 80 rectangle has diagonals of 100, giving 50.
	 */
	private static float getRadius() {
		Line diag1 = new Line(topLeft, bottomRight);
		Line diag2 = new Line(topRight, bottomLeft);

		float r = (diag1.getLength() + diag2.getLength()) / 4;
		return r;
	}

	/**
	 * Tests against a circle around the center, not the quadrilateral itself, and a point exactly
	 * on the circle counts as inside.
	 */
	public static boolean contains(float x, float y) {
		Point center = getCenter();
		Line hyp = new Line(center, new Point(x, y));
		if (hyp.getLength() <= getRadius()) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the matrix into the shared one and also applies it to the current corners, leaving
	 * the original corners unchanged. Before createFrame the corners are null, so only the matrix
	 * is set.
	 */
	public static void setMatrix(Matrix matrix){
		TransformFrameOld.matrix.set(matrix);
		if(topLeft != null){
			topLeft.transform(matrix);
			topRight.transform(matrix);
			bottomRight.transform(matrix);
			bottomLeft.transform(matrix);
		}
	}

	public static void singleTap(MotionEvent event) {

	}

	/**
	 * Uses only the original top-left and bottom-right, so it gives the rectangle from the last
	 * createFrame, not the current frame.
	 */
	public static RectF getBounds() {
		return new RectF(origTopLeft.x, origTopLeft.y, origBottomRight.x, origBottomRight.y);
	}
}
