/*
 * Implements an editable pen guide made of an ordered list of SmartPoint knots: the user builds it
 * with single touches, and snap() projects points onto it. Touches flow through onShowPressed
 * (hit-testing the accept button and existing knots), onDown (creating, inserting or selecting a
 * knot), onMove (dragging a knot and flagging it for removal) and onUp (deleting a knot, toggling
 * LINE/CURVE, or toggling the accepted state). getPath cuts the knot list at LINE knots, smooths
 * each run with cubic Bezier control points from a tridiagonal solve, and can close the shape.
 * Once the guide is accepted, knot editing stops and snap slides a point along the path.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.color.Colors;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PenGuide extends Guide {

	/**
	 * Shared by all instances and recoloured on every draw, so only the latest colour is in effect
	 * when drawing.
	 */
	private static Paint fillAccept = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Loaded once by the first constructor call and shared by every PenGuide.
	 */
	private static Drawable lockDrawable;
	private static Drawable acceptDrawable;
	
	/**
	 * Edit cases for the current gesture: nothing selected, a knot being dragged, or the accept
	 * button pressed.
	 */
	public final int NONE = 0;
	public final int MOVE = 1;
	public final int ACCEPT = 2;
	
	/**
	 * World position where the current gesture started, used for the drag threshold in onMove.
	 */
	private float downX, downY;
	private int editCase;
	/**
	 * Knots in path order; each knot's type decides where getPath splits the smooth runs.
	 */
	public List<SmartPoint> points = new ArrayList<SmartPoint>();
	/**
	 * True once the gesture counts as a drag; while false, a lift on a knot toggles its type
	 * instead of moving it.
	 */
	private boolean move = false;
	
	private Path path = new Path();
	
	protected static final float STROKE_SIZE = 4;
	protected static final float STROKE_SIZE_THIN = 2;
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	
    private boolean finish = false; //true once the guide has been accepted
    
    /**
     * Knot created by the current touch, so onMultiDown can take it back when a second finger
     * arrives.
     */
    private Point added = null;
    
    /**
     * Arc-length position on the path from the previous snap call; -1 means the gesture has not
     * snapped yet.
     */
    private float snapT = -1;
    
    private Path snapPath = null;
	
	public PenGuide() {
		
		fill.setColor(Color.WHITE);
		fill.setAlpha(100);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(STROKE_SIZE);
		stroke.setColor(Color.GRAY);
		stroke.setAlpha(100);
		
		// The drawables are static, so only the first guide pays for loading them.
		if(acceptDrawable == null) {
			// Bounds are centred on the origin with a radius of half the touch size, so
			// translating the canvas to a point centres the icon there.
			int diam = (int)(GuideLines.TOUCH_SIZE/2);
			
			acceptDrawable = Main.res.getDrawable(R.drawable.pen_accept);
			acceptDrawable.setBounds(-diam,-diam,diam,diam);

			lockDrawable = Main.res.getDrawable(R.drawable.pen_lock);
			lockDrawable.setBounds(-diam,-diam,diam,diam);
			
			// SRC_IN with white keeps each icon's shape but paints it solid white.
			acceptDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
			lockDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
		}
	}

	public boolean onShowPressed(float x, float y) {
		// Clears selection, pending removal and snap state from the previous gesture before
		// hit-testing.
		destroy();
		
		move = false;
		editCase = NONE;
		
		if(points.isEmpty()) return true;
		
		//check whether the "accept" button was pressed
		Point acceptPoint = getAcceptPoint();
		// Checked before the finish test, so an accepted guide still reacts to its accept button;
		// the radius is divided by the zoom to keep the screen-space touch area constant.
		if(acceptPoint != null && UsefulMethods.dist(x, y, acceptPoint.x, acceptPoint.y) < (GuideLines.TOUCH_SIZE / Camera.getZoom())) {
			editCase = ACCEPT;
			downX = x;
			downY = y;
			return true;
		}
		
		// An accepted guide allows no knot selection.
		if(finish) return false;
		
		// editCase was reset to NONE above, so this always runs the nearest-knot search.
		switch (editCase) {
			case NONE: {
				SmartPoint closest = null;
				float dist = -1;
				for (SmartPoint p : points) {
					float dst = UsefulMethods.dist(x, y, p.x, p.y);
					
					if (closest == null || dst < dist) {
						closest = p;
						dist = dst;
					}
				}
				// Selects the nearest knot only if it lies within the touch radius; otherwise
				// adjust stays null and onDown may insert or append a knot.
				if (dist < (GuideLines.TOUCH_SIZE / Camera.getZoom())) {
					adjust = closest;
					editCase = MOVE;
					downX = x;
					downY = y;
				}
				break;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onDown(float x, float y) {
		// Snap state is per gesture, so each new touch restarts the snap from the nearest path
		// position.
		snapT = -1;
		snapping = false;

		onShowPressed(x, y);
		
		// On an accepted guide, any touch outside the accept button becomes a snapping gesture and
		// is reported as not consumed.
		if(finish && editCase != ACCEPT) {
			snapping = true;
			return false;
		}
		
		// The first touch creates two knots at the same spot and drags the second, so one
		// touch-and-drag draws the first segment.
		if(points.isEmpty()) {
			points.add(new SmartPoint(x, y, SmartPoint.LINE));
			
			SmartPoint smart = new SmartPoint(x, y, SmartPoint.LINE);
			points.add(smart);
			adjust = smart;
			added = smart;
			
			downX = x;
			downY = y;
			editCase = MOVE;
		}
		else if(adjust == null) { //only create or steal points if no points are selected
			switch(editCase) {
				case NONE: {
					move = true;  //suppress other effects if dragging
					if (points.size() > 1) {
						float[] barrier = new float[points.size()];	//to break up list into segments
						PathMeasure measure = new PathMeasure(getPath(), false);
						float length = measure.getLength();
						
						SmartPoint toSplit = null;
						float closest = 0.5f; //dist
						
						// A zero-length path leaves toSplit null, so the touch falls through to
						// appending a new knot.
						if (length > 0) {
							float closestPos = 0; //t
							float[] position = new float[2];
							
							// Sampling steps are at least 1% of the length, so each walk takes at
							// most about 100 steps.
							float additional = length / 100;

							float lastDist = 0; 
							float lastPos = 0;
							boolean laden = true; //skip the comparison for the first measurement of a point
							int current = 1;
							
							//go along the length and get segment dividers
							{
								float pos = 0;
								barrier[0] = 0;
								barrier[points.size()-1] = 1;
								// For each interior knot in turn, steps along the path until the
								// distance to that knot starts growing and stores the fraction
								// reached just before as its barrier. For knots at (0,0), (10,0),
								// (20,0), the middle knot gets a barrier near 0.5, giving {0,
								// ~0.5, 1}.
								while(pos <= length && current < points.size()-1) { 
									SmartPoint p = points.get(current);
									measure.getPosTan(pos, position, null);
									float dst = UsefulMethods.dist(p.x, p.y, position[0], position[1]);
									if(laden) {
										laden = false;
									} else if(lastDist < dst) {
										barrier[current] = lastPos;
										current++;	//go to next guide line point
										laden = true;
										continue;
									}
									
									lastPos = pos/length;
									
									pos += Math.max(dst/2, additional);
		
									lastDist = dst;
								}
							}
							
							//get split on touch point
							//no precision check needed, just find last closest position
							float dst;
							// Steps of half the current distance shrink as the sample approaches
							// the touch, then coarsen again.
							for(float pos = 0; pos <= length; pos += Math.max(dst/2, additional)) {
								measure.getPosTan(pos, position, null);
								
								dst = UsefulMethods.dist(x, y, position[0], position[1]);
								// The pos == 0 case always takes the first sample, so the initial
								// 0.5 only matters for comparison.
								if(pos == 0 || dst < closest) {
									closestPos = pos/length;
									closest = dst;
		
									toSplit = new SmartPoint(position[0], position[1], SmartPoint.LINE);
								}
							}
						
							if(toSplit != null && closest < (GuideLines.TOUCH_SIZE / Camera.getZoom())) {
								//the new point takes the type of the point the segment scan stopped at
								int type = points.get(current).type;
								toSplit = new SmartPoint(toSplit.x, toSplit.y, type);
								//put by barrier position
								int i = 0;
								while(i < barrier.length && barrier[i] <= closestPos) i++;
								// The new knot is inserted before the first barrier greater than
								// its path fraction. With barriers {0, 0.5, 1} and closestPos 0.3,
								// i stops at 1, so the knot lands between the first and second
								// knots.
								points.add(i, toSplit);
								added = toSplit;
							} else {
								toSplit = null;
							}
						}
						
						
						//split the line
						if(toSplit != null && closest < (GuideLines.TOUCH_SIZE / Camera.getZoom())) {
							adjust = toSplit;
							editCase = MOVE;
						} else {	
							// A touch away from the path appends a knot that copies the last
							// knot's type, extending the guide from its end.
							int type;
							if(!points.isEmpty()) 
								type = points.get(points.size()-1).type;
							else
								type = SmartPoint.CURVE;
							SmartPoint temp = new SmartPoint(x, y, type);
							adjust = temp;
							added = temp;
							editCase = MOVE;
							points.add(temp);
						}
						
						path.set(getPath());
						
					}
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onMove(float x, float y) {
		if(finish && editCase != ACCEPT) {
			return false;
		}

		// Movement counts as a drag only after leaving the touch radius, so small jitter on a tap
		// still toggles the knot type in onUp.
		if(!move) {
			float dist = UsefulMethods.dist(downX, downY, x, y);
			
			if(dist > (GuideLines.TOUCH_SIZE / Camera.getZoom())) {
				move = true;
			}
		}
		
		switch(editCase) {
			case MOVE:
				if(move) {
					adjust.x = x;
					adjust.y = y;
					
					// With only two knots, none can be removed, because the path would collapse.
					if(points.size() > 2) {
						//check for overlapping point
						int index = points.indexOf(adjust);

						int left = index - 1;
						int right = index + 1;

						removing = false;
						if(left != -1) {
							Point p = points.get(left);
							float dist = UsefulMethods.dist(p.x, p.y, adjust.x, adjust.y);
							removing = dist < (GuideLines.TOUCH_SIZE / Camera.getZoom());
						}
						
						if(removing == false && right != points.size()) {
							Point p = points.get(right);
							float dist = UsefulMethods.dist(p.x, p.y, adjust.x, adjust.y);
							removing = dist < (GuideLines.TOUCH_SIZE / Camera.getZoom());
						}
					}
				}
				break;
		}
		// getPath reads move and removing, so the preview already omits a knot that is about to be
		// deleted.
		path.set(getPath());
		
		return true;
	}
	
	/**
	 * True while the dragged knot lies within the touch radius of a neighbour; onUp then deletes
	 * it.
	 */
	private boolean removing = false;
	
	@Override
	public boolean onUp() {
		// A snapping gesture reports false, like onDown did for it.
		boolean result = !snapping;
		
		switch(editCase) {
			case MOVE:
				//remove if possible
				if (move && removing) {
					removing = false;
					points.remove(adjust);
					path.set(getPath());
				} else if(move == false) { //change type if applicable
					if(adjust != null) {
						SmartPoint smart = (SmartPoint) adjust;
						// A tap on a knot switches it between corner (LINE) and smooth (CURVE).
						if(smart.type == SmartPoint.LINE) 
							smart.type = SmartPoint.CURVE;
						else
							smart.type = SmartPoint.LINE;
					}
					path.set(getPath());
				}
				break;
			case ACCEPT:
				// The accept button toggles: the first tap locks the guide, and a tap on a locked
				// guide clears all knots and returns to editing.
				if(!move) {
					if(finish) {
						points.clear();
						finish = false;
					}
					else finish = true;
				}
				break;
		}
		// The gesture always ends with no selection, so the next touch starts from onShowPressed's
		// reset state.
		adjust = null;
		editCase = NONE;
		snapping = false;
		
		return result;
	}
	
	@Override
	public void onMultiDown(float x1, float y1, float x2, float y2) {
		super.onMultiDown(x1, y1, x2, y2);
		
		// A second finger undoes the knot this touch created, so multi-touch gestures leave the
		// shape unchanged.
		if(added != null) {
			points.remove(added);
			path.set(getPath());
		}
	}
	
	
	/**
	 * Resets per-gesture state only; the knots themselves are kept.
	 */
	public void destroy() {
		path.rewind();
		adjust = null;
		added = null;
		snapPath = null;
		snapT = -1;
		removing = false;
	}

	/**
	 * Knots are drawn in screen space: each is transformed by the camera matrix, so the circle
	 * sizes do not change with zoom.
	 */
	public void drawControls(Canvas canvas) {
		Matrix matrix = Camera.getMatrix();

		List<Point> points = getControlPoints();
		
		for(Point point : points) {
			float scale = 1;
			Point point1 = new Point(point.x, point.y);
			point1.transform(matrix);
			// Identity comparison works because getControlPoints returns the same knot objects,
			// not copies.
			if(point == adjust) {
				stroke.setColor(removing ? Colors.HOLO_RED : Colors.HOLO_BLUE);
				scale = 1.5f;
			} else {
				stroke.setColor(Color.DKGRAY);
			}
			float outerDiam = GuideLines.TOUCH_SIZE;
			float innerDiam = 0.5f * outerDiam;
			stroke.setStrokeWidth(STROKE_SIZE);
			canvas.drawCircle(point1.x, point1.y, scale * 0.6f * outerDiam, stroke);
			canvas.drawCircle(point1.x, point1.y, scale*innerDiam, fill);
			
		}
	}
	
	/**
	 * Places the button three touch sizes (in world units) beyond the first knot, on the side away
	 * from the second knot; it returns null with fewer than two knots.
	 */
	private Point getAcceptPoint() {
		if(points.size() < 2) return null;
		
		Point pos = points.get(0);
		Point next = points.get(1);

		float postDist = 3 * GuideLines.TOUCH_SIZE / Camera.getZoom();
		Line normal = new Line(pos, next);
		double rot = normal.getAngle() + Math.PI;
		float da = (float)rot;
		return Line.project(pos, postDist, da);
	}
	
	/**
	 * Builds a fresh Path on each call, in world coordinates, from the current knots.
	 */
	public Path getPath() {
		Path path = new Path();
		
		if(points.isEmpty()) return path;
		
		boolean closed = isClosed();
		SmartPoint last = points.get(points.size() - 1);

		
		List<Point> temp = new ArrayList<Point>();
		boolean first = true;
		for(SmartPoint sp : points) {

			// While a drag is about to remove a knot, the path is drawn without it.
			if(move && removing && sp == adjust) continue;
			
			// On a closed shape the last knot sits on the first, so it is skipped and the closing
			// segment below reaches the first knot instead.
			if(closed && sp == last) continue;
			
			if(first) {
				path.moveTo(sp.x, sp.y);
				temp.add(sp);
				first = false;
			} else {
				temp.add(sp);
				// A LINE knot ends the current smooth run and starts the next one. For types
				// L,C,C,L,C, knots 0–3 are smoothed together and knots 3–4 become a straight line.
				if(sp.type == SmartPoint.LINE) {
					knotSmooth(temp, path);
					temp.clear();
					temp.add(sp);
				}
			}
		}
		
		if(!temp.isEmpty()) {
			knotSmooth(temp, path);
		}
		
		// If the knot before the closing one is CURVE, the closing cubic follows the path's start
		// and end tangents so the seam curves; otherwise it closes with a straight line.
		if(closed) {
			SmartPoint first2 = points.get(0);
			SmartPoint last2 = points.get(points.size()-2);
			if(last2.type == SmartPoint.CURVE) {
				PathMeasure measure = new PathMeasure(path, false);
				float[] pos = new float[2];
				float[] pos2 = new float[2];
				// Passing null for the position and an array for the tangent fills in the unit
				// direction at each end.
				measure.getPosTan(0, null, pos);
				measure.getPosTan(measure.getLength(), null, pos2);
				
				//before endpoint
				float controlDist = UsefulMethods.dist(first2.x, first2.y, last2.x, last2.y) / 2;
				double a1 = Math.atan2(pos[1], pos[0]);
				a1 += Math.PI;	//flip the direction angle
				Point cp1 = Line.project(first2, controlDist, (float)a1);
				double a2 = Math.atan2(pos2[1], pos2[0]);
				Point cp2 = Line.project(last2, controlDist, (float) a2);
				path.cubicTo(cp2.x, cp2.y, cp1.x, cp1.y, first2.x, first2.y);
			}else
				path.lineTo(first2.x, first2.y);
			
			path.close();
		}
		
		return path;
	}
	
	/**
	 * A shape counts as closed when there are at least three knots and the last lies within the
	 * zoom-scaled touch radius of the first.
	 */
	public boolean isClosed() {
		if(points.size() < 3) return false;
		
		Point first2 = points.get(0);
		Point last2 = points.get(points.size()-1);

		return UsefulMethods.dist(first2.x, first2.y, last2.x, last2.y) < (GuideLines.TOUCH_SIZE / Camera.getZoom());
	}
	
	/**
	 * Same run splitting as getPath, but each run is a separate Path starting at its own first
	 * knot, with no closing segment or removal preview. Empty knots give an empty list.
	 */
	public List<Path> getPaths() {
		List<Path> paths = new ArrayList<Path>();
		
		Path path = new Path();
		
		List<Point> temp = new ArrayList<Point>();
		boolean first = true;
		for(SmartPoint sp : points) {
			if(first) {
				path.moveTo(sp.x, sp.y);
				temp.add(sp);
				first = false;
			} else {
				temp.add(sp);
				if(sp.type == SmartPoint.LINE) {
					knotSmooth(temp, path);
					paths.add(path);
					path = new Path();
					path.moveTo(sp.x, sp.y);
					temp.clear();
					temp.add(sp);
				}
			}
		}
		
		if(!temp.isEmpty()) {
			knotSmooth(temp, path);
			paths.add(path);
		}

		return paths;
	}
	
	/**
	 * Returns a new list holding the same knot objects, so callers may reorder the list but edits
	 * to a point affect the guide.
	 */
	public List<Point> getControlPoints() {
		List<Point> result = new ArrayList<Point>();
		
		for(Point p : points) {
			result.add(p);
		}
		
		return result;
	}

	/**
	 * Moves every knot by the matrix and rebuilds the cached path.
	 */
	@Override
	public void transform(Matrix matrix) {
		for(SmartPoint p : points) {
			p.transform(matrix);
		}
		path.set(getPath());
	}
	
	/**
	 * Appends cubic segments from the path's current point through the given knots; the first knot
	 * must already be the current point.
	 */
	private void knotSmooth(List<Point> points, Path path) {
		int count = points.size();
		
		if (count < 2)
			return;
		
		// Two knots give no curve data, so they are joined with a straight line.
		if (count == 2) {
			Point p = points.get(1);
			path.lineTo(p.x, p.y);
			return;
		}
		
		float[] x = new float[count];
		float[] y = new float[count];
		
		// Split our SmartPoints list into two float arrays to work with
		// the Knot algorithm... Use "x" & "y" arrays as our rhs
		
		for (int i = 0; i < count; i++) {
			Point pt = points.get(i);
			x[i] = pt.x;
			y[i] = pt.y;
		}
		
		// x and y are smoothed independently with the same tridiagonal system.
		List<float[]> xCntrlList = computeControlSmartPoints(x);
		List<float[]> yCntrlList = computeControlSmartPoints(y);
		
		float[] xC1 = xCntrlList.get(0);
		float[] yC1 = yCntrlList.get(0);
		float[] xC2 = xCntrlList.get(1);
		float[] yC2 = yCntrlList.get(1);
		
		for (int i = 0; i < count - 1; i++) {
			path.cubicTo(xC1[i], yC1[i], xC2[i], yC2[i], x[i + 1], y[i + 1]);
		}
		
	}

	/**
	 * Solves for the first control points of an open run of n = K.length − 1 segments, then
	 * derives the second ones; knotSmooth passes at least three values, so n ≥ 2 and the first and
	 * last rows are distinct. For K = {0,3,6}, it yields first controls {1,4} and second controls
	 * {2,5}, which are evenly spaced.
	 */
	private List<float[]> computeControlSmartPoints(float[] K) {
		
		int n = K.length - 1;
		
		/*
		* Build the tridiagonal system for the control points
		*/
		
		float[] a = new float[n];
		float[] b = new float[n];
		float[] c = new float[n];
		float[] r = new float[n];
		
		// The first row ties the first control point to the start knot and the next control point.
		a[0] = 0;
		b[0] = 2;
		c[0] = 1;
		r[0] = K[0] + 2 * K[1];
		
		for (int i = 1; i < n - 1; i++) {
			a[i] = 1;
			b[i] = 4;
			c[i] = 1;
			r[i] = 4 * K[i] + 2 * K[i + 1];
		}
		
		// The last row uses the 2, 7 | 8K[n−1] + K[n] end condition.
		a[n - 1] = 2;
		b[n - 1] = 7;
		c[n - 1] = 0;
		r[n - 1] = 8 * K[n - 1] + K[n];
		
		/*
		* Now solve this system of equations using Thomas algorithm
		*/
		for (int i = 1; i < n; i++) {
			// Forward elimination: for K = {0,3,6}, m = 1, so b[1] becomes 6 and r[1] becomes 24.
			float m = a[i] / b[i - 1];
			b[i] = b[i] - m * c[i - 1];
			r[i] = r[i] - m * r[i - 1];
		}
		
		/* 
		 * Solve and store control point 1
		 */
		a[n - 1] = r[n - 1] / b[n - 1];
		// Back substitution writes the first control points into a, reusing the array; the example
		// gives a = {1, 4}.
		for (int i = n - 2; i >= 0; --i) {
			a[i] = (r[i] - c[i] * a[i + 1]) / b[i];
		}
		
		/*
		* Solve and store control point 2
		*/
		for (int i = 0; i < n - 1; i++) {
			// Each second control point mirrors the next segment's first control point about their
			// shared knot, keeping the tangent continuous there: 2·3 − 4 = 2.
			b[i] = 2 * K[i + 1] - a[i + 1];
		}
		// The last second control point lies halfway between the end knot and its first control
		// point: (6 + 4)/2 = 5.
		b[n - 1] = (K[n] + a[n - 1]) / 2;
		
		List<float[]> CntrlPoint = new ArrayList<float[]>();
		CntrlPoint.add(a);
		CntrlPoint.add(b);
		
		/*
		* Return both control SmartPoints
		*/
		return CntrlPoint;
		
	}

	@Override
	public void drawHint(Canvas canvas, float cx, float cy) {
	}

	@Override
	public boolean snap(Point point) {		
		// Only gestures that onDown turned into snapping move the point.
		if(!snapping) return false;
		
		float[] position = new float[2];
		float closest = -1;
		float closestPos = -1;
		float closestX = -1;
		float closestY = -1;
		// Per-call travel limit along the path, fixed in screen terms by dividing by the zoom.
		float additional = 20 / Camera.getZoom();
		
		snapPath = getPath();

		//find the closest position on the path
		{
			PathMeasure measure = new PathMeasure(snapPath, false);
			float length = measure.getLength();
			
			float dst;
			// Coarse nearest-point search; the step halves as the sample closes in but never drops
			// below the travel limit.
			for(float pos = 0; pos <= length; pos += Math.max(dst/2, additional)) {
				measure.getPosTan(pos, position, null);
				dst = UsefulMethods.dist(point.x, point.y, position[0], position[1]);
				if(closest == -1 || dst < closest) {
					closest = dst;
					closestPos = pos;
					closestX = position[0];
					closestY = position[1];
				}
			}

		}
	
		// The first call of a gesture starts from the nearest position, so the first snap is not
		// limited.
		if(snapT == -1) {
			snapT = closestPos;
		}
		
		PathMeasure measure = new PathMeasure(snapPath, false);
		float length = measure.getLength();
		
		// When the path is closed, a jump of more than half its length is taken as wrapping
		// around the seam. closestPos is shifted by one length so the motion stays continuous, not
		// reversing.
		if(isClosed() && Math.abs(closestPos - snapT) > length/2) {
			// Example: with length 400, snapT 390 and closestPos 10, closestPos becomes 410, a
			// forward move of 20.
			if(snapT > closestPos) {
				closestPos += length;
			} else {
				closestPos -= length;
			}
		}
	
		float pos = closestPos;
		
		// Motion is limited to the travel limit per call, so the point slides along the path
		// instead of jumping to a distant part of it. With snapT 100 and closestPos 150, pos
		// becomes 120; with closestPos 110, it becomes 110.
		if(closestPos < snapT) {
			pos = snapT;
			float dist = pos - closestPos;
			if(dist > additional) {
				pos -= additional;
			} else {
				pos = closestPos;
			}
		}
		else {
			pos = closestPos;
			float dist = pos - snapT;
			if(dist > additional) {
				pos = snapT + additional;
			} else {
				pos = closestPos;
			}
		}
		// Brings wrapped positions back into the path's range; Java's % keeps the sign, so a
		// negative result is corrected below.
		pos %= length;
		// If the limit moved pos off the nearest sample, the snapped coordinates are resampled at
		// pos.
		if(closestPos % length != pos) {
			measure.getPosTan(pos, position, null);
			float dst = UsefulMethods.dist(point.x, point.y, position[0], position[1]);
			closestX = position[0];
			closestY = position[1];
		}
		if(pos < 0) pos += length;
		
		point.x = closestX;
		point.y = closestY;
		
		// Stored for the next call, so the slide continues from the point actually shown.
		snapT = pos;
		
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The path is rebuilt here instead of reading the cached field, so drawing always reflects
		// the current knots.
		Path path = getPath();
			
		canvas.save();
		canvas.concat(Camera.getMatrix());
		
		if(finish) {
			stroke.setColor(ThemeManager.getHighlightColor());
		} else {
			stroke.setColor(Colors.HOLO_BLUE);
		}

		if(finish) {
			stroke.setStrokeWidth(STROKE_SIZE_THIN);
		} else {
			stroke.setStrokeWidth(STROKE_SIZE);
		}
		// Alpha reflects the state: faint while snapping, medium once accepted, strongest while
		// editing.
		if(snapping) {
			stroke.setAlpha(60);
		} else if(finish) {
			stroke.setAlpha(100);
		} else {
			stroke.setAlpha(200);
		}
		// A copy gets the zoom-divided width for drawing under the camera matrix, while stroke
		// keeps its screen-space width for the controls drawn after restore.
		Paint devicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		devicePaint.set(stroke);
		devicePaint.setStrokeWidth(devicePaint.getStrokeWidth() / Camera.getZoom());
		canvas.drawPath(path, devicePaint);
		
		canvas.restore();

		// While snapping, only the path is shown, without knots or the accept button.
		if(snapping) return;
		
		if(!finish) {
			//draw control points
			drawControls(canvas);
		}
		
		Point pos = getAcceptPoint();
		
		if(pos == null) return;
		
		pos.transform(Camera.getMatrix());
		
		float scale = 1;
		// The button is highlighted and enlarged only while pressed without dragging, matching
		// when onUp acts on it.
		if(editCase == ACCEPT && !move) {
			fillAccept.setColor(ThemeManager.getHighlightColor());
			scale = 1.5f;
		} else {
			fillAccept.setColor(Color.DKGRAY);
		}
		
		float outerDiam = GuideLines.TOUCH_SIZE;
		float innerDiam = 0.5f * outerDiam;
		
		stroke.setStrokeWidth(STROKE_SIZE);
		stroke.setColor(Color.GRAY);
		canvas.drawCircle(pos.x, pos.y, scale * 0.6f * outerDiam, stroke);
		canvas.drawCircle(pos.x, pos.y, scale*innerDiam, fillAccept);
		
		canvas.save();
		canvas.translate(pos.x, pos.y);
		canvas.scale(1,1);
		// The icon reflects the state: accept icon once the guide is locked, lock icon while
		// editing.
		if(finish) {
			acceptDrawable.draw(canvas);
		} else {
			lockDrawable.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		return null;
	}

	@Override
	public void load(JSONObject jsonObject) throws JSONException {
	}

	/**
	 * A knot with a type: LINE knots are corners that end a smooth run in getPath, and CURVE knots
	 * stay inside the spline.
	 */
	public class SmartPoint extends Point {
		
		public int id;
		
		public static final int LINE = 0;
		public static final int CURVE = 1;
		public int type = 0; //are the lines coming to/from the point curved? 
		
		public SmartPoint(float x, float y, int type) {
			super(x, y);
			this.type = type;
		}
		
		@Override
		public SmartPoint copy() {
			return new SmartPoint(x, y, type);
		}
	}
}
