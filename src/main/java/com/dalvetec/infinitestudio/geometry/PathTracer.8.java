package com.dalvetec.infinitestudio.geometry;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.dalvetec.infinitestudio.image.eps.EPSUtils;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Path subclass that records each drawing call as a PathObject, so the path can be replayed,
 * transformed, split into lines and exported.
 */
public class PathTracer extends Path implements Comparable<PathTracer>{

	private static final float CCW = 1;
	
	/**
	 * One recorded path operation. Non-static, so each instance belongs to a PathTracer.
	 */
	public abstract class PathObject {
		/**
		 * These codes go into binary saves as 4-byte tags, so renumbering them changes what older
		 * saved data decodes to.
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
		 * Target length, in path units, of each line segment when a curve is flattened. A larger
		 * value gives fewer, longer segments.
		 */
		protected float quality = 4;
		
		public int type;
		public abstract void transform(Matrix mat);
		public abstract PathObject copy();
		public abstract void addToPath(Path path);
		public abstract String toSVG();
		/**
		 * Shapes that don't override the save and EPS methods write nothing. Shapes that don't
		 * override getPoints and getLineSegments return null.
		 */
		public void save(FileOutputStream out) throws IOException {}
		public void save(FileWriter out) throws IOException {}
		public void toEPS(FileWriter out) throws IOException {}
		public List<Point> getPoints() {
			 return null;
		}
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			return null;
		}
		/**
		 * Layout is specific to each subclass, e.g. Rect gives 5 floats (left, top, right, bottom,
		 * dir) and RoundRect gives 13.
		 */
		public abstract float[] getData();
	}
	
	private class RoundRect extends PathObject {
		RectF rect;
		float[] radii;
		float dir;
		/**
		 * Keeps the given RectF and radii array rather than copying them, so transform() also
		 * changes the caller's objects.
		 */
		public RoundRect(RectF rect, float[] radius, float ccw) {
			type = ROUND_RECT;
			this.rect = rect;
			this.radii = radius;
			this.dir = ccw;
		}
		
		public RoundRect(RectF rect, float radX, float radY, float ccw) {
			type = ROUND_RECT;
			this.rect = rect;
			// The same x/y radius pair is repeated for all four corners, in the pair order that
			// Path.addRoundRect reads.
			this.radii = new float[]{radX, radY, radX, radY, radX, radY, radX, radY};
			this.dir = ccw;
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					rect.left, rect.top, rect.right, rect.bottom,
					radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7],
					dir
			};
		}
		
		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {
					rect.left, rect.top, rect.right, rect.bottom, 
					radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]
			};
			// Corners and the four radius pairs go through one mapPoints call. pts[4..11] hold the
			// radii.
			mat.mapPoints(pts);
			rect.set(pts[0], pts[1], pts[2], pts[3]);
			radii[0] = pts[4];
			radii[1] = pts[5];
			radii[2] = pts[6];
			radii[3] = pts[7];
			radii[4] = pts[8];
			radii[5] = pts[9];
			radii[6] = pts[10];
			radii[7] = pts[11];
		}

		@Override
		public PathObject copy() {
			// Deep copy, so transforming the copy leaves this shape untouched.
			return new RoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), 
					new float[]{radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]}, dir);
		}

		@Override
		public void addToPath(Path path) {
			// dir is kept only for getData. Every shape added here goes in the same direction.
			path.addRoundRect(rect, radii, Path.Direction.CCW);
		}

		@Override
		public String toSVG() {
			// Round rects and arcs return null here, so SVG callers must skip null.
			return null;
		}
		
	}
	
	private class Rect extends PathObject {
		RectF rect;
		float dir;
		public Rect(float left, float top, float right, float bottom, float ccw) {
			type = RECT;
			this.rect = new RectF(left, top, right, bottom);
			this.dir = ccw;
		}
		
		public Rect(RectF rect, float ccw) {
			type = RECT;
			this.rect = rect;
			this.dir = ccw;
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					rect.left, rect.top, rect.right, rect.bottom, dir
			};
		}
		
		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {rect.left, rect.top, rect.right, rect.bottom};
			mat.mapPoints(pts);
			rect.set(pts[0], pts[1], pts[2], pts[3]);
		}

		@Override
		public PathObject copy() {
			return new Rect(new RectF(rect.left, rect.top, rect.right, rect.bottom), dir);
		}

		@Override
		public void addToPath(Path path) {
			path.addRect(rect, Path.Direction.CCW);
		}

		@Override
		public String toSVG() {
			// Rect and Oval return a whole SVG element. The path commands return bare fragments
			// like "L3.0,4.0", to be joined into one path's d attribute.
			return "<rect x= \""+rect.left+"\" y=\""+rect.top+"\" width=\""+rect.width()+"\" height=\""+rect.height()+"\"/>\n";
		}
		
	}
	
	private class Oval extends PathObject {
		RectF oval;
		float dir;
		public Oval(RectF oval, float ccw) {
			type = OVAL;
			this.oval = oval;
			this.dir = ccw;
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					oval.left, oval.top, oval.right, oval.bottom, dir
			};
		}
		
		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {oval.left, oval.top, oval.right, oval.bottom};
			mat.mapPoints(pts);
			oval.set(pts[0], pts[1], pts[2], pts[3]);
		}

		@Override
		public PathObject copy() {
			return new Oval(new RectF(oval.left, oval.top, oval.right, oval.bottom), dir);
		}

		@Override
		public void addToPath(Path path) {
			path.addOval(oval, Path.Direction.CCW);
		}

		@Override
		public String toSVG() {
			return "<ellipse cx=\""+oval.centerX()+"\" cy=\""+oval.centerY()+"\" rx=\""+(oval.width()/2)+"\" ry=\""+(oval.height()/2)+"\"/>\n";
		}
		
	}
	
	private class Arc extends PathObject {
		RectF oval;
		float startAngle;
		float sweepAngle;
		
		public Arc(RectF oval, float startAngle, float sweepAngle) {
			type = ARC;
			this.oval = oval;
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
		}

		@Override
		public float[] getData() {
			return new float[] {
					oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle
			};
		}
		
		@Override
		public void transform(Matrix mat) {
			// Only the two bounding corners are mapped, so the result is always axis-aligned.
			float[] pts = new float[] {oval.left, oval.top, oval.right, oval.bottom};
			mat.mapPoints(pts);
			oval.set(pts[0], pts[1], pts[2], pts[3]);
		}

		@Override
		public PathObject copy() {
			return new Arc(new RectF(oval.left, oval.top, oval.right, oval.bottom), startAngle, sweepAngle);
		}

		@Override
		public void addToPath(Path path) {
			path.addArc(oval, startAngle, sweepAngle);
		}

		@Override
		public String toSVG() {
			return null;
		}
		
	}
	
	private class CubicTo extends PathObject {
		Point control1;
		Point control2;
		Point endPoint;
		
		public CubicTo(float c1x, float c1y, float c2x, float c2y, float ex, float ey) {
			type = CUBIC_TO;
			control1 = new Point(c1x, c1y);
			control2 = new Point(c2x, c2y);
			endPoint = new Point(ex, ey);
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y};
			mat.mapPoints(pts);
			control1.x = pts[0];
			control1.y = pts[1];
			control2.x = pts[2];
			control2.y = pts[3];
			endPoint.x = pts[4];
			endPoint.y = pts[5];
		}

		@Override
		public PathObject copy() {
			return new CubicTo(control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);
		}

		@Override
		public String toSVG() {
			return "C" + control1.x + "," + control1.y + "," + control2.x + "," + control2.y + "," + endPoint.x + "," + endPoint.y;
		}
		
		@Override
		public List<Point> getPoints() {
			// Returns the live Point fields, so editing them moves this segment.
			List<Point> out = new ArrayList<Point>();
			out.add(control1);
			out.add(control2);
			out.add(endPoint);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.cubicTo(control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);
		}
		
		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			ArrayList<Line> lines = new ArrayList<Line>();
			CubicBezier b = new CubicBezier(lastPosition.x, lastPosition.y, control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);
			
			// segment count follows the length of the control polygon
			Line l1 = new Line(lastPosition, control1);
			Line l2 = new Line(control1, control2);
			Line l3 = new Line(control2, endPoint);
			// Example: control polygon legs of 10, 20 and 10 with quality 4 give 40 / 4 = 10
			// segments. A polygon shorter than quality gives 0 segments, yet lastPosition still
			// advances.
			int div = (int)((l1.getLength() + l2.getLength() + l3.getLength()) / quality);
			
			Point last = lastPosition;
			for(int i = 0; i < div; i++) {
				float t = (float)i / div;
				Point p = b.getPointAtT(t);
				lines.add(new Line(last, p));
				last = p;
			}
			// Copy the coordinates rather than rebinding the reference, so the caller's Point is
			// updated.
			lastPosition.x = endPoint.x;
			lastPosition.y = endPoint.y;
			return lines;
		}
		
		@Override
		public void save(FileOutputStream out) throws IOException {
			// Tag first, big-endian by ByteBuffer default, then the points in a fixed order. A
			// reader must take them in the same order.
			out.write(ByteBuffer.allocate(4).putInt(CUBIC_TO).array());
			control1.save(out);
			control2.save(out);
			endPoint.save(out);
		}
		
		@Override
		public void save(FileWriter out) throws IOException {
			// No line terminator is written, so the caller separates entries.
			out.write("C: " + control1.x + " " + control1.y + " " + control2.x + " " + control2.y + " " + endPoint.x + " " + endPoint.y);
		}

		@Override
		public void toEPS(FileWriter out) throws IOException {
			// y passes through EPSUtils.flip and x does not.
			out.write(control1.x + " " + EPSUtils.flip(control1.y) + " " + control2.x + " " + EPSUtils.flip(control2.y) + " " + endPoint.x + " " + EPSUtils.flip(endPoint.y) + " " + "curveto");
			out.write(System.getProperty("line.separator"));
		}
		
	}
	
	private class QuadTo extends PathObject {
		Point control;
		Point endPoint;
		public QuadTo(float cx, float cy, float ex, float ey) {
			type = QUAD_TO;
			control = new Point(cx, cy);
			endPoint = new Point(ex, ey);
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					control.x, control.y, endPoint.x, endPoint.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {control.x, control.y, endPoint.x, endPoint.y};
			mat.mapPoints(pts);
			control.x = pts[0];
			control.y = pts[1];
			endPoint.x = pts[2];
			endPoint.y = pts[3];
		}

		@Override
		public PathObject copy() {
			return new QuadTo(control.x, control.y, endPoint.x, endPoint.y);
		}

		@Override
		public String toSVG() {
			return "Q" + control.x + "," + control.y + "," + endPoint.x + "," + endPoint.y;
		}
		
		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(control);
			out.add(endPoint);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.quadTo(control.x, control.y, endPoint.x, endPoint.y);
		}
		
		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			ArrayList<Line> lines = new ArrayList<Line>();
			QuadraticBezier b = new QuadraticBezier(lastPosition.x, lastPosition.y, control.x, control.y, endPoint.x, endPoint.y);
			
			// segment count follows the length of the control polygon
			Line l1 = new Line(lastPosition, control);
			Line l2 = new Line(control, endPoint);
			int div = (int)((l1.getLength() + l2.getLength()) / quality);
			
			Point last = lastPosition;
			for(int i = 0; i < div; i++) {
				float t = (float)i / div;
				Point p = b.getPointAtT(t);
				lines.add(new Line(last, p));
				last = p;
			}
			lastPosition.x = endPoint.x;
			lastPosition.y = endPoint.y;
			return lines;
		}
		
		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(QUAD_TO).array());
			control.save(out);
			endPoint.save(out);
		}
		
		@Override
		public void save(FileWriter out) throws IOException {
			out.write("Q: " + control.x + " " + control.y + " " + endPoint.x + " " + endPoint.y);
		}

		@Override
		public void toEPS(FileWriter out) throws IOException {
			// EPS path syntax has no quadratic operator, so this is written as curveto, with
			// endPoint serving as both the second control point and the end.
			out.write(control.x + " " + EPSUtils.flip(control.y) + " " + endPoint.x + " " + EPSUtils.flip(endPoint.y) + " " + endPoint.x + " " + EPSUtils.flip(endPoint.y) + " curveto");
			out.write(System.getProperty("line.separator"));
		}
	}
	
	private class LineTo extends PathObject {
		Point endPoint;
		public LineTo(float ex, float ey) {
			type = LINE_TO;
			endPoint = new Point(ex, ey);
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					endPoint.x, endPoint.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {endPoint.x, endPoint.y};
			mat.mapPoints(pts);
			endPoint.x = pts[0];
			endPoint.y = pts[1];
		}

		@Override
		public PathObject copy() {
			return new LineTo(endPoint.x, endPoint.y);
		}

		@Override
		public String toSVG() {
			return "L" + endPoint.x + "," + endPoint.y;
		}
		
		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(endPoint);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.lineTo(endPoint.x, endPoint.y);
		}
		
		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			ArrayList<Line> lines = new ArrayList<Line>();
			// A straight segment is always exactly one line, whatever quality is.
			lines.add(new Line(lastPosition, endPoint));
			lastPosition.x = endPoint.x;
			lastPosition.y = endPoint.y;
			return lines;
		}
		
		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(LINE_TO).array());
			endPoint.save(out);
		}
		
		@Override
		public void save(FileWriter out) throws IOException {
			out.write("L: " + endPoint.x + " " + endPoint.y);
		}

		@Override
		public void toEPS(FileWriter out) throws IOException {
			out.write(endPoint.x + " " + EPSUtils.flip(endPoint.y) + " lineto");
			out.write(System.getProperty("line.separator"));
		}
	}
	
	private class MoveTo extends PathObject {
		Point point;
		public MoveTo(float x, float y) {
			type = MOVE_TO;
			point = new Point(x, y);
		}
		
		@Override
		public float[] getData() {
			return new float[] {
					point.x, point.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {point.x, point.y};
			mat.mapPoints(pts);
			point.x = pts[0];
			point.y = pts[1];
		}

		@Override
		public PathObject copy() {
			return new MoveTo(point.x, point.y);
		}

		@Override
		public String toSVG() {
			return "M" + point.x + "," + point.y;
		}
		
		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(point);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.moveTo(point.x, point.y);
		}
		
		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			lineStart.x = point.x;
			lineStart.y = point.y;
			lastPosition.x = point.x;
			lastPosition.y = point.y;
			return null;
		}
		
		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(MOVE_TO).array());
			point.save(out);
		}
		
		@Override
		public void save(FileWriter out) throws IOException {
			out.write("M: " + point.x + " " + point.y);
		}

		@Override
		public void toEPS(FileWriter out) throws IOException {
			out.write(point.x + " " + EPSUtils.flip(point.y) + " moveto");
			out.write(System.getProperty("line.separator"));
		}
	}

}
