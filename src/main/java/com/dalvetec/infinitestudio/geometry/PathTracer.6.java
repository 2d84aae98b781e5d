package com.dalvetec.infinitestudio.geometry;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Path that also keeps its drawing commands in parts, with one list of PathObject for each
 * subpath, so they can be saved, reloaded and rebuilt later.
 */
public class PathTracer extends Path implements Comparable<PathTracer>{

    private boolean start = true;
    /**
     * Code that walks parts holds its lock for the whole loop.
     */
    public List<List<PathObject>> parts = Collections.synchronizedList(new ArrayList<>());

    public abstract class PathObject {
        /**
         * These codes are the type ints that save and load exchange. load rebuilds only 0 to 4.
         */
        public static final int ARC = 5;
        public static final int CLOSE = 0;
        public static final int CUBIC_TO = 4;
        public static final int LINE_TO = 2;
        public static final int MOVE_TO = 1;
        public static final int OVAL = 6;
        public static final int QUAD_TO = 3;
        public static final int RECT = 7;
        public static final int ROUND_RECT = 8;
        public int type;
        protected float quality = 4.0f;

        public abstract void addToPath(Path path);

        public abstract PathObject copy();

        public abstract float[] getData();

        public ArrayList<Line> getLineSegments(Point from, Point to) {
            return null;
        }

        /**
         * The default is null, and callers skip objects that return null here.
         */
        public List<Point> getPoints() {
            return null;
        }

        public void save(FileOutputStream out) throws IOException {}

        public void save(FileWriter writer) throws IOException {}

        public void toEPS(FileWriter writer) throws IOException {}

        public abstract String toSVG();

        public abstract void transform(Matrix matrix);
    }

    /**
     * op picks which location labels to keep from each path: 0 keeps -1 from both, 1 keeps 1 from
     * both, 2 keeps 1 from first and -1 from second, and 3 joins the results of 2 and of its
     * mirror (-1 from first, 1 from second). Any other op returns null.
     */
    public static PathTracer booleanOp(PathTracer first, PathTracer second, int op) {
        // testBooleanOp changes the paths it is given, so it works on copies and first and second
        // are left unchanged.
        PathTracer copy1 = new PathTracer();
        PathTracer copy2 = new PathTracer();
        copy1.set(first);
        copy2.set(second);
        PathTracer result;
        switch (op) {
            case 0:
                result = testBooleanOp(copy1, copy2, -1, -1);
                result.close();
                break;
            case 1:
                result = testBooleanOp(copy1, copy2, 1, 1);
                result.close();
                break;
            case 2:
                result = testBooleanOp(copy1, copy2, 1, -1);
                result.close();
                break;
            case 3: {
                PathTracer part1 = testBooleanOp(copy1, copy2, 1, -1);
                // testBooleanOp changes its inputs, so start again from the originals
                copy1.set(first);
                copy2.set(second);
                PathTracer part2 = testBooleanOp(copy1, copy2, -1, 1);
                result = new PathTracer();
                part1.close();
                part2.close();
                result.set(part1);
                // addPath keeps part2 as its own subpath(s) after part1, so the two pieces are not
                // joined by a line.
                result.addPath(part2);
                break;
            }
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * first and second are changed in place: they are closed, cut at their crossings and rebuilt.
     * If nothing is kept, the result is an empty PathTracer. If only one path has kept segments,
     * they are used in their stored order without the nearest-end chaining below.
     */
    public static PathTracer testBooleanOp(PathTracer first, PathTracer second, int firstSide, int secondSide) {
        // Each path gets a closing line back to its start so that both are loops before they are
        // cut and labelled.
        first.addCloseLine();
        second.addCloseLine();
        cutPathsAtIntersections(first, second);
        List<PathSegment> segments1 = first.getPathSegments();
        List<PathSegment> segments2 = second.getPathSegments();
        labelPathSegments(first, second, segments1, segments2);
        List<PathSegment> kept1 = new ArrayList<>();
        for (PathSegment seg : segments1) {
            if (seg.location == firstSide) {
                kept1.add(seg);
            }
        }
        List<PathSegment> kept2 = new ArrayList<>();
        for (PathSegment seg : segments2) {
            if (seg.location == secondSide) {
                kept2.add(seg);
            }
        }
        if (kept1.isEmpty() && kept2.isEmpty()) {
            return new PathTracer();
        }
        if (kept1.isEmpty() && !kept2.isEmpty()) {
            return createPathFromSegments(kept2);
        }
        if (kept2.isEmpty() && !kept1.isEmpty()) {
            return createPathFromSegments(kept1);
        }
        // The chain always starts from the first kept segment of the first path.
        PathSegment current = kept1.get(0);
        kept1.remove(0);
        List<PathSegment> ordered = new ArrayList<>();
        // chain the segments by always taking the one whose start or end is nearest to the current end
        while (!kept1.isEmpty() || !kept2.isEmpty()) {
            Point end = current.getEnd();
            float closest = 0;
            PathSegment next = null;
            List<PathSegment> source = kept1;
            boolean reversed = false;
            for (PathSegment seg : kept1) {
                Point segStart = seg.getStart();
                Point segEnd = seg.getEnd();
                float distStart = UsefulMethods.dist(end.x, end.y, segStart.x, segStart.y);
                float distEnd = UsefulMethods.dist(end.x, end.y, segEnd.x, segEnd.y);
                // next == null accepts the first candidate. The test is strict, so on a tie the
                // earlier candidate stays and kept1 wins over kept2. When the segment's end is
                // nearer, it is flipped so that its start joins the chain. For example, with the
                // chain ending at (10,0) and a segment running (20,0)->(11,0), the start distance
                // is 10 and the end distance is 1, so it is added as (11,0)->(20,0).
                if (next == null || distStart < closest || distEnd < closest) {
                    closest = Math.min(distStart, distEnd);
                    reversed = distEnd < distStart;
                    source = kept1;
                    next = seg;
                }
            }
            for (PathSegment seg : kept2) {
                Point segStart = seg.getStart();
                Point segEnd = seg.getEnd();
                float distStart = UsefulMethods.dist(end.x, end.y, segStart.x, segStart.y);
                float distEnd = UsefulMethods.dist(end.x, end.y, segEnd.x, segEnd.y);
                if (next == null || distStart < closest || distEnd < closest) {
                    closest = Math.min(distStart, distEnd);
                    source = kept2;
                    reversed = distEnd < distStart;
                    next = seg;
                }
            }
            // The loop only runs while a list still has segments, so next is always set here and
            // every pass removes one segment.
            if (next != null) {
                source.remove(next);
                if (reversed) {
                    next = next.flip();
                }
                ordered.add(next);
                current = next;
            }
        }
        return createPathFromSegments(ordered);
    }

    private void addCloseLine() {
        Point startPoint = getStartPoint();
        Point endPoint = getEndPoint(false);
        List<PathSegment> segments = getPathSegments();
        segments.add(new PathSegment(new Line(endPoint, startPoint), 0));
        set(createPathFromSegments(segments));
        close();
    }

    /**
     * Format: a 4-byte big-endian part count, then for each part a 4-byte object count followed by
     * each object's own save output. It locks this and then parts.
     */
    public void save(FileOutputStream out) throws IOException {
        synchronized (this) {
            synchronized (parts) {
                out.write(ByteBuffer.allocate(4).putInt(parts.size()).array());
                // for each part
                for (List<PathObject> part : parts) {
                    out.write(ByteBuffer.allocate(4).putInt(part.size()).array());
                    for (PathObject object : part) {
                        object.save(out);
                    }
                }
            }
        }
    }

    /**
     * The buffer is reused for every 4-byte int. It must start at position 0 with at least 4 bytes
     * of room, because it is rewound after each put and each get. parts is replaced before
     * reading. End of stream is checked only on the first byte of each int. Returning early leaves
     * parts partly filled and skips reconstruct.
     */
    public void load(InputStream in, ByteBuffer buffer) throws IOException {
        synchronized (this) {
            parts = new ArrayList<>();
            // get the number of parts
            int A = in.read();
            buffer.put((byte) A);
            if (A == -1) return;
            for (int i = 1; i < 4; i++) {
                buffer.put((byte) in.read());
            }
            buffer.rewind();
            int numParts = buffer.getInt();
            buffer.rewind();
            for (int i = 0; i < numParts; i++) {
                ArrayList<PathObject> part = new ArrayList<>();
                // get the number of objects in each part
                A = in.read();
                buffer.put((byte) A);
                if (A == -1) return;
                for (int j = 1; j < 4; j++) {
                    buffer.put((byte) in.read());
                }
                buffer.rewind();
                int numObjects = buffer.getInt();
                buffer.rewind();
                // read into each object
                for (int j = 0; j < numObjects; j++) {
                    load(in, buffer, part);
                }
                parts.add(part);
            }
            // Runs only after every part has been read in full.
            reconstruct();
        }
    }

    /**
     * Reads a 4-byte type, then that many points through Point.load: close 0, moveTo 1, lineTo 1,
     * quadTo 2, cubicTo 3. A type outside 0-4 reads no points and adds nothing, so the next bytes
     * are read as the following object's type. End of stream at the type's first byte adds
     * nothing.
     */
    public void load(InputStream in, ByteBuffer buffer, List<PathObject> part) throws IOException {
        Point p = null;
        // read type
        int A = in.read();
        buffer.put((byte) A);
        if (A == -1) return;
        for (int i = 1; i < 4; i++) {
            buffer.put((byte) in.read());
        }
        buffer.rewind();
        int type = buffer.getInt();
        buffer.rewind();
        PathTracer.MoveTo moveTo;
        PathTracer.Close close;
        PathTracer.LineTo lineTo;
        PathTracer.CubicTo cubicTo;
        PathTracer.QuadTo quadTo;
        // type of object to construct
        int size = 0;
        switch (type) {
            case 0:
                size = 0;
                break;
            case 1:
                size = 1;
                break;
            case 2:
                size = 1;
                break;
            case 3:
                size = 2;
                break;
            case 4:
                size = 3;
                break;
        }
        Point[] points = new Point[size];
        // read data for object
        for (int i = 0; i < size; i++) {
            p = new Point(0, 0);
            p.load(in, buffer);
            points[i] = p;
        }
        switch (type) {
            case 0:
                close = new Close();
                part.add(close);
                break;
            case 1:
                moveTo = new MoveTo(points[0].x, points[0].y);
                part.add(moveTo);
                break;
            case 2:
                lineTo = new LineTo(points[0].x, points[0].y);
                part.add(lineTo);
                break;
            case 3:
                quadTo = new QuadTo(points[0].x, points[0].y, points[1].x, points[1].y);
                part.add(quadTo);
                break;
            case 4:
                cubicTo = new CubicTo(points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y);
                part.add(cubicTo);
                break;
        }
    }

    /**
     * Returns a new path and leaves this one unchanged. Each line, quad and cubic is split into
     * count + 1 pieces, evenly spaced in t, where count = (int)(length / segment). For example, a
     * line of length 25 with segment 10 gives count 2, t = 1/3 and 2/3, and three lines. segment
     * must be positive: with zero, length / 0 is Infinity, which casts to Integer.MAX_VALUE. A
     * piece shorter than segment is copied whole.
     */
    public PathTracer cutUp(float segment) {
        PathTracer out = new PathTracer();
        synchronized (parts) {
            Point p = null;
            for (List<PathObject> part : parts) {
                for (PathObject object : part) {
                    List<Point> points = object.getPoints();
                    if (points == null) continue;
                    switch (object.type) {
                        case 0:
                            out.close();
                            p = null;
                            break;
                        case 1: // moveTo
                            p = points.get(0);
                            out.moveTo(p.x, p.y);
                            break;
                        case 2: // lineTo
                            Point c = points.get(0);
                            if(p == null){
                                //  no moveTo yet, start from 0,0
                                p = new Point(0, 0);
                            }
                            Line l = new Line(p, c);
                            int count = (int)(l.getLength() / segment);
                            if(count == 0){
                                out.lineTo(c.x, c.y);
                            }else{
                                List<Float> ts = new ArrayList<Float>();
                                for (int i = 0; i < count; i++) {
                                    ts.add((float)(i + 1)/(float)(count + 1));
                                }
                                float[] tValues = new float[ts.size()];
                                for(int i = 0; i < tValues.length; i++){
                                    tValues[i] = ts.get(i);
                                }
                                Line[] lines = l.cut(tValues);
                                // Only the end of each piece is drawn, since the previous piece
                                // already ended at its start.
                                for (Line line : lines) {
                                    out.lineTo(line.x2, line.y2);
                                }
                            }
                            p = c;
                            break;
                        case 3: // quadTo
                            Point p2 = points.get(0);
                            Point c2 = points.get(1);
                            if(p == null){
                                //  no moveTo yet, start from 0,0
                                p = new Point(0, 0);
                            }
                            QuadraticBezier q = new QuadraticBezier(p.x, p.y, p2.x, p2.y, c2.x, c2.y);
                            count = (int)(q.getLength() / segment);
                            if(count == 0){
                                out.quadTo(p2.x, p2.y, c2.x, c2.y);
                            }else{
                                List<Float> ts = new ArrayList<Float>();
                                for (int i = 0; i < count; i++) {
                                    ts.add((float)(i + 1)/(float)(count + 1));
                                }
                                float[] tValues = new float[ts.size()];
                                for(int i = 0; i < tValues.length; i++){
                                    tValues[i] = ts.get(i);
                                }
                                QuadraticBezier[] lines = q.cut(tValues);
                                for (QuadraticBezier line : lines) {
                                    out.quadTo(line.x2, line.y2, line.x3, line.y3);
                                }
                            }
                            p = c2;
                            break;
                        case 4: // cubic
                            Point c3 = points.get(0);
                            Point c4 = points.get(1);
                            Point p3 = points.get(2);
                            if(p == null){
                                //  no moveTo yet, start from 0,0
                                p = new Point(0, 0);
                            }
                            CubicBezier cab = new CubicBezier(p.x, p.y, c3.x, c3.y, c4.x, c4.y, p3.x, p3.y);
                            count = (int)(cab.getLength() / segment);
                            if(count == 0){
                                out.cubicTo(c3.x, c3.y, c4.x, c4.y, p3.x, p3.y);
                            }else{
                                List<Float> ts = new ArrayList<Float>();
                                for (int i = 0; i < count; i++) {
                                    ts.add((float)(i + 1)/(float)(count + 1));
                                }
                                float[] tValues = new float[ts.size()];
                                for(int i = 0; i < tValues.length; i++){
                                    tValues[i] = ts.get(i);
                                }
                                CubicBezier[] lines = cab.cut(tValues);
                                for (CubicBezier line : lines) {
                                    out.cubicTo(line.x2, line.y2, line.x3, line.y3, line.x4, line.y4);
                                }
                            }
                            p = p3;
                            break;
                    }
                }
            }
        }
        return out;
    }

    /**
     * For a quad or cubic that directly follows another quad or cubic in the same part, this moves
     * the previous object's last point. It goes to the midpoint between the previous object's last
     * control point and this object's first control point. For example, a previous control at
     * (0,0) and this control at (10,0) put the joint at (5,0). The new values are written into the
     * Point objects returned by getPoints. The Path itself is not rebuilt here.
     */
    public void smooth() {
        synchronized (parts) {
            for(List<PathObject> part : parts){
                PathObject pr = null;
                for(PathObject object : part){
                    List<Point> points = object.getPoints();
                    if (points == null) continue;
                    switch(object.type){
                        case 1: // moveTo
                            Point p = points.get(0);
                            break;
                        case 2: // lineTo
                            Point c = points.get(0);
                            break;
                        case 3: // quadTo
                            Point c2 = points.get(0);
                            Point e2 = points.get(1);
                            if(pr == null){
                                break;
                            }
                            if(pr.type == 3){
                                List<Point> prPoints = pr.getPoints();
                                if(prPoints == null) break;
                                Point cr2 = prPoints.get(0);
                                Point c1 = prPoints.get(1);
                                Line l = new Line(cr2, c2);
                                Point m = l.getCenter();
                                c1.x = m.x;
                                c1.y = m.y;
                            }else if(pr.type == 4){
                                List<Point> prPoints = pr.getPoints();
                                if(prPoints == null) break;
                                Point cr3 = prPoints.get(0);
                                Point cr2 = prPoints.get(1);
                                Point c1 = prPoints.get(2);
                                Line l = new Line(cr2, c2);
                                Point m = l.getCenter();
                                c1.x = m.x;
                                c1.y = m.y;
                            }
                            break;
                        case 4: // cubic
                            Point c1 = points.get(0);
                            Point c2b = points.get(1);
                            Point p3 = points.get(2);
                            if(pr == null){
                                break;
                            }
                            if(pr.type == 3){
                                List<Point> prPoints = pr.getPoints();
                                if(prPoints == null) break;
                                Point cr2 = prPoints.get(0);
                                Point c1b = prPoints.get(1);
                                Line l = new Line(cr2, c1);
                                Point m = l.getCenter();
                                c1b.x = m.x;
                                c1b.y = m.y;
                            }else if(pr.type == 4){
                                List<Point> prPoints = pr.getPoints();
                                if(prPoints == null) break;
                                Point cr3 = prPoints.get(0);
                                Point cr2 = prPoints.get(1);
                                Point c1b = prPoints.get(2);
                                Line l = new Line(cr2, c1);
                                Point m = l.getCenter();
                                c1b.x = m.x;
                                c1b.y = m.y;
                            }
                            break;
                    }
                    // pr also advances past moveTo and lineTo, so a curve after either of them is
                    // left as is. Objects with null points are skipped and never become pr.
                    pr = object;
                }
            }
        }
    }

    /**
     * Returns a new path and leaves this one unchanged. For each line, quad or cubic, the point
     * two moveable points back and this object's first point define a line. If the moveable point
     * just before lies more than 2 units off that line, two zero-length quads are added at that
     * point before the object is drawn. p restarts at (0,0) for each part.
     */
    public PathTracer replaceCornersWithCurves() {
        PathTracer out = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> part : parts) {
                Point p = new Point(0, 0);
                for (PathObject object : part) {
                    List<Point> points = object.getPoints();
                    if (points == null) continue;
                    switch (object.type) {
                        case 0:
                            out.close();
                            break;
                        case 1: // moveTo
                            p = points.get(0);
                            out.moveTo(p.x, p.y);
                            break;
                        case 2: // lineTo
                            p = points.get(0);
                            // getPointIndex returns -1 when the point is not found, and then no
                            // corner check is done.
                            int index = getPointIndex(p);
                            if (index > -1) {
                                Point pr2 = getMoveablePoint(index - 2);
                                Point pr = getMoveablePoint(index - 1);
                                Line l = null;
                                if (pr2 != null && pr != null) {
                                    l = new Line(pr2, p);
                                }
                                if (l != null) {
                                    // the previous point is off the straight line: add a corner there
                                    float dist = Line.distanceFromLine(l, pr);
                                    if (dist > 2) {
                                        out.quadTo(pr.x, pr.y, pr.x, pr.y);
                                        out.quadTo(pr.x, pr.y, pr.x, pr.y);
                                    }
                                }
                            }
                            out.lineTo(p.x, p.y);
                            break;
                        case 3: // quadTo
                            p = points.get(0);
                            Point c2 = points.get(1);
                            index = getPointIndex(p);
                            if (index > -1) {
                                Point pr2 = getMoveablePoint(index - 2);
                                Point pr = getMoveablePoint(index - 1);
                                Line l = null;
                                if (pr2 != null && pr != null) {
                                    l = new Line(pr2, p);
                                }
                                if (l != null) {
                                    // the previous point is off the straight line: add a corner there
                                    float dist = Line.distanceFromLine(l, pr);
                                    if (dist > 2) {
                                        out.quadTo(pr.x, pr.y, pr.x, pr.y);
                                        out.quadTo(pr.x, pr.y, pr.x, pr.y);
                                    }
                                }
                            }
                            out.quadTo(p.x, p.y, c2.x, c2.y);
                            break;
                        case 4: // cubic
                            p = points.get(0);
                            Point c3 = points.get(1);
                            Point c4 = points.get(2);
                            index = getPointIndex(p);
                            if (index > -1) {
                                Point pr2 = getMoveablePoint(index - 2);
                                Point pr = getMoveablePoint(index - 1);
                                Line l = null;
                                if (pr2 != null && pr != null) {
                                    l = new Line(pr2, p);
                                }
                                if (l != null) {
                                    // the previous point is off the straight line: add a corner there
                                    float dist = Line.distanceFromLine(l, pr);
                                    if (dist > 2) {
                                        out.quadTo(pr.x, pr.y, pr.x, pr.y);
                                        out.quadTo(pr.x, pr.y, pr.x, pr.y);
                                    }
                                }
                            }
                            out.cubicTo(p.x, p.y, c3.x, c3.y, c4.x, c4.y);
                            break;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Debug drawing that cuts and labels p1 and p2 in place. It draws segments labelled -1 in
     * green and all others in red, with a 4-unit anti-aliased stroke.
     */
    public static void testBool(Canvas g, PathTracer p1, PathTracer p2) {
        Paint one = new Paint(Paint.ANTI_ALIAS_FLAG);
        one.setStyle(Paint.Style.STROKE);
        one.setStrokeWidth(4);
        one.setColor(Color.GREEN);
        Paint two = new Paint(Paint.ANTI_ALIAS_FLAG);
        two.set(one);
        two.setColor(Color.RED);

        cutPathsAtIntersections(p1,p2);

        List<PathSegment> segments1 = p1.getPathSegments();
        List<PathSegment> segments2 = p2.getPathSegments();
        labelPathSegments(p1, p2, segments1, segments2);

        for(PathTracer.PathSegment seg : segments1){
            g.drawPath(seg.getPath(),seg.location == -1 ? one : two);
        }
        for(PathTracer.PathSegment seg : segments2){
            g.drawPath(seg.getPath(),seg.location == -1 ? one : two);
        }
    }

    private static PathTracer createPathFromSegments(List<PathSegmentChain> chains1, List<PathSegmentChain> chains2,
            List<PathSegmentChain> chains3, List<PathSegmentChain> chains4) {
        new PathTracer();
        return null;
    }
}
