package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A Path that also keeps its drawing commands as lists of PathObjects, one list per part,
 * so the path can be edited, reversed and rebuilt.
 */
public class PathTracer extends Path implements Comparable<PathTracer>{

	public int id = 0;

	private boolean start = true;

	/**
	 * Collections.synchronizedList only guards single calls, so every iteration below holds the
	 * parts lock by hand. Methods that lock both take this first and parts second; keep that
	 * order.
	 */
	public List<List<PathObject>> parts = Collections.synchronizedList(new ArrayList<List<PathObject>>());

	/**
	 * Compared against the parsed direction field in createPathFromString.
	 */
	private static final float CW = 0;
	private static final float CCW = 1;

	public abstract class PathObject {
		public int type;
		/**
		 * These codes are also the leading field of each command in the string format.
		 */
		public static final int CLOSE = 0;
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;
		/**
		 * Callers treat a null result from this and from getPoints as "nothing to contribute".
		 */
		public ArrayList<Line> getLineSegments(Point start, Point end){
			return null;
		}
		public abstract float[] getData();
		public abstract PathObject copy();
		public abstract void transform(Matrix matrix);
		protected float quality = 4;
		public abstract void addToPath(Path path);
		public abstract String toSVG();
		public void toEPS(FileWriter out) throws IOException{};
		public void save(FileOutputStream out) throws IOException{};
		public void save(FileWriter out) throws IOException{};
		public List<Point> getPoints(){ return null; };
	}

	/**
	 * Parses commands separated by '@', with fields separated by ':'. A double-quoted span hides
	 * both separators. "1:10:20@2:30:40" gives moveTo(10,20) then lineTo(30,40).
	 */
	public static PathTracer createPathFromString(String path){
		PathTracer p = new PathTracer();

		boolean protect = false;
		int current = 0;
		int previous = 0;
		char[] tokens = path.toCharArray();
		List<String> sections = new ArrayList<String>();
		for(int f = 0;f<tokens.length;f++){
			current++;
			// Each quote toggles protection, so an unmatched quote protects the rest of the
			// string.
			if(tokens[f] == '"'){//string
				protect = !protect;
			} else {
				if(tokens[f] == '@' && !protect){
					// current has already passed the '@', so current-1 leaves the separator out of
					// the section.
					sections.add(path.substring(previous, current-1));
					previous = current; //@ is skipped
				}
			}
		}
		// The text after the last separator is always added, even when empty.
		sections.add(path.substring(previous, current));

		for(String section : sections){
			if(section.length() != 0){
				tokens = section.toCharArray();
				List<String> numbers = new ArrayList<String>();
				protect = false;
				current = 0;
				previous = 0;
				for(int f = 0;f<tokens.length;f++){
					current++;
					if(tokens[f] == '"'){//string
						protect = !protect;
					} else {
						if(tokens[f] == ':' && !protect){
							numbers.add(section.substring(previous, current-1));
							previous = current; //: is skipped
						}
					}
				}
				numbers.add(section.substring(previous, current));

				// Sections of one character are skipped. A missing field throws
				// IndexOutOfBoundsException, a non-numeric field throws NumberFormatException, and
				// an unknown type code is ignored.
				if(section.length() > 1){
					switch(Integer.parseInt(numbers.get(0))){
						case PathTracer.PathObject.CLOSE:
							p.close();
							break;
						case PathTracer.PathObject.MOVE_TO:
							float x = Float.valueOf(numbers.get(1));
							float y = Float.valueOf(numbers.get(2));
							p.moveTo(x, y);
							break;
						case PathTracer.PathObject.LINE_TO:
							x = Float.valueOf(numbers.get(1));
							y = Float.valueOf(numbers.get(2));
							p.lineTo(x, y);
							break;
						case PathTracer.PathObject.QUAD_TO:
							x = Float.valueOf(numbers.get(1));
							y = Float.valueOf(numbers.get(2));
							float x1 = Float.valueOf(numbers.get(3));
							float y1 = Float.valueOf(numbers.get(4));
							p.quadTo(x, y, x1, y1);
							break;
						case PathTracer.PathObject.CUBIC_TO:
							x = Float.valueOf(numbers.get(1));
							y = Float.valueOf(numbers.get(2));
							x1 = Float.valueOf(numbers.get(3));
							y1 = Float.valueOf(numbers.get(4));
							float x2 = Float.valueOf(numbers.get(5));
							float y2 = Float.valueOf(numbers.get(6));
							p.cubicTo(x, y, x1, y1, x2, y2);
							break;
						case PathTracer.PathObject.ARC:
							float left = Float.valueOf(numbers.get(1));
							float top = Float.valueOf(numbers.get(2));
							float right = Float.valueOf(numbers.get(3));
							float bottom = Float.valueOf(numbers.get(4));
							float startAngle = Float.valueOf(numbers.get(5));
							float sweepAngle = Float.valueOf(numbers.get(6));
							p.addArc(new RectF(left, top, right, bottom), startAngle, sweepAngle);
							break;
						case PathTracer.PathObject.OVAL:
							left = Float.valueOf(numbers.get(1));
							top = Float.valueOf(numbers.get(2));
							right = Float.valueOf(numbers.get(3));
							bottom = Float.valueOf(numbers.get(4));
							float dir =  Float.valueOf(numbers.get(5));
							// A direction field equal to 0 gives CW; any other value gives CCW.
							p.addOval(new RectF(left, top, right, bottom), dir == PathTracer.CW ? PathTracer.Direction.CW : PathTracer.Direction.CCW);
							break;
						case PathTracer.PathObject.RECT:
							left = Float.valueOf(numbers.get(1));
							top = Float.valueOf(numbers.get(2));
							right = Float.valueOf(numbers.get(3));
							bottom = Float.valueOf(numbers.get(4));
							dir =  Float.valueOf(numbers.get(5));
							p.addRect(new RectF(left, top, right, bottom), dir == PathTracer.CW ? PathTracer.Direction.CW : PathTracer.Direction.CCW);
							break;
						case PathTracer.PathObject.ROUND_RECT:
							left = Float.valueOf(numbers.get(1));
							top = Float.valueOf(numbers.get(2));
							right = Float.valueOf(numbers.get(3));
							bottom = Float.valueOf(numbers.get(4));
							// Eight radii, one x/y pair per corner, in the order Path.addRoundRect
							// expects.
							float radius0 = Float.valueOf(numbers.get(5));
							float radius1 = Float.valueOf(numbers.get(6));
							float radius2 = Float.valueOf(numbers.get(7));
							float radius3 = Float.valueOf(numbers.get(8));
							float radius4 = Float.valueOf(numbers.get(9));
							float radius5 = Float.valueOf(numbers.get(10));
							float radius6 = Float.valueOf(numbers.get(11));
							float radius7 = Float.valueOf(numbers.get(12));
							dir =  Float.valueOf(numbers.get(13));
							p.addRoundRect(new RectF(left, top, right, bottom),
								new float[]{
									radius0, radius1, radius2, radius3, radius4, radius5, radius6, radius7,
								},
								dir == PathTracer.CW ? PathTracer.Direction.CW : PathTracer.Direction.CCW);
							break;
					}
				}

			}
		}

		return p;
	}

	/**
	 * Orders by ascending id, e.g. id 3 against id 7 gives -4.
	 */
	@Override
	public int compareTo(PathTracer other) {
		return this.id - other.id;
	}

	public void flip(){
		PathSegmentChain pathSegments = new PathSegmentChain(getPathSegments());
		pathSegments.flip();
		set(createPathFromSegments(pathSegments.segs));
	}

	/**
	 * Parts are visited last to first, so the rebuilt path lists them in reverse. Element 0 of
	 * each part is never reversed itself; it only supplies the end point for element 1.
	 */
	public void reverse(){
		synchronized(this){
			synchronized(parts){
				PathTracer reversed = new PathTracer();
				for(int f = parts.size()-1;f>=0;f--){
					PathTracer reversedPart = new PathTracer();
					List<PathObject> part = parts.get(f);
					boolean closed = false;
					// walk the part backwards, ending each segment at the end point of the one before it
					for(int g = part.size()-1;g>0;g--){
						PathObject p = part.get(g);
						PathObject previous = part.get(g-1);
						float[] data = p.getData();
						float[] previousData = previous.getData();
						// Takes the last coordinate pair of the previous command. MOVE_TO and
						// LINE_TO store it at 0-1, QUAD_TO at 2-3 and CUBIC_TO at 4-5.
						Point end = null;
						switch(previous.type){
							case PathObject.MOVE_TO:
								end = new Point(previousData[0], previousData[1]);
								break;
							case PathObject.LINE_TO:
								end = new Point(previousData[0], previousData[1]);
								break;
							case PathObject.QUAD_TO:
								end = new Point(previousData[2], previousData[3]);
								break;
							case PathObject.CUBIC_TO:
								end = new Point(previousData[4], previousData[5]);
								break;
						}
						switch(p.type){
							case PathObject.CLOSE:
								// A trailing CLOSE becomes an explicit line from the part's start
								// back to the last drawn point. The part is then closed again
								// after the loop.
								Point partStart = getStart(part);
								reversedPart.moveTo(partStart.x, partStart.y);
								reversedPart.lineTo(end.x, end.y);
								closed = true;
								break;
							case PathObject.LINE_TO:
								// Only the last command opens the reversed part, at its own end
								// point.
								if(g == part.size()-1) reversedPart.moveTo(data[0], data[1]);
								reversedPart.lineTo(end.x, end.y);
								break;
							case PathObject.QUAD_TO:
								if(g == part.size()-1) reversedPart.moveTo(data[2], data[3]);
								reversedPart.quadTo(data[2], data[3], end.x, end.y);
								break;
							case PathObject.CUBIC_TO:
								if(g == part.size()-1) reversedPart.moveTo(data[4], data[5]);
								reversedPart.cubicTo(data[4], data[5], data[2], data[3], end.x, end.y);
								break;
						}
					}
					// A part holding only its first command adds an empty path.
					if(closed) reversedPart.close();
					reversed.addPath(reversedPart);
				}
				set(reversed);
			}
		}
	}

	/**
	 * Flattens getPoints of every command in part order. getMoveablePoint and getPointIndex walk
	 * the same order, so indices agree across all three.
	 */
	public ArrayList<Point> getMoveablePoints(){
		ArrayList<Point> cpsOnly = new ArrayList<Point>();
		synchronized(this){
			synchronized(parts){
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								cpsOnly.add(pt);
							}
						}
					}
				}
			}
		}
		return cpsOnly;
	}

	/**
	 * Adds copies to the lists returned by getPoints. A line [a,b] becomes [a',a,b',b] and a cubic
	 * [out,in,end] becomes [out,in',in,end]. A LINE_TO needs at least two points here.
	 */
	public ArrayList<Point> getEditablePoints(){
		ArrayList<Point> cpsOnly = new ArrayList<Point>();
		synchronized(this){
			synchronized(parts){
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							switch(p.type){
								case PathObject.LINE_TO:
									Point pt0 = points.get(0);
									Point pt1 = points.get(1);
									points.add(0, new Point(pt0.x, pt0.y));
									points.add(points.size()-1, new Point(pt1.x, pt1.y));
									break;
								case PathObject.CUBIC_TO:
									Point in = points.get(1);
									points.add(1, new Point(in.x, in.y));
							}
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								cpsOnly.add(pt);
							}
						}
					}
				}
			}
		}
		return cpsOnly;
	}

	/**
	 * Returns null for any index outside the range, including negative ones. drawSkeleton relies
	 * on this for pointIndex-2.
	 */
	public Point getMoveablePoint(int pointIndex) {
		int index = 0;
		synchronized(this){
			synchronized(parts){
				ArrayList<Point> cps = new ArrayList<Point>();
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								if(index == pointIndex) return pt;
								index++;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches by identity, not by coordinates; returns -1 when the object is not in the path.
	 */
	public int getPointIndex(Point point) {
		int index = 0;
		synchronized(this){
			synchronized(parts){
				ArrayList<Point> cps = new ArrayList<Point>();
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								if(pt == point) return index;
								index++;
							}
						}
					}
				}
			}
		}
		return -1;
	}

	private static float dist(float x1, float y1, float x2, float y2){
		return (float) Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
	}

	/**
	 * Takes only the parts lock. A closest value of -1 means no candidate has been found yet. A
	 * MOVE_TO point is itself a candidate, and the result is null when nothing qualifies.
	 */
	public Point getClosestPoint(Point point, float width) {
		synchronized(parts){
			Iterator<List<PathObject> > it = parts.iterator();
			Point pt = null;
			Point start = null;
			float closest = -1;
			while(it.hasNext()){
				List<PathObject> part = it.next();
				Iterator<PathObject> it2 = part.iterator();
				while(it2.hasNext()){
					Point end = null;
					PathObject p = it2.next();
					List<Point> points = p.getPoints();
					if(points != null){
						switch(p.type){
							case PathObject.CLOSE:
								break;
							case PathObject.MOVE_TO:
								end = points.get(0);
								float d = dist(point.x, point.y, end.x, end.y);
								if(closest == -1){
									closest = d;
									pt = end;
								} else if(d < closest){
									closest = d;
									pt = end;
								}
								// start carries the end point of the last command, which is the
								// first point of the next curve.
								start = end;
								break;
							case PathObject.LINE_TO:
								end = points.get(0);
								Line c = new Line(start, end);
								Point p2 = c.getClosestPoint(point, width);
								if(p2 != null){
									d = dist(point.x, point.y, p2.x, p2.y);
									if(closest == -1){
										closest = d;
										pt = p2;
									} else if(d < closest){
										closest = d;
										pt = p2;
									}
									start = end;
								}
								break;
							case PathObject.QUAD_TO:
								Point out = points.get(0);
								end = points.get(1);
								QuadraticBezier q = new QuadraticBezier(start.x, start.y, out.x, out.y, end.x, end.y);
								Point p3 = q.getClosestPoint(point, width);
								if(p3 != null){
									d = dist(point.x, point.y, p3.x, p3.y);
									if(closest == -1){
										closest = d;
										pt = p3;
									} else if(d < closest){
										closest = d;
										pt = p3;
									}
									start = end;
								}
								break;
							case PathObject.CUBIC_TO:
								out = points.get(0);
								Point in = points.get(1);
								end = points.get(2);
								CubicBezier c0 = new CubicBezier(start.x, start.y, out.x, out.y, in.x, in.y, end.x, end.y);
								Point p4 = c0.getClosestPoint(point, width);
								if(p4 != null){
									d = dist(point.x, point.y, p4.x, p4.y);
									if(closest == -1){
										closest = d;
										pt = p4;
									} else if(d < closest){
										closest = d;
										pt = p4;
									}
									start = end;
								}
								break;
						}
					}
				}
			}
			return pt;
		}
	}

	/**
	 * Replaces this path with the cut result and always returns null; the start argument is not
	 * read.
	 */
	public synchronized List<PathSegment> cut(Point point, boolean start){
		PathSegmentChain pathSegments = new PathSegmentChain(getPathSegments());
		pathSegments.cut(point, 1);
		set(createPathFromSegments(pathSegments.segs));
		return null;
	}

	/**
	 * Changes only the given chain, not this path, and always returns null.
	 */
	public synchronized List<PathSegment> cut(PathSegmentChain pathSegments, Point point){
		pathSegments.cut(point, 1);
		return null;
	}

	public void drawSkeleton(Canvas canvas){
		Iterator<List<PathObject> > it2;
		synchronized(this){
			synchronized(parts){
				{
					// The end point is marked with a full-size touch circle before the handles are
					// drawn.
					Point endPoint = getEndPoint(true);
					if(endPoint != null)
						canvas.drawCircle(endPoint.x, endPoint.y, GuideLines.TOUCH_SIZE, GuideLines.paint);
				}

				it2 = parts.iterator();
				while(it2.hasNext()){
					Iterator<PathObject> it3 = it2.next().iterator();
					while(it3.hasNext()){
						PathObject p = it3.next();
						List<Point> points = p.getPoints();
						if(points != null){
							switch(p.type){
								case PathObject.MOVE_TO:
									Point pt = points.get(0);
									break;
								case PathObject.LINE_TO:
									pt = points.get(0);
									break;
								case PathObject.QUAD_TO:
									Point out = points.get(0);
									Point pt1 = points.get(1);
									// getPointIndex and getMoveablePoint lock this and parts
									// again. This works because Java monitors are reentrant.
									int pointIndex = getPointIndex(out);
									if(pointIndex > -1){
										Point pointBefore0 = getMoveablePoint(pointIndex-2);
										Point pointBefore1 = getMoveablePoint(pointIndex-1);
										Point pointAfter0 = getMoveablePoint(pointIndex+1);
										Point pointAfter1 = getMoveablePoint(pointIndex+2);
										Line beforeLine = pointBefore0 != null && pointBefore1 != null ? new Line(pointBefore0, pointBefore1) : null;
										Line afterLine = pointAfter0 != null && pointAfter1 != null ? new Line(pointAfter0, pointAfter1) : null;
										if(beforeLine != null){
											float d = Line.distanceFromLine(beforeLine, out);
											// A handle lying within 2 units of the line through
											// its two neighbours is drawn with paint; otherwise it
											// is drawn with snapPaint.
											if(d < 2){
												canvas.drawLine(pointBefore1.x, pointBefore1.y, out.x, out.y, GuideLines.paint);
											} else {
												canvas.drawLine(pointBefore1.x, pointBefore1.y, out.x, out.y, GuideLines.snapPaint);
											}
										} else if(pointBefore1 != null){
											canvas.drawLine(pointBefore1.x, pointBefore1.y, out.x, out.y, GuideLines.snapPaint);
										}
										if(afterLine != null){
											float d = Line.distanceFromLine(afterLine, out);
											if(d < 2){
												canvas.drawLine(out.x, out.y, pt1.x, pt1.y, GuideLines.paint);
											} else {
												canvas.drawLine(out.x, out.y, pt1.x, pt1.y, GuideLines.snapPaint);
											}
										} else if(pointAfter0 != null){
											canvas.drawLine(out.x, out.y, pt1.x, pt1.y, GuideLines.snapPaint);
										}
									}
									break;
								case PathObject.CUBIC_TO:
									out = points.get(0);
									Point in = points.get(1);
									pt1 = points.get(2);
									pointIndex = getPointIndex(out);
									if(pointIndex > -1){
										Point pointBefore = getMoveablePoint(pointIndex-1);
										canvas.drawLine(pointBefore.x, pointBefore.y, out.x, out.y, GuideLines.paint);
									}
									canvas.drawLine(in.x, in.y, pt1.x, pt1.y, GuideLines.paint);
									break;
								default:
									break;
							}
						}
					}
				}
			}

			// Drawn while holding only this, between the two passes that lock parts.
			canvas.drawPath(this, GuideLines.paint);

			synchronized(parts){
				it2 = parts.iterator();
				while(it2.hasNext()){
					// previous is set only by MOVE_TO, so the CLOSE marker, at half touch size,
					// sits on the part's start point.
					Point previous = null;
					List<PathObject> part = it2.next();
					Iterator<PathObject> it3 = part.iterator();
					while(it3.hasNext()){
						PathObject p = it3.next();
						List<Point> points = p.getPoints();
						if(points != null){
							switch(p.type){
								case PathObject.CLOSE:
									if(previous != null){
										canvas.drawCircle(previous.x, previous.y, GuideLines.TOUCH_SIZE/2, GuideLines.paint);
									}
									break;
								case PathObject.MOVE_TO:
									Point pt = points.get(0);
									previous = pt;
									canvas.save();
									canvas.translate(pt.x, pt.y);
									canvas.restore();
									break;
								case PathObject.LINE_TO:
									pt = points.get(0);
									canvas.save();
									canvas.translate(pt.x, pt.y);
									canvas.restore();
									break;
								case PathObject.CUBIC_TO:
									Point out = points.get(0);
									Point in = points.get(1);
									Point pt1 = points.get(2);
									canvas.save();
									canvas.translate(out.x, out.y);
									canvas.restore();

									canvas.save();
									canvas.translate(in.x, in.y);
									canvas.restore();

									canvas.save();
									canvas.translate(pt1.x, pt1.y);
									canvas.restore();
									break;
								case PathObject.QUAD_TO:
									out = points.get(0);
									pt1 = points.get(1);
									canvas.save();
									canvas.translate(out.x, out.y);
									canvas.restore();

									canvas.save();
									canvas.translate(pt1.x, pt1.y);
									canvas.restore();
									break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each part is built into its own PathTracer before being added, and null commands are
	 * skipped. set then replaces the current path contents.
	 */
	public void reconstruct(){
		synchronized(this){
			synchronized(parts){
				PathTracer p = new PathTracer();
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					PathTracer localPathSegment = new PathTracer();
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p2 = it2.next();
						if(p2 != null) p2.addToPath(localPathSegment);
					}
					p.addPath(localPathSegment);
				}
				set(p);
			}
			// Set after the rebuild, and only here in the methods shown.
			start = false;
		}
	}

	public List<ArrayList<Line>> getLineSegments(){
		List<ArrayList<Line>> lines = new ArrayList<ArrayList<Line>>();
		synchronized(this){
			synchronized(parts){
				// The same two zero points go to every command. Results come back as one list per
				// command, not per part, and null or empty lists are dropped.
				Point pt0 = new Point(0, 0);
				Point pt1 = new Point(0, 0);
				if(!parts.isEmpty()){
					Iterator<List<PathObject> > it = parts.iterator();
					while(it.hasNext()){
						List<PathObject> part = it.next();
						Iterator<PathObject> it2 = part.iterator();
						while(it2.hasNext()){
							PathObject p = it2.next();
							ArrayList<Line> l = p.getLineSegments(pt0, pt1);
							if(l != null && !l.isEmpty()){
								lines.add(l);
							}
						}
					}
				}
			}
		}
		return lines;
	}

}
