/*
 * Implements a one-point perspective guide with a single vanishing point kept in canvas
 * coordinates. The guide draws concentric squares and radiating rays around that point, and it
 * constrains strokes to vertical, horizontal or radial directions. onDown decides whether a touch
 * grabs the vanishing-point handle or starts a snapped stroke, and records the down position and
 * its angle to the vanishing point. onMove then either drags the handle, or chooses a snap case
 * once per stroke. snap applies that case to each point until onUp clears snapping.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePointPerspectiveGuide extends Guide {
	/**
	 * snap compares snapCase by identity against these three objects, so horizontal and vertical
	 * are only overwritten in place, with the down position of the stroke that picked them.
	 */
	private Point vanishingPoint = new Point(0, 0), horizontal = new Point(0, 0), vertical = new Point(0, 0);
	/**
	 * Angle of the line from the touch-down point to the vanishing point, set in onDown and reused
	 * for the radial snap.
	 */
	private float angleA;

	public OnePointPerspectiveGuide() {
		// Starts at the screen centre, which the reverse camera matrix then maps into canvas
		// coordinates.
		vanishingPoint = new Point(Camera.screen_w * 0.5f, Camera.screen_h / 2);
		vanishingPoint.transform(Camera.getReverseMatrix());
	}

	@Override
	public boolean onDown(float ax, float ay) {
		perspectiveFactor = 0;
		snapCase = null;
		adjust = null;
		move = false;

		if (!lock) {
			// The hit radius is half the touch size in screen pixels divided by zoom, so at zoom 2
			// it covers half as much canvas as at zoom 1 but stays the same on screen.
			if (UsefulMethods.dist(ax, ay, vanishingPoint.x, vanishingPoint.y) < (GuideLines.TOUCH_SIZE / 2f) / Camera.getZoom()) {
				adjust = vanishingPoint;
				downX = ax;
				downY = ay;
			}
		}
		// Snapping starts only when the handle was not grabbed, so dragging the vanishing point
		// never shows a snap hint.
		if (adjust == null) {
			snapping = true;
		}

		downX = ax;
		downY = ay;

		snapX = ax;
		snapY = ay;

		Line l = new Line(new Point(ax, ay), vanishingPoint);

		angleA = l.getAngle();

		setStartDistance( new Point(ax,ay) );

		// Returns true only when the handle was grabbed, which tells the caller the touch belongs
		// to the guide.
		return adjust != null;
	}
	
	public void setStartDistance(Point point) {
		// does nothing for this guide
	}

	@Override
	public boolean onMove(float ax, float ay) {
		if (adjust != null) {
			if (!move) {
				move = true;
			}
			if (move) {
				// adjust aliases vanishingPoint, so these writes move the vanishing point itself.
				adjust.x = ax;
				adjust.y = ay;
			}
			return true;
		} else {
			// The case is picked only once per stroke, after the finger has moved past the same
			// radius used for the handle hit test.
			if (snapCase == null)
				if (UsefulMethods.dist(downX, downY, ax, ay) > (GuideLines.TOUCH_SIZE / 2f) / Camera.getZoom()) {
					// Builds the ray from the vanishing point back through the down point, so
					// lineDist measures how far the finger strays from radial motion.
					Line l = new Line(vanishingPoint.x, vanishingPoint.y, (float) (vanishingPoint.x - Math.cos(angleA) * 10000.0), (float) (vanishingPoint.y - Math.sin(angleA) * 10000.0));
					Point p = l.getClosestPoint(new Point(ax, ay));
					float lineDist = UsefulMethods.dist(ax, ay, p.x, p.y);

					float distX = Math.abs(ax - downX);
					float distY = Math.abs(ay - downY);

					float pDist = UsefulMethods.dist(ax, ay, vanishingPoint.x, vanishingPoint.y);
					// Picks the smallest deviation: for example, from a down point of (0,0) to
					// (2,30) with lineDist 20, distX 2 is smallest and the stroke locks vertical.
					if (distX < distY && distX < lineDist) {
						snapCase = vertical;
						vertical.x = downX;
						vertical.y = downY;
						snapAngle = (float) Math.PI / 2;
						// The factor is the distance to the vanishing point over half the camera
						// width; with a width of 1000 and a distance of 250 it is 0.5.
						perspectiveFactor = pDist / (float) (Camera.w * .5f);
					} else if (distY < lineDist) {
						snapCase = horizontal;
						horizontal.x = downX;
						horizontal.y = downY;
						snapAngle = 0;
						perspectiveFactor = pDist / (float) (Camera.w * .5f);
					} else {
						snapCase = vanishingPoint;
						snapAngle = angleA;
					}
				}
		}
		// Stroke movement returns false so the caller still draws it.
		return false;
	}

	@Override
	public boolean onUp() {
		snapping = false;
		if (adjust != null) {
			adjust = null;
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {

		Point v = new Point(vanishingPoint.x, vanishingPoint.y);
		v.transform(Camera.getMatrix());

		if (showGrid) {
			// With snap on, the grid is hidden while a snapped stroke is in progress; with snap
			// off it always shows.
			if (snap && !snapping || !snap) {
				Point pMin = new Point(-10000, 0);
				Point pMax = new Point(10000, 0);

				pMin.transform(Camera.getMatrix());
				pMax.transform(Camera.getMatrix());

				Line hVan = new Line(pMin, pMax);
				canvas.save();
				// Rotates around the on-screen vanishing point by the angle of the canvas x axis,
				// so the grid follows camera rotation.
				canvas.rotate((float) Math.toDegrees(hVan.getAngle()), v.x, v.y);

				float size = 10 / Camera.getZoom();
				RectF rect = new RectF(v.x - size, v.y - size, v.x + size, v.y + size);

				// Each pass grows size by 20% and insets the rectangle outward by it, giving
				// zoom×20 squares, for example 20 at zoom 1.
				for (int a = 0; a < Camera.getZoom() * 20; a++) {
					float increaseFactor = 0.2f;
					size += size * increaseFactor;
					rect.inset(-size, -size);
					canvas.drawRect(rect, guideStroke);
				}

				// The zoom is truncated before scaling, so zoom 1.5 gives 16 rays, offset by π/4
				// so that rays pass through square corners.
				float lines = (int) Camera.getZoom() * 8 + 8;

				for (int a = 0; a < lines; a++) {
					canvas.drawLine(v.x, v.y, v.x + (float) Math.cos((a * 2.0 * Math.PI / lines) + (float) Math.PI / 4) * 10000f, v.y + (float) Math.sin((a * 2.0 * Math.PI / lines) + (float) Math.PI / 4) * 10000f, guideStroke);
				}
				canvas.restore();
			}
		}

		if (snap && snapping) {
			Point snappedPoint = new Point(snapX, snapY);
			snappedPoint.transform(Camera.getMatrix());
			drawHint(canvas, snappedPoint.x, snappedPoint.y);
		}

		if (!snapping) {
			if (!lock)
				drawControl(canvas, moveDrawable, v.x, v.y, 0, adjust == vanishingPoint);
		}

	}

	@Override
	public boolean snap(Point p) {
		if (snap) {
			if (snapping) {
				// Before a case is chosen, every point is pinned to the down position.
				if (snapCase == null) {
					p.x = downX;
					p.y = downY;
					return true;
				} else if (snapCase == vertical) {
					p.x = vertical.x;
					updateSnapPoint(p);
					return true;
				} else if (snapCase == horizontal) {
					p.y = horizontal.y;
					updateSnapPoint(p);
					return true;
				} else {
					Line newLine;
					Point c = snapCase;
					// Projects p onto the line through the vanishing point at snapAngle by
					// intersecting that line with its perpendicular through p; p stays unchanged
					// if no intersection is returned.
					newLine = new Line(c, new Point((float) (c.x + Math.cos(snapAngle) * 10000.0), (float) (c.y + Math.sin(snapAngle) * 10000.0)));
					closestPoint(newLine, p);
					Line newLine2 = new Line(p.x, p.y, (float) (p.x + Math.cos((float) (newLine.getAngle() + Math.PI / 2)) * 10000.0), (float) (p.y + Math.sin((float) (newLine.getAngle() + Math.PI / 2)) * 10000.0));
					Point intersect = newLine.intersectsAt(newLine2);

					if (intersect != null) {
						float dx = intersect.x - p.x;
						float dy = intersect.y - p.y;
						p.x += dx;
						p.y += dy;
					}
					updateSnapPoint(p);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the perpendicular distance from point to the infinite line through metric's ends, as
	 * squared hypotenuse minus squared projection: for the line (0,0)-(10,0) and the point (3,4)
	 * this is √(25−900/100)=4. A zero-length line yields NaN.
	 */
	public static float closestPoint(Line metric, Point point) {
		float x1 = metric.x1;
		float y1 = metric.y1;
		float x2 = metric.x2;
		float y2 = metric.y2;
		float x3 = point.x;
		float y3 = point.y;

		float px = x2 - x1;
		float py = y2 - y1;

		float dAB = (float) (Math.pow(x3 - x1, 2) + Math.pow(y3 - y1, 2));
		float dCD = (float) (Math.pow(px, 2) + Math.pow(py, 2));
		double dABCD = Math.pow(px * (x3 - x1) + py * (y3 - y1), 2);

		return (float) Math.sqrt(dAB - dABCD / dCD);
	}

	@Override
	public void transform(Matrix m) {
		// Only the vanishing point is stored state, so it is the only thing the matrix moves.
		vanishingPoint.transform(m);
	}

	@Override
	public void drawHint(Canvas canvas, float x, float y) {
		if (!showCursor)
			return;

		float ox = vanishingPoint.x;
		float oy = vanishingPoint.y;

		Point p1 = new Point(ox, oy);
		p1.transform(Camera.getMatrix());

		Point p2 = new Point(x, y);
		float angleA = new Line(p1, p2).getAngle();

		Point l1 = new Point((float) (p1.x - Math.cos(angleA) * 1000.0), (float) (p1.y - Math.sin(angleA) * 1000.0));
		Point l2 = new Point((float) (p1.x + Math.cos(angleA) * 1000.0), (float) (p1.y + Math.sin(angleA) * 1000.0));

		canvas.drawLine(l1.x, l1.y, l2.x, l2.y, cursorStroke);

		Point pMin = new Point(-10000, 0);
		Point pMax = new Point(10000, 0);
		pMin.transform(Camera.getReverseMatrix());
		pMax.transform(Camera.getReverseMatrix());
		float angle = -new Line(pMin, pMax).getAngle();
		if (Camera.isFlipped())
			angle = -angle;
		Point vp1 = new Point((float) (x - Math.cos(angle + Math.PI / 2) * 1000.0), (float) (y - Math.sin(angle + Math.PI / 2) * 1000.0));
		Point vp2 = new Point((float) (x + Math.cos(angle + Math.PI / 2) * 1000.0), (float) (y + Math.sin(angle + Math.PI / 2) * 1000.0));

		Point hp1 = new Point((float) (x - Math.cos(angle + Math.PI / 180f * 0) * 1000.0), (float) (y - Math.sin(angle + Math.PI / 180f * 0) * 1000.0));
		Point hp2 = new Point((float) (x + Math.cos(angle + Math.PI / 180f * 0) * 1000.0), (float) (y + Math.sin(angle + Math.PI / 180f * 0) * 1000.0));

		canvas.drawLine(vp1.x, vp1.y, vp2.x, vp2.y, cursorStroke);
		canvas.drawLine(hp1.x, hp1.y, hp2.x, hp2.y, cursorStroke);
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		// Only the vanishing point is persisted, under x1 and y1, which load reads back.
		JSONObject jSave = new JSONObject();
		jSave.put("x1", vanishingPoint.x);
		jSave.put("y1", vanishingPoint.y);
		return jSave;
	}

	@Override
	public void load(JSONObject jSave) throws JSONException {
		vanishingPoint.x = (float) jSave.getDouble("x1");
		vanishingPoint.y = (float) jSave.getDouble("y1");
	}
	
	/**
	 * Returns 1 unless a stroke is snapping; otherwise it returns the distance from (pixels,
	 * origin) to the vanishing point over half the camera width.
	 */
	public float applyPerspectiveFactor(float zoom, float pixels, float origin) {
		float result = 1;
		if (snapping) {
			result = UsefulMethods.dist(pixels, origin, vanishingPoint.x, vanishingPoint.y) / (float) (Camera.w * .5f);
		}
		return result;
	}
}
