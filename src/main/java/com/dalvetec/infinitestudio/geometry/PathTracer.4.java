package com.dalvetec.infinitestudio.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parts list is synchronized per call only; iterating it needs a lock on the list itself, as
 * cutPathsAtIntersections takes.
 */
public class PathTracer extends Path implements Comparable<PathTracer> {

	public List<List<PathObject>> parts = Collections.synchronizedList(new ArrayList<List<PathObject>>());

	/**
	 * When built by getIntersections2, t is the distance along the second path where the crossing
	 * was seen, and point is the sample one unit before it.
	 */
	public static class Intersection{
		List<PathSegment> aSegs;
		List<PathSegment> bSegs;
		public Point point;
		public float t = 0;

		public Intersection(Point point) {
			super();
			this.point = point;
		}

		public Intersection(Point point, float t) {
			super();
			this.point = point;
			this.t = t;
		}

	}

	public abstract class PathObject {

		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int CLOSE = 0;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;

		public int type;
		protected float quality = 4;

		public abstract PathObject copy();

		public abstract void addToPath(Path path);

		public abstract String toSVG();

		/**
		 * Default does nothing; subclasses that support export override it.
		 */
		public void toEPS(FileWriter writer) throws IOException {};

		public abstract void transform(Matrix transform);

		public abstract float[] getData();

		public void save(FileOutputStream fos) throws IOException {};

		public void save(FileWriter writer) throws IOException{};

		/**
		 * Default returns null, so callers must handle null for objects that do not override this.
		 */
		public List<Point> getPoints(){
			return null;
		};

		public ArrayList<Line> getLineSegments(Point last, Point first){
			return null;
		}

	}

	public List<Point> getSelfIntersections (){
		List<Point> points = new ArrayList<Point>();

		List<ArrayList<Line>> lineSegs = getLineSegments();
		List<Line> segs = new ArrayList<Line>();
		for(ArrayList<Line> slayer : lineSegs) {
			for (Line s : slayer)
				segs.add(s);
		}

		// Pairs start two apart because neighbouring segments share an endpoint and would always
		// report a touch there.
		for (int i = 0; i < segs.size() - 2; i++){
			for (int j = i + 2; j < segs.size(); j++){
				if (segs.get(i).intersectSegments(segs.get(j))){
					points.add(segs.get(i).intersectsAt(segs.get(j)));
				}
			}
		}

		return points;
	}

	/**
	 * Returns a list intersection points
	 */
	public static List<Intersection> getIntersections (PathTracer a, PathTracer b) {
		List<Point> intersectionPoints = new ArrayList<Point>();
		List<ArrayList<Line>> lineSegsA = a.getLineSegments();
		List<Line> segsA = new ArrayList<Line>();
		List<ArrayList<Line>> lineSegsB = b.getLineSegments();
		List<Line> segsB = new ArrayList<Line>();

		for(ArrayList<Line> slayer : lineSegsA) {
			for (Line s : slayer)
				segsA.add(s);
		}
		for(ArrayList<Line> slayer : lineSegsB) {
			for(Line s : slayer)
				segsB.add(s);
		}
		// Only the nested lists are emptied; the segments stay in segsA and segsB.
		lineSegsA.clear();
		lineSegsB.clear();

		for (int i = 0; i < segsA.size(); i++){
			for (int j = 0; j < segsB.size(); j++){
				Line l1 = segsA.get(i);
				Line l2 = segsB.get(j);
				if (l1.intersectSegments(l2)){
					Point intersectionPoint = l1.intersectsAt(l2);
					intersectionPoints.add(intersectionPoint);
				}
			}
		}
		//Only add unique values
		List<Intersection> out = new ArrayList<Intersection>();
		for(Point p:intersectionPoints){
			boolean found = false;
			for(Intersection i: out){
				if(p.x == i.point.x && p.y == i.point.y)
					found = true;
			}
			if(!found){
				out.add(new Intersection(p));
			}
		}
		return out;
	}

	/**
	 * Returns a list intersection points
	 */
	public static List<Intersection> getIntersections2(PathTracer pa, PathTracer pb){
		List<Intersection> collisions = new ArrayList<Intersection>();
		// With forceClosed set, B's length includes the closing run from its last point back to
		// its first.
		PathMeasure measureA = new PathMeasure(pa, true);
		PathMeasure measureB = new PathMeasure(pb, true);
		measureA.getLength();
		float lengthB = measureB.getLength();
		Region ra = new Region();

		// A is rasterized only inside 0..Camera.w by 0..Camera.h, so any part of A outside that
		// box counts as outside.
		Region clip = new Region(0, 0, Camera.w, Camera.h);
		ra.setPath(pa, clip);


		float[] pos = new float[2];
		Point prev = null;
		Point current = new Point(0, 0);

		int state = 0;//0: start, 1: inside, -1: outside

		// B is sampled once per unit of length; a crossing is found only where the inside/outside
		// state of neighbouring samples differs.
		for(int i = 0; i < lengthB; i++){
			measureB.getPosTan(i, pos, null);
			current.x = pos[0];
			current.y = pos[1];

			switch (state) {
				// The first sample only sets the state, so prev is always set before the default
				// branch reads it.
				case 0:
					// Coordinates are truncated to ints for the region test.
					if(ra.contains((int)current.x, (int)current.y))
						state = 1;
					else
						state = -1;
					break;
				default:
					int newState = ra.contains((int)current.x, (int)current.y) ? 1 : -1;
					if(newState != state){
						collisions.add(new Intersection(new Point(prev.x, prev.y), i));
					}
					state = newState;
					break;
			}

			prev = new Point(current.x, current.y);
		}

		//Only add unique values
		List<Intersection> out = new ArrayList<Intersection>();
		for(Intersection p:collisions){
			boolean found = false;
			for(Intersection i: out){
				if(p.point.x == i.point.x && p.point.y == i.point.y)
					found = true;
			}
			if(!found){
				out.add(p);
			}
		}

		return out;
	}

	public static List<Intersection> cutPathsAtIntersections(PathTracer a, PathTracer b){
		List<Intersection> intersections;

		// The class lock is taken first, so two calls passing the same paths in reverse order
		// cannot deadlock on the two parts locks.
		synchronized(PathTracer.class) {
			synchronized (a.parts) {
				synchronized (b.parts) {

					// Intersections are found before any cut, so every point refers to the uncut
					// geometry.
					intersections = getIntersections2(a, b);

					PathSegmentChain chainA = new PathSegmentChain(a.getPathSegments());
					PathSegmentChain chainB = new PathSegmentChain(b.getPathSegments());

					for (Intersection i : intersections) {
						a.cut(chainA, i.point);
						b.cut(chainB, i.point);
					}

					// set replaces each path's contents with the cut segments.
					a.set(createPathFromSegments(chainA.segs));
					b.set(createPathFromSegments(chainB.segs));
				}
			}
		}

		return intersections;
	}

	/**
	 * Takes two paths, that must have been split up already, and walks through them creating a new path.
	 * Walking is eased using anchor points from an already ordered polygon that the selection started and
	 * stopped on.
	 */
	public static PathTracer walkPath(PathTracer a, PathTracer b, List<Point> anchors){

		List<PathSegment> segsA = a.getPathSegments();
		List<PathSegment> segsB = b.getPathSegments();

		List<PathSegment> allSegs = new ArrayList<PathSegment>();
		for(PathSegment ps : segsA) allSegs.add(ps);
		for(PathSegment ps : segsB) allSegs.add(ps);
		segsA.clear();
		segsB.clear();

		// Endpoints closer than 5 units count as the same point.
		float threshold = 5;
		List<PathSegment> newSegs = new ArrayList<PathSegment>();

		boolean finished = allSegs.isEmpty();
		PathSegment currentSeg = allSegs.get(0);
		// 1 walks a segment forward; -1 adds it flipped, ending at its first point.
		int direction = 1;
		Point start = null;

		while(!finished){

			if(direction == 1)
				newSegs.add(allSegs.remove(allSegs.indexOf(currentSeg)));
			else
				newSegs.add(allSegs.remove(allSegs.indexOf(currentSeg)).flip());



			Point end = null;
			switch(currentSeg.type){
				case 0: // line
					Line l = (Line)currentSeg.object;
					if(start == null)
						start = new Point(l.x1, l.y1);
					if(direction == 1)
						end = new Point(l.x2, l.y2);
					else
						end = new Point(l.x1, l.y1);
					break;
				case 1: // quadratic bezier
					QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
					if(start == null)
						start = new Point(qb.x1, qb.y1);
					if(direction == 1)
						end = new Point(qb.x3, qb.y3);
					else
						end = new Point(qb.x1, qb.y1);
					break;
				case 2: // cubic bezier
					CubicBezier cb = (CubicBezier) currentSeg.object;
					if(start == null)
						start = new Point(cb.x1, cb.y1);
					if(direction == 1)
						end = new Point(cb.x4, cb.y4);
					else
						end = new Point(cb.x1, cb.y1);
					break;
			}

			//Choose which path to take at intersections by finding matching points
			Point match = null;
			// Takes the nearest anchor strictly within 5 units of the segment's end.
			float r = 5;
			for(int i = 0; i < anchors.size(); i++){
				Point p1 = anchors.get(i);
				float d = UsefulMethods.dist(p1.x, p1.y, end.x, end.y);
				if(d < r){
					match = p1;
					r = d;
				}
			}

			if(match == null){

				Point looking = null;
				//Find next point of current segment
				switch(currentSeg.type){
					case 0: // line
						Line l = (Line)currentSeg.object;
						if(direction == 1)
							looking = new Point(l.x2, l.y2);
						else
							looking = new Point(l.x1, l.y1);
						break;
					case 1: // quadratic bezier
						QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
						if(direction == 1)
							looking = new Point(qb.x3, qb.y3);
						else
							looking = new Point(qb.x1, qb.y1);
						break;
					case 2: // cubic bezier
						CubicBezier cb = (CubicBezier) currentSeg.object;
						if(direction == 1)
							looking = new Point(cb.x4, cb.y4);
						else
							looking = new Point(cb.x1, cb.y1);
						break;
				}

				//Look for connecting segment
				for(PathSegment seg : allSegs){
					switch(seg.type){
						case 0: // line
							Line l = (Line)currentSeg.object;
							Point p1 = new Point(l.x2, l.y2);
							Point p2 = new Point(l.x1, l.y1);
							if(direction == 1 ? (p2.x == looking.x && p2.y == looking.y) : (p1.x == looking.x && p1.y == looking.y)){
								currentSeg = seg;
							}
							break;
						case 1: // quadratic bezier
							QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
							p1 = new Point(qb.x3, qb.y3);
							p2 = new Point(qb.x1, qb.y1);
							if(direction == 1 ? (p2.x == looking.x && p2.y == looking.y) : (p1.x == looking.x && p1.y == looking.y)){
								currentSeg = seg;
							}
							break;
						case 2: // cubic bezier
							CubicBezier cb = (CubicBezier) currentSeg.object;
							p1 = new Point(cb.x4, cb.y4);
							p2 = new Point(cb.x1, cb.y1);
							if(direction == 1 ? (p2.x == looking.x && p2.y == looking.y) : (p1.x == looking.x && p1.y == looking.y)){
								currentSeg = seg;
							}
							break;
					}
					if(currentSeg == null) finished = true;//didn't find connecting segment
				}

			}else{//Found an anchor point

				//find next segments as potential paths to follow
				List<PathSegment> potentialSegs = new ArrayList<PathSegment>();
				for(PathSegment seg : allSegs){
					Point p1 = null;
					Point p2 = null;
					switch(seg.type){
						case 0: // line
							Line l = (Line)currentSeg.object;
							p1 = new Point(l.x2, l.y2);
							p2 = new Point(l.x1, l.y1);
							break;
						case 1: // quadratic bezier
							QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
							p1 = new Point(qb.x3, qb.y3);
							p2 = new Point(qb.x1, qb.y1);
							break;
						case 2: // cubic bezier
							CubicBezier cb = (CubicBezier) currentSeg.object;
							p1 = new Point(cb.x4, cb.y4);
							p2 = new Point(cb.x1, cb.y1);
							break;
					}

					if(UsefulMethods.dist(match.x, match.y, p2.x, p2.y) < threshold
							|| UsefulMethods.dist(match.x, match.y, p1.x, p1.y) < threshold) potentialSegs.add(seg);
				}

				if(potentialSegs.isEmpty()){
					finished = true;
				}else{
					PathSegment nextSeg = potentialSegs.get(0);
					//find which way to go
					Point p1 = null;
					Point p2 = null;
					switch(nextSeg.type){
						case 0: // line
							Line l = (Line)currentSeg.object;
							p1 = new Point(l.x2, l.y2);
							p2 = new Point(l.x1, l.y1);
							break;
						case 1: // quadratic bezier
							QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
							p1 = new Point(qb.x3, qb.y3);
							p2 = new Point(qb.x1, qb.y1);
							break;
						case 2: // cubic bezier
							CubicBezier cb = (CubicBezier) currentSeg.object;
							p1 = new Point(cb.x4, cb.y4);
							p2 = new Point(cb.x1, cb.y1);
							break;
					}
					float d1 = UsefulMethods.dist(match.x, match.y, p2.x, p2.y);
					float d2 = UsefulMethods.dist(match.x, match.y, p1.x, p1.y);
					if(d1 < d2){
						direction = 1;
					}else{
						direction = -1;
					}

					// The walk stops once the next segment leads back to the first segment's start
					// point.
					finished = direction == 1? (start.x == p2.x && start.y == p2.y) : (start.x == p1.x && start.y == p1.y);
					if(finished && direction == 1)
						newSegs.add(currentSeg);
					else if(finished && direction == -1)
						newSegs.add(currentSeg.flip());
					currentSeg = nextSeg;
				}

			}
		}

		return createPathFromSegments(newSegs);

    }

	/**
	 * Takes a list of path segments and creates a new path.
     * @return the created path.
     */
	public static PathTracer createPathFromSegments(List<PathSegment> segs){
		PathTracer p = new PathTracer();

		Point end = null;
		// A gap of up to 5 units is joined into the current contour; a larger gap closes it and
		// starts a new one. With an end at (10,10), a start at (13,14) is 5 away and joins, while
		// (14,14) is about 5.66 away and starts a new contour.
		float threshold = 5;
		boolean first = true;
		for(PathSegment currentSeg : segs){

			// Types 0, 1 and 2 are line, quadratic and cubic; any other type is skipped without
			// moving end or clearing first.
			switch(currentSeg.type){
				case 0: // line
					Line l = (Line)currentSeg.object;
					if(first){
						p.moveTo(l.x1, l.y1);
						p.lineTo(l.x2, l.y2);
						first = false;
					}else if(UsefulMethods.dist(end.x, end.y, l.x1, l.y1) > threshold){
						p.close();
						p.moveTo(l.x1, l.y1);
						p.lineTo(l.x2, l.y2);
					}else{
						p.lineTo(l.x2, l.y2);
					}
					end = new Point(l.x2, l.y2);
					break;
				case 1: // quadratic bezier
					QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
					if(first){
						p.moveTo(qb.x1, qb.y1);
						p.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
						first = false;
					}else if(UsefulMethods.dist(end.x, end.y, qb.x1, qb.y1) > threshold){
						p.close();
						p.moveTo(qb.x1, qb.y1);
						p.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
					}else{
						p.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
					}
					end = new Point(qb.x3, qb.y3);
					break;
				case 2: // cubic bezier
					CubicBezier cb = (CubicBezier) currentSeg.object;
					if(first){
						p.moveTo(cb.x1, cb.y1);
						p.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
						first = false;
					}else if(UsefulMethods.dist(end.x, end.y, cb.x1, cb.y1) > threshold){
						p.close();
						p.moveTo(cb.x1, cb.y1);
						p.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
					}else{
						p.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
					}
					end = new Point(cb.x4, cb.y4);
					break;
			}
		}

		// The final contour is left open.
		return p;
	}

	/**
	 * Walks both paths in a and b to create a list of path objects,
	 * and then creates a path with those objects.
 	 */
	public static PathTracer walkAB(PathTracer a, PathTracer b, List<Point> anchors){
		// Both inputs lose their parts here, because the sub-part lists are cleared after
		// flattening.
		List<List<PathObject>> subPartsA = a.parts;
		List<List<PathObject>> subPartsB = b.parts;

		List<PathObject> partsA = new ArrayList<PathObject>();
		List<PathObject> partsB = new ArrayList<PathObject>();
		ArrayList<PathObject> out = new ArrayList<PathObject>();

		for(List<PathObject>subpart : subPartsA)
			for(PathObject pt : subpart)
				partsA.add(pt);
		for(List<PathObject>subpart : subPartsB)
			for(PathObject pt : subpart)
				partsB.add(pt);
		subPartsA.clear();
		subPartsB.clear();

		walkAB(partsA, partsB, out, anchors, 0, null);
		PathTracer p = new PathTracer();
		// The walked objects form a single sub-part, which reconstruct then builds into the path.
		p.parts.add(out);
		p.reconstruct();
		return p;
	}

	/**
	 * startingPath 0 walks A and 1 walks B. All walks append to the one shared output list.
	 */
	private static void walkAB(List<PathObject> partsA, List<PathObject> partsB,
                               List<PathObject> output, List<Point> anchors, int startingPath, Point startFrom){

		if(startingPath == 0){ //Walk Path A
			// Drops objects up to and including the first one that ends within 2 units of
			// startFrom, so the walk resumes after the crossing.
			if(startFrom != null){
				int length = partsA.size();
				for(int i = 0; i < length; i++){
					PathObject pt = partsA.remove(0);
					length--;
					float[] data = pt.getData();
					// Objects without an end point cannot be matched and are dropped while
					// skipping.
					if(data == null || data.length < 2)
						continue;
					Point last = new Point(data[data.length - 2], data[data.length - 1]);
					float dist = UsefulMethods.dist(startFrom.x, startFrom.y, last.x, last.y);
					if(dist < 2){
						break;
					}
				}
			}

			int length = partsA.size();
			for(int i = 0; i < length; i++){
				if(partsA.isEmpty()) break;
				PathObject pt = partsA.remove(0);
				length--;
				float[] data = pt.getData();
				// Objects without an end point are copied through unchanged.
				if(data == null || data.length < 2){
					output.add(pt);
					continue;
				}

				Point last = new Point(data[data.length - 2], data[data.length - 1]);
				boolean added = false;
				// Path A checks only the first anchor, while path B checks every anchor.
				if(anchors.size() > 0){
					Point intersect = anchors.get(0);
					float dist = UsefulMethods.dist(intersect.x, intersect.y, last.x, last.y);
					if(dist < 2){
						output.add(pt);
						added = true;
						// The recursive walk gets copies, so its removals do not consume the
						// caller's lists.
						List<PathObject> partsA2 = new ArrayList<PathObject>();//copy lists
						List<PathObject> partsB2 = new ArrayList<PathObject>();
						for(PathObject pb : partsA)
							partsA2.add(pb);
						for(PathObject pb : partsB)
							partsB2.add(pb);
						walkAB(partsA2, partsB2, output, anchors, 1, intersect);
					}
				}

				if(added == false)
					output.add(pt);
			}
		}else{
			if(startFrom != null){
				int length = partsB.size();
				for(int i = 0; i < length; i++){
					PathObject pt = partsB.remove(0);
					length--;
					float[] data = pt.getData();
					if(data == null || data.length <5)
						continue;
					Point last = new Point(data[data.length - 2], data[data.length - 1]);
					float dist = UsefulMethods.dist(startFrom.x, startFrom.y, last.x, last.y);
					if(dist < 2){
						break;
					}
				}
			}

			int length = partsB.size();
			for(int i = 0; i < length; i++){
				if(partsB.isEmpty()) break;
				PathObject pt = partsB.remove(0);
				length--;
				float[] data = pt.getData();
				if(data == null || data.length <2){
					output.add(pt);
					continue;
				}

				Point last = new Point(data[data.length - 2], data[data.length - 1]);
				boolean added = false;
				for(Point intersect: anchors){
					float dist = UsefulMethods.dist(intersect.x, intersect.y, last.x, last.y);
					if(dist < 2){
						output.add(pt);
						added = true;
						List<PathObject> partsA2 = new ArrayList<PathObject>();//copy lists
						List<PathObject> partsB2 = new ArrayList<PathObject>();
						for(PathObject pb : partsA)
							partsA2.add(pb);
						for(PathObject pb : partsB)
							partsB2.add(pb);
						walkAB(partsA2, partsB2, output, anchors, 0, intersect);
						break;
					}
				}
				if(added == false)
					output.add(pt);
			}
		}
	}
}
