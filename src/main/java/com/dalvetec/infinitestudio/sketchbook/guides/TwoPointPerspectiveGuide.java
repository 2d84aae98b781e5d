/*
 * Keeps a two-point perspective guide as two vanishing points stored in canvas coordinates, which
 * are moved into screen space with the camera matrix only for drawing. A touch near either point
 * starts dragging it in onMove until onUp releases it. Any other touch starts snapping: once the
 * pointer leaves the touch radius, onMove picks the closest of three directions (toward the left
 * point, toward the right point, or perpendicular to the horizon), and snap() then pulls each
 * input point onto that direction. The two point positions are saved and restored as JSON.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoPointPerspectiveGuide extends Guide {

	private Point leftVanishPoint = new Point(0, 0);
	private Point rightVanishPoint = new Point(0, 0);
	/**
	 * Holds the touch-down position when the vertical case is chosen, and doubles as the marker
	 * that snapCase compares against to recognise that case.
	 */
	private Point vertical = new Point(0, 0);
	
	/**
	 * Angles of the lines from the touch-down point to the left and right vanishing points,
	 * recorded in onDown and used later as snapping directions.
	 */
	private float angleA;
	private float angleB;
	
	Paint horizon = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	Interpolator interp = new AccelInterpolator(0.75f);

	/**
	 * Places the points a quarter of the screen width beyond each side, at mid-height; with a
	 * 1000x800 screen that is (-250,400) and (1250,400), which are then mapped into canvas
	 * coordinates.
	 */
	public TwoPointPerspectiveGuide() {
		super();
		
		leftVanishPoint = new Point(-Camera.screen_w * 0.25f, Camera.screen_h / 2);
		rightVanishPoint = new Point(Camera.screen_w * 1.25f, Camera.screen_h / 2);
		
		leftVanishPoint.transform(Camera.getReverseMatrix());
		rightVanishPoint.transform(Camera.getReverseMatrix());
		
		horizon.set(cursorStroke);
		horizon.setColor(Color.RED);
	}

	@Override
	public boolean onDown(float x, float y) {
		perspectiveFactor = 0f;
		snapCase = null;
		adjust = null;
		move = false;
		if (!lock) {
			// The touch radius is divided by zoom so the grab area keeps the same on-screen size,
			// because x and y are canvas coordinates.
			if (UsefulMethods.dist(x, y, leftVanishPoint.x, leftVanishPoint.y) < GuideLines.TOUCH_SIZE / 2f / Camera.getZoom()) { 
				adjust = leftVanishPoint; 
			}else if (UsefulMethods.dist(x, y, rightVanishPoint.x, rightVanishPoint.y) < GuideLines.TOUCH_SIZE / 2f / Camera.getZoom()) { 
				adjust = rightVanishPoint; 
			}
		}
		// Any touch that does not grab a handle, including every touch while locked, starts
		// snapping.
		if (adjust == null) {
			snapping = true;
		}
		downX = x; downY = y;
		snapX = x; snapY = y;

		angleA = (new Line(new Point(x, y), leftVanishPoint)).getAngle();
		angleB = (new Line(new Point(x, y), rightVanishPoint)).getAngle();
		
		setStartDistance(new Point(x, y));
		// Returning true only when a handle was grabbed tells the caller the guide consumed the
		// touch.
		return adjust != null;
	}

	@Override
	public boolean onMove(float x, float y) {
		if (adjust != null) {
			if (!move) { move = true; }
			// The handle follows the pointer directly, in canvas coordinates.
			if (move) { adjust.x = x; adjust.y = y; }
			return true;
		} else if (snapCase == null) {
			//pick a snap direction once the pointer has left the control radius
			if (UsefulMethods.dist(downX, downY, x, y) > GuideLines.TOUCH_SIZE / 2f / Camera.getZoom()) {
				// A and B are the feet of perpendiculars from the pointer onto long lines through
				// each vanishing point along the angle recorded at touch-down; O is the same for a
				// line through the down point perpendicular to the horizon.
				Point A = new Line(leftVanishPoint.x, leftVanishPoint.y, (float) (leftVanishPoint.x - Math.cos(angleA) * 10000), (float) (leftVanishPoint.y - Math.sin(angleA) * 10000)).getClosestPoint(new Point(x, y));
				Point B = new Line(rightVanishPoint.x, rightVanishPoint.y, (float) (rightVanishPoint.x - Math.cos(angleB) * 10000), (float) (rightVanishPoint.y - Math.sin(angleB) * 10000)).getClosestPoint(new Point(x, y));
				float a = new Line(leftVanishPoint.x, leftVanishPoint.y, rightVanishPoint.x, rightVanishPoint.y).getAngle();
				Point O = new Line((float) (downX - Math.cos((float) (a + Math.PI / 2)) * 10000), (float) (downY - Math.sin((float) (a + Math.PI / 2)) * 10000), (float) (downX + Math.cos((float) (a + Math.PI / 2)) * 10000), (float) (downY + Math.sin((float) (a + Math.PI / 2)) * 10000)).getClosestPoint(new Point(x, y));
				
				float a2 = UsefulMethods.dist(x, y, A.x, A.y);
				float b2 = UsefulMethods.dist(x, y, B.x, B.y);
				float o2 = UsefulMethods.dist(x, y, O.x, O.y);
				// The vertical case wins only when it is strictly closest; on a tie between left
				// and right, the right point is chosen.
				if (o2 < b2 && o2 < a2) {
					snapCase = vertical;
					vertical.x = downX;
					vertical.y = downY;
					snapAngle = (float) (a + Math.PI / 2);
					perspectiveFactor = Math.min(UsefulMethods.dist(x, y, leftVanishPoint.x, leftVanishPoint.y), UsefulMethods.dist(x, y, rightVanishPoint.x, rightVanishPoint.y)) / (Camera.w * 0.5f);
				} else if (a2 < b2) { 
					snapCase = leftVanishPoint; 
					snapAngle = angleA;
				} else { 
					snapCase = rightVanishPoint; 
					snapAngle = angleB;
				} 
			}
		}
		// Snapping never consumes the move, so the stroke keeps drawing.
		return false;
	}

	@Override
	public boolean onUp() {
		// A drag is reported as consumed so the caller does not treat it as drawing.
		snapping = false;
		if (adjust != null) {
			
			adjust = null;
			return true;
		} 
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		
		Point A = new Point(leftVanishPoint.x, leftVanishPoint.y);
		A.transform(Camera.getMatrix());
		Point B = new Point(rightVanishPoint.x, rightVanishPoint.y);
		B.transform(Camera.getMatrix());
		
		//snapping lines
		if (showGrid) {
			// The grid is hidden only while a snapped stroke is in progress.
			if ((snap && !snapping) || !snap) {
			
				// The horizon is drawn through both points and extended 1000 pixels past each,
				// using screen-space positions.
				float a = (new Line(A, B)).getAngle();
				canvas.drawLine(
						(float) (A.x - Math.cos(a) * 1000), (float) (A.y - Math.sin(a) * 1000),
						(float) (B.x + Math.cos(a) * 1000), (float) (B.y + Math.sin(a) * 1000),
						horizon
					);
				
				float d = (new Line(A, B)).getLength();
				float steps = 9;
				// The base step is (pi/4)/9 radians, 5 degrees, scaled per ray by the
				// interpolator; each fan has length d, the on-screen distance between the points.
				float step = ((float) Math.PI / 4f) / steps;
				for (int i = 0; i <= 9; i++) {
					float factor = interp.interpolate(steps, i, steps);
					canvas.drawLine(A.x, A.y, A.x + (float) Math.cos(a - step * factor) * d, A.y + (float) Math.sin(a - step * factor) * d, guideStroke);
				}
				// Starts at 1 so the ray along the horizon, already drawn by the loop before, is
				// not drawn twice.
				for (int i = 1; i <= 9; i++) {
					float factor = interp.interpolate(steps, i, steps);
					canvas.drawLine(A.x, A.y, A.x + (float) Math.cos(a + step * factor) * d, A.y + (float) Math.sin(a + step * factor) * d, guideStroke);
				}
				
				for (int i = 0; i <= 9; i++) {
					float factor = interp.interpolate(steps, i, steps);
					canvas.drawLine(B.x, B.y, B.x - (float) Math.cos(a - step * factor) * d, B.y - (float) Math.sin(a - step * factor) * d, guideStroke);
				}
				for (int i = 1; i <= 9; i++) {
					float factor = interp.interpolate(steps, i, steps - 1);
					canvas.drawLine(B.x, B.y, B.x - (float) Math.cos(a + step * factor) * d, B.y - (float) Math.sin(a + step * factor) * d, guideStroke);
				}
			
			}
		}
		// snapX and snapY are canvas coordinates, so they are mapped to screen space before
		// drawing the hint.
		if (snap && snapping) {
			Point snapPoint = new Point(snapX, snapY);
			snapPoint.transform(Camera.getMatrix());
			drawHint(canvas, snapPoint.x, snapPoint.y);
		}
		
		//draw handles
		if (!snapping && !lock) {
			drawControl(canvas, null, A.x, A.y, 0f, adjust == leftVanishPoint);
			drawControl(canvas, null, B.x, B.y, 0f, adjust == rightVanishPoint);
		}
		
	}

	@Override
	public boolean snap(Point point) {
		if (snap && snapping) {
			// Until a direction is chosen, the point is held at the touch-down position so the
			// stroke does not wander.
			if (snapCase == null) {
				point.x = downX;
				point.y = downY;
			} else if (snapCase == vertical && (snapAngle == (float) Math.PI / 2f || snapAngle == (float) Math.PI / 2f * 3f)) {
				point.x = vertical.x;
				updateSnapPoint(point);
			} else {

				Point B = new Point((float) (snapCase.x + Math.cos(snapAngle) * 10000), (float) (snapCase.y + Math.sin(snapAngle) * 10000));
				Line A = new Line(snapCase, B);
				
				closestPoint(A, point);
				
				// Intersecting the snap line with its perpendicular through the point gives the
				// foot of that perpendicular, so the point is projected onto the snap direction;
				// the point is left unchanged if no intersection is returned.
				Point C = A.intersectsAt(new Line(point.x, point.y, (float) (point.x + Math.cos((float) (A.getAngle() + Math.PI / 2)) * 10000), (float) (point.y + Math.sin((float) (A.getAngle() + Math.PI / 2)) * 10000)));
				if (C != null) {
					point.x += C.x - point.x;
					point.y += C.y - point.y;
				}
				
				updateSnapPoint(point);
			}
			return true;
			
		}
		return false;
	}
	
	// Perpendicular distance from the point to the line through the segment.
	public static float closestPoint(Line line, Point point) {
		float L = 0; float K = 0;
		float A = 0; float B = 0;
		float C = 0; float D = 0;
		A = line.x1; B = line.y1;
		C = line.x2; D = line.y2;
		L = point.x; K = point.y;
		float startDist2 = (float) (Math.pow((L-A), 2) + Math.pow((K-B), 2));
		float l2 = (float) (Math.pow((C-A), 2) + Math.pow((D-B), 2));
		float dist = (float) Math.sqrt(startDist2 - ((Math.pow((C-A)*(L-A)+(D-B)*(K-B), 2))/l2));
		return dist;
	}

	/**
	 * The d argument is not read; while snapping the result is the distance from (x,y) to the left
	 * vanishing point, otherwise 1.
	 */
	public float applyPerspectiveFactor(float d, float x, float y) {
		if (snapping) {
			return  UsefulMethods.dist(x, y, leftVanishPoint.x, leftVanishPoint.y);
		} else {
			return 1;
		}
	}

	@Override
	public void transform(Matrix matrix) {
		// Both points are moved together so the guide stays in step with a canvas transform.
		leftVanishPoint.transform(matrix);
		rightVanishPoint.transform(matrix);
	}
	
	@Override
	public void drawHint(Canvas canvas, float x, float y) {
		if (!showCursor) { return; }
		
		Point A = new Point(leftVanishPoint.x, leftVanishPoint.y);
		A.transform(Camera.getMatrix());
		Point B = new Point(rightVanishPoint.x, rightVanishPoint.y);
		B.transform(Camera.getMatrix());
		Point C = new Point(x, y);
		
		float gridAngle = (new Line(A, B)).getAngle();
		
		float cursorLeftAngle = (new Line(A, C)).getAngle();
		float cursorRightAngle = (new Line(B, C)).getAngle();
		canvas.drawLine(
				(float) (C.x - Math.cos((float) (gridAngle + Math.PI / 2)) * 10000), (float) (C.y - Math.sin((float) (gridAngle + Math.PI / 2)) * 10000),
				(float) (C.x + Math.cos((float) (gridAngle + Math.PI / 2)) * 10000), (float) (C.y + Math.sin((float) (gridAngle + Math.PI / 2)) * 10000),
				cursorStroke
			);
		canvas.drawLine(
				C.x + (float) Math.cos(cursorLeftAngle) * -1000, C.y + (float) Math.sin(cursorLeftAngle) * -1000,
				C.x + (float) Math.cos(cursorLeftAngle) * 1000, C.y + (float) Math.sin(cursorLeftAngle) * 1000,
				cursorStroke
			);
		canvas.drawLine(
				C.x + (float) Math.cos(cursorRightAngle) * -1000, C.y + (float) Math.sin(cursorRightAngle) * -1000,
				C.x + (float) Math.cos(cursorRightAngle) * 1000, C.y + (float) Math.sin(cursorRightAngle) * 1000,
				cursorStroke
			);
	}

	public void setStartDistance(Point point) {
		
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		JSONObject guideJSON = new JSONObject();
		// Keys x1/y1 hold the left point and x2/y2 the right one; load reads the same keys back.
		guideJSON.put("x1", leftVanishPoint.x);
		guideJSON.put("y1", leftVanishPoint.y);
		guideJSON.put("x2", rightVanishPoint.x);
		guideJSON.put("y2", rightVanishPoint.y);
		return guideJSON;
	}

	@Override
	public void load(JSONObject guideJSON) throws JSONException {
		// Overwrites the existing points in place; a missing key makes getDouble throw
		// JSONException, which can leave the points partly updated.
		leftVanishPoint.x = (float) guideJSON.getDouble("x1");
		leftVanishPoint.y = (float) guideJSON.getDouble("y1");
		rightVanishPoint.x = (float) guideJSON.getDouble("x2");
		rightVanishPoint.y = (float) guideJSON.getDouble("y2");
	}
	
}
