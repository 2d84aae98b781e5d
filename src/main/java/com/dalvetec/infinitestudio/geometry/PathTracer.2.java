package com.dalvetec.infinitestudio.geometry;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import com.dalvetec.infinitestudio.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer> {

	/**
	 * Inner lists are plain lists guarded by the outer list's lock. Methods take this, then parts,
	 * always in that order; keep that order in new code so two threads cannot each hold one lock.
	 */
	public List<List<PathObject>> parts = Collections.synchronizedList(new ArrayList<List<PathObject>>());

	public static void load(Context context, PathTracer path, String path_name) throws IOException{
		synchronized(PathTracer.class){
			// ".path" is appended only when missing, so "a" and "a.path" name the same file.
			if(!path_name.endsWith(".path"))
				path_name += ".path";

			FileInputStream fis = FileManager.getFileInputStream(FileManager.getShapesPath(), path_name);
			BufferedInputStream dis = new BufferedInputStream(fis);
			// The buffer is sized to the whole file, and the bytes are decoded with the platform
			// default charset.
			ByteBuffer buffer = ByteBuffer.wrap(new byte[(int) fis.getChannel().size()]);
			int read = 0;
			while (read != -1){
				read = dis.read();
				if(read != -1)
					buffer.put((byte) read);
			}
			path.set(createPathFromString(new String(buffer.array())));
			dis.close();
			fis.close();
		}
	}

	public static void load2(Context context, PathTracer path, String path_name) throws IOException{
		synchronized(PathTracer.class){
			if(!path_name.endsWith(".shape"))
				path_name += ".shape";

			FileInputStream fis = FileManager.getFileInputStream(FileManager.getShapesPath(), path_name);
			BufferedInputStream dis = new BufferedInputStream(fis);
			fis.getChannel().size();
			ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
			int read = dis.read();
			buffer.put((byte)read);
			// An empty file leaves path unchanged.
			if(read != -1){
				for(int i = 1; i < 4; i++){
					buffer.put((byte) dis.read());
				}
				// The 4-byte header is read and skipped; the body starts right after it.
				buffer.rewind();
				buffer.getInt();
				buffer.rewind();
				PathTracer pt = new PathTracer();
				pt.load(dis, ByteBuffer.allocate(4));
				path.set(pt);
				dis.close();
				fis.close();
			}

		}
	}

	@Override
	public String toString()
	{
		// Each object becomes "@type" followed by ":value" per data float. Parts are joined with
		// no separator, for example "@1:0.0:0.0@2:3.0:4.0".
		synchronized(this){
			synchronized(parts)
			{
				String s = "";
				for(List<PathObject> po : parts)
				{
					for(PathObject pathObject : po)
					{
						s += "@";
						s += pathObject.type;
						float[] f = pathObject.getData();
						for(float f2 : f)
							s += ":" + f2;
					}
				}
				return s;
			}
		}
	}

	public static String toString(PathTracer pt)
	{
		// Locks the class, not pt or its parts list.
		synchronized(PathTracer.class){
			String s = "";
			for(List<PathObject> po : pt.parts)
			{
				for(PathObject pathObject : po)
				{
					s += "@";
					s += pathObject.type;
					float[] f = pathObject.getData();
					for(float f2 : f)
						s += ":" + f2;
				}
			}
			return s;
		}
	}

	/**
	 * Based on a point returns whether or not that point can be converted from a node to a curve or rotated from a curve
	 * @param point the node to query
	 * @return whether that point is in a convertable state
	 */
	public boolean isConvertable(Point point)
	{
		synchronized(this)
		{
			synchronized(parts) {
				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points != null)
						for(Point p2 : points)
						{
							// Matches by identity, not by coordinates, so a Point copied from the
							// path will not match. The first object holding the point decides the
							// answer.
							if(p2 == point)
							{
								switch(p.type)
								{
									case PathObject.MOVE_TO: return false;
									case PathObject.LINE_TO: return true;
									// For a quad, only its second point is convertible; for a
									// cubic, only its third. Control points give false.
									case PathObject.QUAD_TO:
									{
										List<Point> p1 = p.getPoints();
										if(p1 != null && !p1.isEmpty())
											return point == p1.get(1);
										return false;
									}
									case PathObject.CUBIC_TO:
									{
										List<Point> p1 = p.getPoints();
										if(p1 != null && !p1.isEmpty())
											return point == p1.get(2);
										return false;
									}
									default:
								}
							}
						}
					}
				}
				return false;
			}
		}
	}

	public void convertToAngle(Point point)
	{
		synchronized(this)
		{
			synchronized(parts)
			{
				int startIndex = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							// Matches by coordinates, unlike isConvertable and delete, so the
							// first object in any part with an equal point is chosen.
							if(p2.x == point.x && p2.y == point.y)
							{
								startIndex = i;
								startPartIndex = j;
								break;
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if(startPartIndex != -1 && startIndex != -1){
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type){
						case PathObject.LINE_TO:
							PathObject current = part.remove(startIndex);
							List<Point> nextlist = current.getPoints();
							PathObject next;
							if(startIndex < part.size()) {
								next = part.remove(startIndex);
								if(next != null){
									List<Point> nextlist2 = next.getPoints();
									if(nextlist2 != null && !nextlist2.isEmpty()){
										Point p = nextlist.get(0);
										Point q = nextlist2.get(nextlist2.size() - 1);
										part.add(startIndex, new LineTo(q.x, q.y));
									}
								}
								else
									part.add(startIndex, next);
							}
							// Adding at the same index after the following object pushes that
							// object back, so the original order is kept: current, then the
							// replacement.
							part.add(startIndex, current);
							break;
						case PathObject.CUBIC_TO:
							// A cubic becomes a LineTo to its third point. If a curve follows, it
							// also becomes a LineTo to its own last point. Any other following
							// object is put back unchanged.
							nextlist = part.remove(startIndex).getPoints();
							if(nextlist != null && !nextlist.isEmpty()) {
								Point p = nextlist.get(2);
								if(startIndex < part.size()) {
									next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist2 = next.getPoints();
										if(nextlist2 != null && !nextlist2.isEmpty()){
											Point q = nextlist2.get(nextlist2.size() - 1);
											part.add(startIndex, new LineTo(q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p.x, p.y));
							}
							break;
						case PathObject.QUAD_TO:
							nextlist = part.remove(startIndex).getPoints();
							if(nextlist != null && !nextlist.isEmpty()) {
								Point p = nextlist.get(1);
								if(startIndex < part.size()) {
									next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist2 = next.getPoints();
										if(nextlist2 != null && !nextlist2.isEmpty()){
											Point q = nextlist2.get(nextlist2.size() - 1);
											part.add(startIndex, new LineTo(q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p.x, p.y));
							}
							break;
						case PathObject.MOVE_TO:
							break;
					}
					// Runs whenever a point was found, even for MOVE_TO where nothing changed.
					reconstruct();
				}
			}
		}
	}

	public int convertToCurve(Point point)
	{
		synchronized(this)
		{
			synchronized(parts) {
				int startIndex = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2.x == point.x && p2.y == point.y)
							{
								startIndex = i;
								startPartIndex = j;
								break;
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if (startPartIndex != -1 && startIndex != -1) {
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type) {
						case PathObject.LINE_TO:
							List<Point> thislist = part.remove(startIndex).getPoints();
							if(startIndex < part.size()) {
								PathObject next = part.remove(startIndex);
								if(next != null && next.type == PathObject.LINE_TO){
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty()){
										Point p = thislist.get(0);
										Point q = nextlist.get(0);
										// The following LineTo also becomes a QuadTo. Its control
										// point is the centre of the Line from this line's end to
										// its own end.
										Point c = new Line(p, q).getCenter();
										part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
									}
								}
								else
									part.add(startIndex, next);
							}
							// q is the previous object's last point, or p itself when there is
							// none. The new QuadTo gets its control at the centre of the Line from
							// q to p.
							Point q, p = thislist.get(0);
							if(startIndex > 0) {
								PathObject next = part.get(startIndex - 1);
								if(next != null) {
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty())
										q = nextlist.get(nextlist.size() - 1);
									else
										q = p;
								}
								else
									q = p;
							}
							else
								q = p;
							Point c = new Line(q, p).getCenter();
							part.add(startIndex, new QuadTo(c.x, c.y, p.x, p.y));
							break;
						case PathObject.CUBIC_TO:
							PathObject current = part.remove(startIndex);
							thislist = current.getPoints();
							if(thislist != null && !thislist.isEmpty()) {
								p = thislist.get(1);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && next.type == PathObject.LINE_TO){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point r = thislist.get(0);
											q = nextlist.get(0);
											c = new Line(r, q).getCenter();
											part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
									part.add(startIndex, current);
								}
								break;
							}
							reconstruct();
							break;
						case PathObject.QUAD_TO:
							current = part.remove(startIndex);
							thislist = current.getPoints();
							if(thislist != null && !thislist.isEmpty()) {
								p = thislist.get(1);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && next.type == PathObject.LINE_TO){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point r = thislist.get(0);
											q = nextlist.get(0);
											c = new Line(r, q).getCenter();
											part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, current);
							}
							break;
						case PathObject.MOVE_TO:
							break;
					}
				}
			}
			// Returns the point's index in getMoveablePoints(), matched by coordinates, or -1.
			// This runs after the edit, so the index refers to the changed path.
			List<Point> plist = getMoveablePoints();
			for(int i = 0; i < plist.size(); i++)
			{
				Point p = plist.get(i);
				if(point.x == p.x && point.y == p.y)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * finds the node based on the parameter and converts it back and forth from a node to a curve
	 * @param point the node to query
	 */
	public void easyConvert(Point point)
	{
		synchronized(this)
		{
			synchronized(parts) {
				int startIndex = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2.x == point.x && p2.y == point.y)
							{
								startIndex = i;
								startPartIndex = j;
								break;
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if (startPartIndex != -1 && startIndex != -1) {
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type) {
						case PathObject.LINE_TO:
							List<Point> thislist = part.remove(startIndex).getPoints();
							if(startIndex < part.size()) {
								PathObject next = part.remove(startIndex);
								if(next != null && next.type == PathObject.LINE_TO){
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty()){
										Point p = thislist.get(0);
										Point q = nextlist.get(0);
										Point c = new Line(p, q).getCenter();
										part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
									}
								}
								else
									part.add(startIndex, next);
							}
							Point q, p = thislist.get(0);
							if(startIndex > 0) {
								PathObject next = part.get(startIndex - 1);
								if(next != null) {
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty())
										q = nextlist.get(nextlist.size() - 1);
									else
										q = p;
								}
								else
									q = p;
							}
							else
								q = p;
							Point c = new Line(q, p).getCenter();
							part.add(startIndex, new QuadTo(c.x, c.y, p.x, p.y));
							break;
						case PathObject.CUBIC_TO:
							List<Point> plist = part.remove(startIndex).getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(2);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point p3 = nextlist.get(nextlist.size() - 1);
											part.add(startIndex, new LineTo(p3.x, p3.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p2.x, p2.y));
							}
							break;
						case PathObject.QUAD_TO:
							plist = part.remove(startIndex).getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(1);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point p3 = nextlist.get(nextlist.size() - 1);
											part.add(startIndex, new LineTo(p3.x, p3.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p2.x, p2.y));
							}
							break;
						case PathObject.MOVE_TO:
							break;
					}
					reconstruct();
				}
			}
		}
	}

	public void delete(Point point)
	{
		synchronized(this)
		{
			synchronized(parts)
			{
				int startIndex = -1, startIndex2 = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2 == point)
							{
								// startIndex2 stays -1 only when the hit object is the last in its
								// part, and the cases below treat that last object differently.
								if(i <= part.size() - 2) {
									startIndex = i;
									startIndex2 = startIndex + 1;
									startPartIndex = j;
									break;
								}
								else{
									startIndex = i;
									startPartIndex = j;
									break;
								}
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if (startPartIndex != -1 && startIndex != -1) {
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type) {
						case PathObject.LINE_TO:
							PathObject next = part.remove(startIndex);
							break;
						case PathObject.CUBIC_TO:
							next = part.remove(startIndex);
							List<Point> plist = next.getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(0);
								Point p3 = plist.get(1);
								Point p4 = plist.get(2);
								// Hitting a control point, or the end point of the last cubic,
								// downgrades the cubic to a quad. Hitting the end point of an
								// inner cubic removes it outright.
								if (p2 == point || p3 == point || startIndex2 == -1) {
									next = getLesserPathObject(next);
									if (next != null) {
										part.add(startIndex, next);
									}
								}
							}
							break;
						case PathObject.QUAD_TO:
							next = part.remove(startIndex);
							plist = next.getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(0);
								Point p3 = plist.get(1);
								// Hitting the control point, or the end point of the last quad,
								// downgrades the quad to a LineTo to its end. Otherwise the quad
								// is removed.
								if (p2 == point || startIndex2 == -1) {
									next = getLesserPathObject(next);
									if (next != null) {
										part.add(startIndex, next);
									}
								}
							}
							break;
						case PathObject.MOVE_TO:
							next = part.remove(startIndex);
							// The object after a deleted move is replaced by a MoveTo at its last
							// point, so the part still begins with a move. A lone move leaves the
							// part empty.
							if(startIndex2 != -1) {
								next = part.remove(startIndex);
								plist = next.getPoints();
								if(plist != null && !plist.isEmpty()){
									Point p2 = plist.get(plist.size() - 1);
									part.add(startIndex, new MoveTo(p2.x, p2.y));
								}
							}
							break;
					}
					reconstruct();
				}
			}
		}
	}

	/**
	 * Drops one degree: a cubic becomes a quad with its control at the centre of the two controls,
	 * a line becomes a move, and a quad becomes a line to its end. Other types, and empty point
	 * lists, give null.
	 */
	private PathObject getLesserPathObject(PathObject path)
	{
		if(path == null) return null;
		switch (path.type)
		{
			case PathObject.CUBIC_TO:
				List<Point> plist = path.getPoints();
				if(plist != null && !plist.isEmpty()) {
					Point p = plist.get(0);
					Point p2 = plist.get(1);
					Line l = new Line(p, p2);
					Point m = l.getCenter();
					Point p3 = plist.get(2);
					return new QuadTo(m.x, m.y, p3.x, p3.y);
				}
				break;
			case PathObject.LINE_TO:
				plist = path.getPoints();
				if(plist != null && !plist.isEmpty()) {
					Point p2 = plist.get(0);
					return new MoveTo(p2.x, p2.y);
				}
				break;
			case PathObject.QUAD_TO:
				plist = path.getPoints();
				if(plist != null && !plist.isEmpty()) {
					Point p2 = plist.get(1);
					return new LineTo(p2.x, p2.y);
				}
				break;
			default:
				return null;
		}
		return null;
	}

	public void toSVG(String id, BufferedWriter writer) throws IOException
	{
		synchronized(this) {
			synchronized (parts){
				boolean path_open = false;
				for (List<PathObject> list : parts) {
					for (PathObject p : list) {
						switch (p.type) {
							// MOVE_TO deliberately falls through to CLOSE, and both fall through
							// to the line and curve cases. A move or close first writes a space
							// separator if a path element is open, then any path operation opens a
							// "<path d=" element if none is open.
							case PathObject.MOVE_TO:

							case PathObject.CLOSE:
								if (path_open)
									writer.write(" ");
							case PathObject.LINE_TO:
							case PathObject.CUBIC_TO:
							case PathObject.QUAD_TO:
								if (!path_open) {
									// The id, when given, is written on every path element this
									// opens, so a shape between path operations produces more than
									// one element with the same id.
									writer.write("<path " + (id != null ? "id=\"" + id + "\" " : "")
											+ "d=" + '"');
									path_open = true;
								}
								break;
							case PathObject.OVAL:
							case PathObject.ARC:
							case PathObject.RECT:
							case PathObject.ROUND_RECT:
								// Shapes leave the d attribute, so any open path element is closed
								// before the shape writes its own output.
								if (path_open) { //Break from previous path if necessary
									writer.write("\"" + "/>\n");
									path_open = false;
								}
								break;
						}
						writer.write(p.toSVG());
					}
				}
				if (path_open) //Close path that hasn't been closed yet.
					writer.write("\"" + "/>\n");
			}
		}
	}

	/**
	 * Not static, so each instance belongs to an enclosing PathTracer.
	 */
	public abstract class PathObject
	{
		//Path Operation Types
		public static final int CLOSE = 0;
		/**
		 * These numbers are written into the text from toString, so renumbering them changes saved
		 * output.
		 */
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;

		//Shape Types
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;

		public int type;
		protected float quality = 4f;

		public abstract String toSVG();

		public void save(FileWriter writer) throws IOException {}

		public void save(FileOutputStream writer) throws IOException {}

		/**
		 * null means the object has no editable points, and the point searches skip it.
		 */
		public List<Point> getPoints() {return null;}

		public abstract float[] getData();

		public abstract PathObject copy();

		public abstract void transform(Matrix transform);

		public abstract void addToPath(Path path);

		public void toEPS(FileWriter writer) throws IOException{}

		public ArrayList<Line> getLineSegments(Point start, Point end){ return null; }
	}

}
