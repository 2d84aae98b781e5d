package com.dalvetec.infinitestudio.geometry;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer> {

	private boolean start = true;
	/**
	 * Each inner list is one sub-part of the outline. Iterating over it needs synchronized
	 * (parts), as replaceLinesWithCurves, toEPS and save do.
	 */
	public List<List<PathObject>> parts = Collections.synchronizedList(new ArrayList<>());

	public PathTracer replaceLinesWithCurves() {
		PathTracer t = new PathTracer();
		// Line segments become cubics whose control points lie on the line itself, so the shape
		// stays the same while every segment becomes a curve.
		synchronized (parts) {
			for (List<PathTracer.PathObject> subPart : parts) {
				Point previous = null;
				for (PathTracer.PathObject part : subPart) {
					List<Point> points = part.getPoints();
					// Objects that return no points are skipped entirely.
					if (points == null) continue;
					switch (part.type) {
						case PathTracer.PathObject.MOVE_TO:
							previous = points.get(0);
							t.moveTo(previous.x, previous.y);
							break;
						case PathTracer.PathObject.QUAD_TO:
							Point q0 = points.get(0);
							Point q1 = points.get(1);
							previous = q1;
							t.quadTo(q0.x, q0.y, q1.x, q1.y);
							break;
						case PathTracer.PathObject.CUBIC_TO:
							Point c0 = points.get(0);
							Point c1 = points.get(1);
							Point c2 = points.get(2);
							previous = c2;
							t.cubicTo(c0.x, c0.y, c1.x, c1.y, c2.x, c2.y);
							break;
						case PathTracer.PathObject.LINE_TO:
							Point end = points.get(0);
							// With no known previous point (first object of a sub-list, or right
							// after a close), the segment starts from the origin.
							Point start = previous == null ? new Point(0f, 0f) : previous;
							Line line = new Line(start, end);
							// Control points are taken at t = 0.33 and t = 0.66 along the line.
							Point m0 = line.getPointAtT(0.33f);
							Point m1 = line.getPointAtT(0.66f);
							previous = end;
							t.cubicTo(m0.x, m0.y, m1.x, m1.y, end.x, end.y);
							break;
						case PathTracer.PathObject.CLOSE:
							previous = null;
							t.close();
					}
				}
			}
		}
		return t;
	}

	/**
	 * Each MOVE_TO that follows existing content starts a new path, so every returned path holds a
	 * single contour. Each returned path is a copy made with set, which keeps results apart from
	 * the working path.
	 */
	public List<PathTracer> getPaths(){
		List<PathTracer> result = new ArrayList<>();
		for (List<PathTracer.PathObject> subPart : parts) {
			PathTracer p = new PathTracer();
			for (PathTracer.PathObject part : subPart) {
				if(part.type == PathObject.MOVE_TO && !p.isEmpty()){
					PathTracer p2 = new PathTracer();
					p2.set(p);
					result.add(p2);
					p = new PathTracer();
				}
				part.addToPath(p);
			}
			// Adds the last contour of the sub-part. Empty contours are dropped.
			if(!p.isEmpty()) {
				PathTracer p2 = new PathTracer();
				p2.set(p);
				result.add(p2);
			}
		}
		return result;
	}

	public PathTracer getFillPathFromPaint(PathTracer t, Paint paint){
		if(paint.getStyle() == Paint.Style.FILL){
			return t;
		}
		PathTracer filled = new PathTracer();

		float width = paint.getStrokeWidth();

		for (List<PathTracer.PathObject> subPart : parts) {
			for (PathTracer.PathObject part : subPart) {

			}
		}

		return filled;
	}

	public PathTracer removeUselessObjects() {
		PathTracer t = new PathTracer();
		synchronized (parts) {
			for (List<PathTracer.PathObject> subPart : parts) {
				Point previous = null;
				for (PathTracer.PathObject part : subPart) {
					List<Point> points = part.getPoints();
					if (points == null) continue;
					switch (part.type) {
						case PathTracer.PathObject.MOVE_TO:
							previous = points.get(0);
							t.moveTo(previous.x, previous.y);
							break;
						case PathTracer.PathObject.QUAD_TO:
							Point q0 = points.get(0);
							Point q1 = points.get(1);
							previous = q1;
							t.quadTo(q0.x, q0.y, q1.x, q1.y);
							break;
						case PathTracer.PathObject.CUBIC_TO:
							Point c0 = points.get(0);
							Point c1 = points.get(1);
							Point c2 = points.get(2);
							previous = c2;
							t.cubicTo(c0.x, c0.y, c1.x, c1.y, c2.x, c2.y);
							break;
						case PathTracer.PathObject.LINE_TO:
							Point end = points.get(0);
							Point start = previous == null ? new Point(0f, 0f) : previous;
							Line line = new Line(start, end);
							Point m0 = line.getPointAtT(0.33f);
							Point m1 = line.getPointAtT(0.66f);
							previous = end;
							t.cubicTo(m0.x, m0.y, m1.x, m1.y, end.x, end.y);
							break;
						case PathTracer.PathObject.CLOSE:
							previous = null;
							t.close();
					}
				}
			}
		}
		return t;
	}

	/**
	 * Samples both paths at the same fractions of their own lengths, in steps of 0.05, and returns
	 * the mean distance between matching samples. It returns 0 for identical paths. count is
	 * always at least 1, so the division cannot divide by zero.
	 */
	public float compare(PathTracer path){
		PathMeasure measure1 = new PathMeasure(this, false);
		PathMeasure measure2 = new PathMeasure(path, false);

		float totalDist = 0;
		int count = 0;
		float pos1[] = new float[2];
		float pos2[] = new float[2];
		float length1 = measure1.getLength();
		float length2 = measure2.getLength();
		float inc = .05f;
		for(float i = 0; i <= 1; i += inc){
			measure1.getPosTan(length1 * i, pos1, null);
			measure2.getPosTan(length2 * i, pos2, null);
			totalDist += UsefulMethods.dist(pos1[0], pos1[1], pos2[0], pos2[1]);
			count++;
		}
		return totalDist / count;
	}

	/**
	 * Replaces this path's contents with its own segments followed by the other path's segments.
	 */
	public void concat(PathTracer path){
		List<PathSegment> segs1 = getPathSegments();
		List<PathSegment> segs2 = path.getPathSegments();
		PathSegmentChain pathSegmentChain = new PathSegmentChain(segs1);
		pathSegmentChain.concat(new PathSegmentChain(segs2));
		PathTracer pathTracer = PathTracer.createPathFromSegments(pathSegmentChain.segs);
		set(pathTracer);
	}

	public void toEPS(FileWriter writer) throws IOException {
		// The lock order is this first, then parts. Any other code that takes both locks must use
		// the same order, or two threads can deadlock.
		synchronized (this) {
			synchronized (parts) {
				writer.write("newpath");
				writer.write(System.getProperty("line.separator"));
				for (List<PathTracer.PathObject> subPart : parts) {
					for (PathTracer.PathObject part : subPart) {
						part.toEPS(writer);
					}
				}
			}
		}
	}

	/**
	 * Text format: a "PATH" line, then one line per object, then "END-PATH".
	 */
	public void save(FileWriter writer) throws IOException {
		synchronized (parts) {
			writer.write("PATH");
			writer.write(System.getProperty("line.separator"));
			for (List<PathTracer.PathObject> subPart : parts) {
				for (PathTracer.PathObject part : subPart) {
					part.save(writer);
					writer.write(System.getProperty("line.separator"));
				}
			}
			writer.write("END-PATH");
			writer.write(System.getProperty("line.separator"));
		}
	}

	private static class PathSegmentChain{
		List<PathSegment> segs = new ArrayList<>();
		public PathSegmentChain(){

		}

		/**
		 * Keeps the given list itself, not a copy. cut, add, concat and flip's reverse all change
		 * the caller's list.
		 */
		public PathSegmentChain(List<PathSegment> segs){
			this.segs = segs;
		}

		/**
		 * Cuts only the segment whose closest point lies nearest to p, among those that report a
		 * point within radius. On a tie, the earlier segment wins because the comparison is
		 * strict. The pieces replace it at the same index, so the chain order is preserved.
		 */
		public void cut(Point p, float radius){
			PathSegment segment = null;
			float distance = 0f;
			for(PathSegment seg : segs){
				Point closest = seg.getClosestPoint(p, radius);
				if(closest != null){
					float dist = UsefulMethods.dist(p.x, p.y, closest.x, closest.y);
					if(segment == null || dist < distance) {
						segment = seg;
						distance = dist;
					}
				}
			}
			if(segment != null) {
				List<PathSegment> cut = segment.cut(p);
				int index = segs.indexOf(segment);
				segs.remove(index);
				for(int i = 0; i < cut.size(); i++){
					segs.add(index + i, cut.get(i));
				}
			}
		}

		public void add(PathSegment seg){
			segs.add(seg);
		}

		/**
		 * If the gap between this chain's end and the other chain's start is more than 5 units, a
		 * bridging line is inserted. A gap of exactly 5 or less is left open.
		 */
		public void concat(PathSegmentChain chain){
			if(!segs.isEmpty() && !chain.isEmpty()){
				Point end = getEnd();
				Point start = chain.getStart();
				float dist = UsefulMethods.dist(end.x, end.y, start.x, start.y);
				if(dist > 5)
					segs.add(new PathSegment(new Line(end, start), PathSegment.LINE));
			}
			for(PathSegment segment : chain.segs){
				segs.add(segment);
			}
		}

		/**
		 * Reverses the list order and each segment's direction, so the chain runs from its old end
		 * to its old start.
		 */
		public void flip(){
			List<PathSegment> flipped = new ArrayList<>();
			Collections.reverse(segs);
			for(PathSegment segment : segs){
				flipped.add(segment.flip());
			}
			segs = flipped;
		}

		public Point getStart(){
			return !segs.isEmpty() ? segs.get(0).getStart() : null;
		}

		public Point getEnd(){
			return !segs.isEmpty() ? segs.get(segs.size() - 1).getEnd() : null;
		}

		public boolean isEmpty(){
			return segs.isEmpty();
		}

	}

	public static class Intersection{
		public Point point;
		public float t = 0f;
		List<PathSegment> aSegs;
		List<PathSegment> bSegs;

		public Intersection(Point p){
			this.point = p;
		}

		public Intersection(Point p, float t){
			this.point = p;
			this.t = t;
		}
	}

	public static class PathSegment{
		/**
		 * location only picks the debug colour in getPaint: gray for undefined, blue for IN, red
		 * for OUT.
		 */
		public static final int UNDEFINED = 0;
		public static final int IN = -1;
		public static final int OUT = 1;

		private int location = UNDEFINED;

		public static final int LINE = 0;
		public static final int QUAD = 1;
		public static final int CUBIC = 2;

		private PathTracer path = null;
		private Object object;
		private int type;

		public PathSegment(Object obj, int type){
			this.object = obj;
			this.type = type;
		}

		/**
		 * Swaps the end points and reverses the order of the control points. It returns null for
		 * an unknown type.
		 */
		public PathSegment flip(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return new PathSegment(new Line(line.x2, line.y2, line.x1, line.y1), LINE);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return new PathSegment(new QuadraticBezier(quad.x3, quad.y3,
							quad.x2, quad.y2,
							quad.x1, quad.y1), QUAD);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return new PathSegment(new CubicBezier(cubic.x4, cubic.y4, cubic.x3, cubic.y3,
							cubic.x2, cubic.y2, cubic.x1, cubic.y1), CUBIC);
			}
			return null;
		}

		public void draw(Canvas canvas, Paint paint){
			switch (type){
				case LINE:
					Line line = (Line)object;
					canvas.drawLine(line.x1, line.y1, line.x2, line.y2, paint);
					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					Path quadPath = new Path();
					quadPath.moveTo(quad.x1, quad.y1);
					quadPath.quadTo(quad.x2, quad.y2, quad.x3, quad.y3);
					canvas.drawPath(quadPath, paint);
					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					Path cubicPath = new Path();
					cubicPath.moveTo(cubic.x1, cubic.y1);
					cubicPath.cubicTo(cubic.x2, cubic.y2, cubic.x3, cubic.y3, cubic.x4, cubic.y4);
					canvas.drawPath(cubicPath, paint);
					break;
			}
		}

		public void draw(Canvas canvas){
			switch (type){
				case LINE:
					Line line = (Line)object;
					canvas.drawLine(line.x1, line.y1, line.x2, line.y2, getPaint());
					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					Path quadPath = new Path();
					quadPath.moveTo(quad.x1, quad.y1);
					quadPath.quadTo(quad.x2, quad.y2, quad.x3, quad.y3);
					canvas.drawPath(quadPath, getPaint());
					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					Path cubicPath = new Path();
					cubicPath.moveTo(cubic.x1, cubic.y1);
					cubicPath.cubicTo(cubic.x2, cubic.y2, cubic.x3, cubic.y3, cubic.x4, cubic.y4);
					canvas.drawPath(cubicPath, getPaint());
					break;
			}
		}

		private Paint getPaint(){
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStrokeWidth(5f);
			p.setStyle(Paint.Style.STROKE);
			if(location == UNDEFINED)
				p.setColor(Color.GRAY);
			else if(location == IN)
				p.setColor(Color.BLUE);
			else
				p.setColor(Color.RED);
			return p;
		}

		/**
		 * Returns a new Point on each call, so changing it has no effect on the segment.
		 */
		public Point getStart(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return new Point(line.x1, line.y1);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return new Point(quad.x1, quad.y1);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return new Point(cubic.x1, cubic.y1);
			}
			return null;
		}

		public Point getEnd(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return new Point(line.x2, line.y2);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return new Point(quad.x3, quad.y3);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return new Point(cubic.x4, cubic.y4);
			}
			return null;
		}

		/**
		 * Returns 1 if both segments have the same points in the same order, -1 if they have the
		 * same points in reverse order, and 0 otherwise. Segments of different types always give
		 * 0. Coordinates are compared with exact float equality.
		 */
		public int compareTo(PathSegment seg){
			if(type != seg.type)
				return 0;

			switch (type){
				case LINE:
					Line line = (Line)object;
					Line lineOther = (Line)seg.object;

					if(line.x1 == lineOther.x1 &&
							line.y1 == lineOther.y1 &&
							line.x2 == lineOther.x2 &&
							line.y2 == lineOther.y2){
						return 1;
					}else if(line.x1 == lineOther.x2 &&
							line.y1 == lineOther.y2 &&
							line.x2 == lineOther.x1 &&
							line.y2 == lineOther.y1) {
						return -1;
					}

					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					QuadraticBezier quadOther = (QuadraticBezier)seg.object;

					if(quad.x1 == quadOther.x1 &&
							quad.y1 == quadOther.y1 &&
							quad.x2 == quadOther.x2 &&
							quad.y2 == quadOther.y2 &&
							quad.x3 == quadOther.x3 &&
							quad.y3 == quadOther.y3){
						return 1;
					}else if(quad.x1 == quadOther.x3 &&
							quad.y1 == quadOther.y3 &&
							quad.x3 == quadOther.x1 &&
							quad.y3 == quadOther.y1 &&
							quad.x2 == quadOther.x2 &&
							quad.y2 == quadOther.y2) {
						return -1;
					}

					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					CubicBezier cubicOther = (CubicBezier)seg.object;

					if(cubic.x1 == cubicOther.x1 &&
							cubic.y1 == cubicOther.y1 &&
							cubic.x2 == cubicOther.x2 &&
							cubic.y2 == cubicOther.y2 &&
							cubic.x3 == cubicOther.x3 &&
							cubic.y3 == cubicOther.y3 &&
							cubic.x4 == cubicOther.x4 &&
							cubic.y4 == cubicOther.y4){
						return 1;
					}else if(cubic.x1 == cubicOther.x4 &&
							cubic.y1 == cubicOther.y4 &&
							cubic.x4 == cubicOther.x1 &&
							cubic.y4 == cubicOther.y1 &&
							cubic.x2 == cubicOther.x3 &&
							cubic.y2 == cubicOther.y3 &&
							cubic.x3 == cubicOther.x2 &&
							cubic.y3 == cubicOther.y2) {
						return -1;
					}

					break;
			}
			return 0;
		}

		/**
		 * The path is built on the first call and cached. Later changes to the wrapped geometry
		 * are not reflected in it.
		 */
		public PathTracer getPath(){
			if(path == null){
				path = new PathTracer();
				switch (type){
					case LINE:
						Line line = (Line)object;
						path.moveTo(line.x1, line.y1);
						path.lineTo(line.x2, line.y2);
						break;
					case QUAD:
						QuadraticBezier quad = (QuadraticBezier)object;
						path.moveTo(quad.x1, quad.y1);
						path.quadTo(quad.x2, quad.y2, quad.x3, quad.y3);
						break;
					case CUBIC:
						CubicBezier cubic = (CubicBezier)object;
						path.moveTo(cubic.x1, cubic.y1);
						path.cubicTo(cubic.x2, cubic.y2, cubic.x3, cubic.y3, cubic.x4, cubic.y4);
						break;
				}
			}
			return path;
		}

		public List<PathSegment> cut(Point point){
			List<PathSegment> segs = new ArrayList<>();
			switch (type){
				case LINE:
					Line line = (Line)object;
					List<Line> lines = line.cut(point);
					for(Line l : lines)
						segs.add(new PathSegment(l, LINE));
					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					List<QuadraticBezier> quads = quad.cut(point);
					for(QuadraticBezier q : quads)
						segs.add(new PathSegment(q, QUAD));
					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					List<CubicBezier> cubics = cubic.cut(point);
					for(CubicBezier c : cubics)
						segs.add(new PathSegment(c, CUBIC));
					break;
			}
			return segs;
		}

		/**
		 * Returns null when the type is unknown, or when the shape itself reports no point. cut in
		 * the chain treats null as no candidate.
		 */
		public Point getClosestPoint(Point p1, float radius){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return line.getClosestPoint(p1, radius);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return quad.getClosestPoint(p1, radius);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return cubic.getClosestPoint(p1, radius);
			}
			return null;
		}

		public float getLength(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return line.getLength();
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return quad.getLength();
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return cubic.getLength();
			}
			return 0;
		}
	}

	private interface SmartPointActionListener{
		void draw(Canvas canvas);
		void onMove(float dx, float dy);
		void onRotate(float rotation);
	}

	private class SmartPoint extends Point{
		private SmartPointActionListener listener;
		public SmartPoint(int x, int y, SmartPointActionListener listener){
			super(x, y);
			this.listener = listener;
		}

		public void draw(Canvas canvas){
			listener.draw(canvas);
		}

		public void move(float dx, float dy){
			listener.onMove(dx, dy);
		}

		public void rotate(float rotation){
			listener.onRotate(rotation);
		}
	}

	/**
	 * The numeric type values are written by save(FileOutputStream), as with Close. Changing them
	 * changes the binary format.
	 */
	abstract public class PathObject {
		protected float quality = 4;
		public int type;

		public static final int CLOSE = 0;
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;

		public void save(FileOutputStream stream) throws IOException{

		}

		public void toEPS(FileWriter writer) throws IOException{

		}

		public void save(FileWriter writer) throws IOException{

		}

		public abstract String toSVG();

		public abstract float[] getData();
		public ArrayList<Line> getLineSegments(Point previous, Point p){ return null; }
		public abstract void transform(Matrix matrix);
		public abstract PathObject copy();
		public abstract void addToPath(Path path);
		public List<Point> getPoints(){ return null; }
	}

	private class Close extends PathObject{
		public Close(){
			type = CLOSE;
		}

		@Override
		public float[] getData() {
			return new float[0];
		}

		@Override
		public PathObject copy() {
			return new Close();
		}

		@Override
		public void addToPath(Path path) {
			path.close();
		}

		@Override
		public void transform(Matrix matrix) {

		}

		/**
		 * Emits the closing line from p back to previous, then moves p onto previous. The caller's
		 * current point is updated in place.
		 */
		@Override
		public ArrayList<Line> getLineSegments(Point previous, Point p){
			ArrayList<Line> lines = new ArrayList<>();
			lines.add(new Line(p, previous));
			p.x = previous.x;
			p.y = previous.y;
			return lines;
		}

		@Override
		public void save(FileOutputStream stream) throws IOException{
			// Writes CLOSE as a 4-byte int in ByteBuffer's default big-endian order.
			stream.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(CLOSE).array());
		}

		@Override
		public void toEPS(FileWriter writer) throws IOException {
			writer.write("closepath");
			writer.write(System.getProperty("line.separator"));
		}

		@Override
		public void save(FileWriter writer) throws IOException{
			// "V" is the text-format marker for a close.
			writer.write("V");
		}

		@Override
		public String toSVG() {
			return "Z";
		}
	}
}
