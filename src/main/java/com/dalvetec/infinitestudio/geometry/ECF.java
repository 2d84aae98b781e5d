/*
 * Geometry helpers for fitting cubic Bezier segments against a grid of distance vectors. Distance
 * vectors to a line or point are computed, and their change when the reference point moves is
 * estimated by unit-step differences. processPoints applies such a matrix to extrapolate distance
 * vectors along a curve and keeps the shortest in each cell of an Sk grid indexed [y][x], which
 * interpVectorDist samples bilinearly. CurveSegment holds the control points and a save slot for
 * snapshot and restore.
 */
package com.dalvetec.infinitestudio.geometry;

public class ECF {

	private static final float INCREASE_K = 0.2f;
	private static final float BOX_SIZE = 40;
	private static final float MAX_ERROR = 3;
	private static final float LINE_D = 50;
	private static final float MAX_ANGLE = 0.7853981633974483f;
	private static final int MAX_N_ITERATIONS = 4;
	
	private static final int N = 50;
	
	/**
	 * Mutable 2D point that also serves as a vector; normalize on a zero-length point divides by
	 * zero and yields NaN components.
	 */
	private class Point {

		float x;
		float y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public Point(Point p) {
			x = p.x;
			y = p.y;
		}

		public float getLength() {
			return (float) Math.sqrt(x * x + y * y);
		}

		public float getScalarMult(Point p) {
			return x * p.x + y * p.y;
		}

		public void normalize() {
			float len = getLength();
			x /= len;
			y /= len;
		}
	}

	/**
	 * Two-by-two matrix stored as rows: processPoints uses fx to weight the x output and fy to
	 * weight the y output.
	 */
	private class Vector {

		Point fx;
		Point fy;

		public Vector(Point fx, Point fy) {
			this.fx = fx;
			this.fy = fy;
		}

	}

	private class Edge {

		Point p1;
		Point p2;

		public Edge(Point p1, Point p2) {
			this.p1 = p1;
			this.p2 = p2;
		}

		public Edge(float x1, float y1, float x2, float y2) {
			p1 = new Point(x1, y1);
			p2 = new Point(x2, y2);
		}
	}

	private class CurveSegment {

		Point C0;
		Point C1;
		Point C2;
		Point C3;
		public Point tan;
		public boolean constrainted;

		CurveSegment save;

		public CurveSegment() {
			C0 = new Point(0, 0);
			C1 = new Point(0, 0);
			C2 = new Point(0, 0);
			C3 = new Point(0, 0);
		}

		public CurveSegment(float x, float y) {
			C0 = new Point(x, y);
			C1 = new Point(x, y);
			C2 = new Point(x, y);
			C3 = new Point(x, y);
		}
	}

	float getVectorAngle(Point a, Point b) {
		return (float) Math.acos((a.getScalarMult(b) / (a.getLength() * b.getLength())));
	}

	/**
	 * True when (x, y), seen from C3, lies within MAX_ANGLE radians of the direction toward C2.
	 * Example: C3=(0,0), C2=(-1,0), point (-1,0.5) gives acos(1/1.118)≈0.46, so true. A
	 * zero-length vector gives NaN, and the comparison then returns false.
	 */
	boolean testCorner(float x, float y, CurveSegment c) {
		Point vec = new Point(c.C2.x - c.C3.x, c.C2.y - c.C3.y);
		Point testVec = new Point(x - c.C3.x, y - c.C3.y);
		float angle = getVectorAngle(vec, testVec);
		if (angle < MAX_ANGLE)
			return true;
		return false;
	}
	
	/**
	 * Projects the vector from (x, y) to A onto n and returns n scaled by that length. Example:
	 * n=(0,1), A=(3,5), (x,y)=(0,2) gives (0,3).
	 */
	Point getDistanceVectorLine(Point n, Point A, float x, float y) {
		Point vecPA = new Point(A.x - x, A.y - y);
		float lenPA = n.getScalarMult(vecPA);
		return new Point(n.x * lenPA, n.y * lenPA);
	}
	
	void normDerVector(Vector vec) {
		vec.fx.normalize();
		vec.fy.normalize();
	}

	/**
	 * Moves the first array point one unit in x, then in y, and differences the results. fx
	 * collects the changes of the x component and fy those of the y component. The query point is
	 * (derivative_x, derivative_y), and arrays with fewer than two points get a zero matrix.
	 */
	Vector getDistanceDeffVectorLine(Point[] worldPointArray, float x, float y, float derivative_x, float derivative_y, Point fx) {
		if (worldPointArray.length > 1) {
			Point Ox;
			Point Oy;
			Point O = getDistanceVectorLine(fx, worldPointArray[0], derivative_x, derivative_y);
			
			
			Ox = getDistanceVectorLine(fx, new Point(worldPointArray[0].x + 1, worldPointArray[0].y), derivative_x, derivative_y);
			Oy = getDistanceVectorLine(fx, new Point(worldPointArray[0].x, worldPointArray[0].y + 1), derivative_x, derivative_y);
			return new Vector(new Point(Ox.x - O.x, Oy.x - O.x), new Point(Ox.y - O.y, Oy.y - O.y));
		} else
			return new Vector(new Point(0, 0), new Point(0, 0));
	}

	private Point getDistanceVectorPoint(float x, float y, Point A) {
		return new Point(A.x - x, A.y - y);
	}

	/**
	 * The point distance is linear in A, so for two or more points this yields the identity
	 * matrix, up to float rounding.
	 */
	private Vector getDistanceDeffVectorPoint(Point[] worldPointArray, float x, float y) {
		if (worldPointArray.length > 1) {
			Point Ox;
			Point Oy;
			Point O = getDistanceVectorPoint(x, y, worldPointArray[0]);
			
			
			Ox = getDistanceVectorPoint(x, y, new Point(worldPointArray[0].x + 1, worldPointArray[0].y));
			Oy = getDistanceVectorPoint(x, y, new Point(worldPointArray[0].x, worldPointArray[0].y + 1));
			return new Vector(new Point(Ox.x - O.x, Oy.x - O.x), new Point(Ox.y - O.y, Oy.y - O.y));
		} else
			return new Vector(new Point(0, 0), new Point(0, 0));
	}

	/**
	 * Each point after curve[0] gets r plus vec applied to its offset from curve[0]. Example:
	 * offset (2,1), identity vec and r=(0,3) give (2,4). Cells come from truncated coordinates, so
	 * points must be non-negative and inside Sk.
	 */
	void processPoints(Point[] curve, Vector vec, Point r, Point[][] Sk, Point R, float kx, float ky) {
		Point Sklocal = new Point(0, 0);
		int index = curve.length - 1;
		for (int i = 0; i < index; i++) {
			Sklocal.x = r.x + (curve[i + 1].x - curve[0].x) * vec.fx.x + (curve[i + 1].y - curve[0].y) * vec.fx.y;
			Sklocal.y = r.y + (curve[i + 1].x - curve[0].x) * vec.fy.x + (curve[i + 1].y - curve[0].y) * vec.fy.y;
			// keep the shortest distance vector seen for each grid cell
			if (Sk[(int) curve[i + 1].y][(int) curve[i + 1].x] == null) {
				// A copy is needed because Sklocal is overwritten on the next pass; storing it
				// directly would make all filled cells share one object.
				Sk[(int) curve[i + 1].y][(int) curve[i + 1].x] = new Point(Sklocal);
			} else {
				if (Sk[(int) curve[i + 1].y][(int) curve[i + 1].x].getLength() > Sklocal.getLength()) {
					Sk[(int) curve[i + 1].y][(int) curve[i + 1].x] = new Point(Sklocal);
				}
			}
		}
	}

	/**
	 * References are copied, not coordinates, so in-place edits of C1..C3 also change the
	 * snapshot; C0 is not saved.
	 */
	void saveControlVertices(CurveSegment C) {
		if (C.save == null)
			C.save = new CurveSegment(0f, 0f);
		C.save.C1 = C.C1;
		C.save.C2 = C.C2;
		C.save.C3 = C.C3;
	}
	
	/**
	 * Without an earlier save, C1..C3 become three fresh origin points.
	 */
	void resetControlVertices(CurveSegment C) {
		if (C.save == null)
			C.save = new CurveSegment(0f, 0f);
		C.C1 = C.save.C1;
		C.C2 = C.save.C2;
		C.C3 = C.save.C3;
	}

	private void initCurveSegment(float x0, float y0, CurveSegment C, float x3, float y3) {
		C.C0 = new Point(x0, y0);
		C.C1 = new Point(x0, y0);
		C.C2 = new Point(x0, y0);
		C.C3 = new Point(x0, y0);
	}

	// evaluates the cubic Bezier segment at parameter t
	private Point calc(CurveSegment C, float t) { 
		float x = C.C0.x*(1-t)*(1-t)*(1-t)+ C.C1.x*3*t*(1-t)*(1-t)+ C.C2.x*3*t*t*(1-t)+ C.C3.x*t*t*t;
		float y = C.C0.y*(1-t)*(1-t)*(1-t)+ C.C1.y*3*t*(1-t)*(1-t)+ C.C2.y*3*t*t*(1-t)+ C.C3.y*t*t*t;
		return new Point(x, y);
	}

	// bilinear interpolation of the distance vectors around (x, y)
	Point interpVectorDist(Point[][] Sk, float x, float y) {
		int x1 = (int) Math.floor(x);
		int x2 = x1 + 1;
		int y1 = (int) Math.floor(y);
		int y2 = y1 + 1;
		
		Point p11 = Sk[y1][x1];
		Point p12 = Sk[y1][x2];
		Point p21 = Sk[y2][x1];
		Point p22 = Sk[y2][x2];

		float res_x = p11.x * (x2 - x) * (y2 - y) + p12.x * (x - x1) * (y2 - y) + p21.x * (x2 - x) * (y - y1) + p22.x * (x - x1) * (y - y1);
		float res_y = p11.y * (x2 - x) * (y2 - y) + p12.y * (x - x1) * (y2 - y) + p21.y * (x2 - x) * (y - y1) + p22.y * (x - x1) * (y - y1);
		
		return new Point(res_x, res_y);
	}

}
