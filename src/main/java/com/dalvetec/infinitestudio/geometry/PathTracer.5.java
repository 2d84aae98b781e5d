package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer> {
    private boolean start = true;
    /**
     * Collections.synchronizedList only guards single calls, so every loop over parts holds its
     * lock for the whole walk.
     */
    public List<List<PathObject>> parts = Collections.synchronizedList(new ArrayList<List<PathObject>>());

    public static class Intersection {

        /**
         * t stays 0 when only a point is given.
         */
        public float t = 0.0f;
        public Point point;

        public Intersection(Point p) {
            point = p;
        }

        public Intersection(Point p, float t) {
            point = p;
            this.t = t;
        }

        List<PathSegment> aSegs;
        List<PathSegment> bSegs;

    }

    /**
     * This class is non-static, so every subclass instance is bound to an enclosing PathTracer.
     * The type codes pick the case in getPathSegments, where only CLOSE through CUBIC_TO produce
     * segments.
     */
    public abstract class PathObject {
        public static final int CLOSE = 0;
        public static final int MOVE_TO = 1;
        public static final int LINE_TO = 2;
        public static final int QUAD_TO = 3;
        public static final int CUBIC_TO = 4;
        public static final int ARC = 5;
        public static final int OVAL = 6;
        public static final int RECT = 7;
        public static final int ROUND_RECT = 8;

        protected float quality = 4f;

        public int type;

        public abstract String toSVG();

        public abstract float[] getData();

        public abstract void addToPath(Path path);

        public abstract void transform(Matrix matrix);

        /**
         * save and toEPS write nothing unless a subclass overrides them.
         */
        public void save(FileWriter out) throws IOException {
        }

        public void save(FileOutputStream out) throws IOException {

        }

        public void toEPS(FileWriter out) throws IOException {

        }

        /**
         * These return null unless overridden, so callers must handle null.
         */
        public ArrayList<Line> getLineSegments(Point start, Point limitStart) {
            return null;
        }

        public List<Point> getPoints() {
            return null;
        }

        public abstract PathObject copy();

    }

    /**
     * Determines if a point is in a closed path
     */
    public boolean containsUsingRayTrace(float x, float y) {
        // Even-odd rule: an odd number of crossings between the ray and the point-to-point edges
        // means inside. Only consecutive points form edges, and no edge joins the last point back
        // to the first. Fewer than two points give no edge, so the answer is false.
        Point p1 = new Point(x, y);
        List<Point> points = getMoveablePoints();
        if (points.size() < 2) {
            return false;
        }
        Point p2 = new Point(-Float.MAX_VALUE, 0f);
        Line ray = new Line(p1, p2);
        int intersectCount = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            Point start = points.get(i);
            Point end = points.get(i + 1);
            Line polySegment = new Line(start, end);
            if (ray.intersectSegments(polySegment)) {
                intersectCount++;
            }
        }
        return (intersectCount % 2) != 0;
    }

    public boolean containsUsingSample(float x, float y, Paint paint) {
        // Draw a tiny sample at the point
        BitmapManager.getSampleBitmap().eraseColor(Color.TRANSPARENT);
        Canvas canvas = BitmapManager.getSampleCanvas();
        canvas.save();
        // Shifting by (-x, -y) puts the queried point on pixel (0, 0), the only pixel read below.
        // Save and restore keep the shift from reaching later users of the canvas.
        canvas.translate(-x, -y);
        canvas.drawPath(this, paint);
        canvas.restore();

        // Look at the sample's result
        int samplePoint = BitmapManager.getSampleBitmap().getPixel(0, 0);
        // Any non-zero alpha counts, so an antialiased edge that only partly covers the pixel
        // still reports inside.
        if (Color.alpha(samplePoint) > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Determines the direction of the path from its signed area
     */
    public boolean isCCW() {
        List<Point> pathPoints = getMoveablePoints();
        int length = pathPoints.size();

        // Shoelace sum over consecutive points, with (i + 1) % length joining the last point back
        // to the first. For (0,0), (1,0), (1,1), (0,1) the terms are 0, 1, 1, 0, giving area 1, so
        // that order is CCW. A zero area, including an empty point list, also returns true.
        double da = 0;
        // calculating area
        for (int i = 0; i < length; i++) {
            da = da + pathPoints.get(i).x * pathPoints.get(((i + 1) % length)).y - pathPoints.get((i)).y * pathPoints.get(((i + 1) % length)).x;
        }
        return da / 2f >= 0;
    }

    /**
     * Determines the direction of the path from its signed area
     */
    public boolean isCW() {
        // Strict complement of isCCW, so a zero-area path is never CW.
        return !isCCW();
    }

    public ArrayList<PathSegment> getPathSegments() {
        ArrayList<PathSegment> segments = new ArrayList<>();
        // Holds this, then parts, in the same order as getPathObjects.
        synchronized (this) {
            synchronized (parts) {
                // For every segment in the complex path
                for (int i = 0; i < parts.size(); i++) {
                    // Each part restarts the pen at the origin, so a drawing command before any
                    // MOVE_TO is measured from (0, 0).
                    Point loc = new Point(0, 0);
                    Point start = loc;
                    // For every object in the segment
                    List<PathObject> subParts = parts.get(i);
                    for (int j = 0; j < subParts.size(); j++) {
                        PathObject pathObject = subParts.get(j);
                        float[] data = pathObject.getData();
                        // Segment types: 0 line, 1 quadratic, 2 cubic
                        switch (pathObject.type) {
                            // Close the figure
                            case PathObject.CLOSE:
                                // The closing edge is always added, even when the pen is already
                                // at the figure start, which yields a zero-length line.
                                segments.add(new PathSegment(new Line(loc.x, loc.y, start.x, start.y), 0));
                                loc = start;
                                break;
                            // Move to start new figure
                            case PathObject.MOVE_TO:
                                loc = new Point(data[0], data[1]);
                                start = loc;
                                break;
                            // Line draw
                            case PathObject.LINE_TO:
                                segments.add(new PathSegment(new Line(loc.x, loc.y, data[0], data[1]), 0));
                                loc = new Point(data[0], data[1]);
                                break;
                            case PathObject.QUAD_TO:
                                // data holds the control point in [0..1] and the end in [2..3],
                                // and the end becomes the next start.
                                segments.add(new PathSegment(new QuadraticBezier(loc.x, loc.y, data[0], data[1], data[2], data[3]), 1));
                                loc = new Point(data[2], data[3]);
                                break;
                            case PathObject.CUBIC_TO:
                                // data holds two control points in [0..3] and the end in [4..5].
                                segments.add(new PathSegment(new CubicBezier(loc.x, loc.y, data[0], data[1], data[2], data[3], data[4], data[5]), 2));
                                loc = new Point(data[4], data[5]);
                                break;
                            // ARC, OVAL, RECT and ROUND_RECT add no segment and do not move the
                            // pen.
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return segments;
    }

    public ArrayList<PathObject> getPathObjects() {
        ArrayList<PathObject> objects = new ArrayList<>();
        synchronized (this) {
            synchronized (parts) {
                // For every segment in the complex path
                for (int i = 0; i < parts.size(); i++) {
                    Point loc = new Point(0, 0);
                    // For every object in the segment
                    List<PathObject> subParts = parts.get(i);
                    // The objects themselves are added, not copies, so changes made through the
                    // returned list reach this path.
                    for (PathObject object : subParts) {
                        objects.add(object);
                    }
                }
            }
        }
        return objects;
    }

    public ArrayList<PathSegment> getPathSegmentsCW() {
        ArrayList<PathSegment> segments = getPathSegments();
        PathSegmentChain chain = new PathSegmentChain(segments);
        // Orientation comes from the moveable points, not from the segments. A zero-area path is
        // not CW, so it gets flipped.
        if (!isCW()) {
            chain.flip();
        }
        ArrayList<PathSegment> cwSegments = new ArrayList<>();
        // A new list is returned, holding the chain's segments after any flip.
        for (PathSegment segment : chain.segs) {
            cwSegments.add(segment);
        }
        return cwSegments;
    }

    public void drawSegments(Canvas canvas) {
        for (PathSegment seg : getPathSegments()) {
            seg.draw(canvas);
        }
    }

    /**
     * Labels each segment as inside (-1) or outside (1) of the other path by testing its midpoint
     */
    private static void labelPathSegments(PathTracer a, PathTracer b, List<PathSegment> aSegs, List<PathSegment> bSegs) {
        // The region is clipped to the screen, so any midpoint off screen is labelled outside (1).
        android.graphics.Rect r = new android.graphics.Rect( 0, 0, Camera.screen_w, Camera.screen_h);
        Region region = new Region();
        region.setPath(b,new Region(r));
        for(PathSegment seg : aSegs){
            Point p = null;
            switch(seg.type){
                case 0: // line
                    // One sample at t = 0.5 labels the whole segment.
                    p = ((Line)seg.object).getPointAtT(0.5f);
                    break;
                case 1: // quadratic
                    p = ((QuadraticBezier)seg.object).getPointAtT(0.5f);
                    break;
                case 2: // cubic
                    p = ((CubicBezier)seg.object).getPointAtT(0.5f);
                    break;
            }
            // The midpoint is truncated to whole pixels before the test, so a point within a pixel
            // of the edge may fall on either side.
            if( region.contains((int)p.x, (int)p.y) ){
                seg.location = -1;
            } else{
                seg.location = 1;
            }
        }

        // Same labelling with the roles swapped: b's segments are tested against a's region.
        region = new Region();
        region.setPath(a,new Region(r));
        for(PathSegment seg : bSegs){
            Point p = null;
            switch(seg.type){
                case 0: // line
                    p = ((Line)seg.object).getPointAtT(0.5f);
                    break;
                case 1: // quadratic
                    p = ((QuadraticBezier)seg.object).getPointAtT(0.5f);
                    break;
                case 2: // cubic
                    p = ((CubicBezier)seg.object).getPointAtT(0.5f);
                    break;
            }
            if( region.contains((int)p.x, (int)p.y) ){
                seg.location = -1;
            } else{
                seg.location = 1;
            }
        }
    }

    public void labelAndDrawSegments( Canvas canvas, PathTracer b ){

        List<PathSegment> aSegs = getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();

        // Determine segment location
        labelPathSegments( this, b, aSegs, bSegs);

        // Output the description for the new path
        for(PathSegment seg: aSegs){
            seg.draw(canvas);
        }


    }

    /**
     * Returns the difference a - b, drawing its steps on the canvas
     */
    public static PathTracer testDifference(PathTracer a, PathTracer b, Canvas canvas) {

        // Close the two polygons
        a.close();
        // Both inputs are closed in place, so the caller's paths are changed.
        b.close();

        // Find intersections
        List<Intersection> intersections = cutPathsAtIntersections( a, b );

        // The segment lists are read only after cutPathsAtIntersections has run, so they hold the
        // cut pieces.
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();

        // Determine segment location
        labelPathSegments( a, b, aSegs, bSegs);


        ///////////////////////////////////////////
        //  All a, b paths are now divided at intersections
        //  and labelled as inside or out
        ///////////////////////////////////////////

        // Chains of a outside b that are cut by b
        List<PathSegmentChain> aOutside = new ArrayList<>();
        // Chains of a outside b that are not cut by b
        List<PathSegmentChain> aInside = new ArrayList<>();

        // Collect the fragments of the a polygon from intersections
        PathSegmentChain current = new PathSegmentChain();
        // True while the current chain has not met a segment inside b
        boolean label = true;
        // collect makes a run of several inside segments flush the current chain only once. label
        // turns false for a chain that follows an inside run and resets to true at a gap. A chain
        // broken off by an inside segment goes to aOutside, while one ended by a gap with label
        // still true goes to aInside.
        boolean collect = true;
        PathSegment prevSeg = null;
        for (PathSegment seg : aSegs) {

            // Segment is outside b
            if (seg.location == 1) {

                // First segment of a chain
                if (prevSeg == null) {
                    current.add(seg);
                } else {

                    // Check if this segment starts at the last
                    Point pEnd = prevSeg.getEnd();
                    Point pStart = seg.getStart();
                    // Exact float equality: an end and a start that differ by any rounding count
                    // as a gap and begin a new chain.
                    if (pEnd.x != pStart.x || pEnd.y != pStart.y) {

                        // Add a chain to the collection
                        if( !current.isEmpty() ){
                            if (label) {
                                aInside.add(current);
                            } else {
                                aOutside.add(current);
                            }
                        }
                        current = new PathSegmentChain();
                        label = true;

                    }

                    current.add(seg);

                }

                prevSeg = seg;
                collect = true;
            } else {

                // Create a new chain
                if( collect){
                    if( !current.isEmpty() ) {
                        aOutside.add(current);
                    }
                    current = new PathSegmentChain();
                    label = false;
                    collect = false;
                    // Clearing prevSeg lets the next outside segment start a chain without the gap
                    // test.
                    prevSeg = null;
                }

            }
        }
        // The last open chain is flushed by the same rule as at a gap.
        if( !current.isEmpty() ){
            if (label) {
                aInside.add(current);
            } else {
                aOutside.add(current);
            }
        }


        // Chains of b inside a that are cut by a
        List<PathSegmentChain> bOutside = new ArrayList<>();
        // Chains of b inside a that are not cut by a
        List<PathSegmentChain> bInside = new ArrayList<>();
        // Collect the fragments of the b polygon from intersections

        current = new PathSegmentChain();
        // Same collection for b, but keeping the segments of b that lie inside a (-1), since they
        // bound the hole that a - b cuts.
        label = true;
        collect = true;
        prevSeg = null;
        for (PathSegment seg : bSegs) {

            // Segment is inside a
            if (seg.location == -1) {

                // First segment of a chain
                if (prevSeg == null) {
                    current.add(seg);
                } else {

                    // Check if this segment starts at the last
                    Point pEnd = prevSeg.getEnd();
                    Point pStart = seg.getStart();
                    if (pEnd.x != pStart.x || pEnd.y != pStart.y) {

                        // Add a chain to the collection
                        if( !current.isEmpty() ){
                            if (label) {
                                bInside.add(current);
                            } else {
                                bOutside.add(current);
                            }
                        }
                        current = new PathSegmentChain();
                        label = true;

                    }

                    current.add(seg);

                }

                prevSeg = seg;
                collect = true;
            } else {

                // Create a new chain
                if( collect){
                    if( !current.isEmpty() ) {
                        bOutside.add(current);
                    }
                    current = new PathSegmentChain();
                    label = false;
                    collect = false;
                    prevSeg = null;
                }

            }
        }
        if( !current.isEmpty() ){
            if (label) {
                bInside.add(current);
            } else {
                bOutside.add(current);
            }
        }


        // With no cut chain on one side there is nothing to stitch, so each chain is closed as its
        // own figure and added unchanged.
        if( aOutside.isEmpty() ){

            // No chain of a is cut by b
            PathTracer result = new PathTracer();
            for( PathSegmentChain chain: bOutside ){
                PathTracer part = createPathFromSegments(chain.segs);
                part.close();
                result.addPath(part);
            }
            for( PathSegmentChain chain: aInside ){
                PathTracer part = createPathFromSegments(chain.segs);
                part.close();
                result.addPath(part);
            }
            for( PathSegmentChain chain: bInside ){
                PathTracer part = createPathFromSegments(chain.segs);
                part.close();
                result.addPath(part);
            }
            return result;
        } else if( bOutside.isEmpty() ){

            // No chain of b is cut by a
            PathTracer result = new PathTracer();
            for( PathSegmentChain chain: aOutside ){
                PathTracer part = createPathFromSegments(chain.segs);
                part.close();
                result.addPath(part);
            }
            for( PathSegmentChain chain: aInside ){
                PathTracer part = createPathFromSegments(chain.segs);
                part.close();
                result.addPath(part);
            }
            for( PathSegmentChain chain: bInside ){
                PathTracer part = createPathFromSegments(chain.segs);
                part.close();
                result.addPath(part);
            }
            return result;
        }

        // Find the segments that are connected to b
        PathSegmentChain firstA = aOutside.get(0);
        PathSegmentChain lastA = aOutside.get(aOutside.size() - 1);

        // firstB and lastB are taken before any reverse or rotate. As references, they still
        // identify those chains afterwards.
        PathSegmentChain firstB = bOutside.get(0);
        PathSegmentChain lastB = bOutside.get(bOutside.size() - 1);

        // Find the closest to a
        Point aCurr = firstA.getEnd();
        PathSegmentChain bStart = null;
        float bDist = 0;
        boolean bFlip = false;
        for( PathSegmentChain chain: bOutside ){
            Point s = chain.getStart();
            Point e = chain.getEnd();
            // Chains without a start or end are skipped. If every chain is skipped, bStart stays
            // null and an empty path is returned.
            if( s == null || e == null) continue;
            float d1 = UsefulMethods.dist(s.x, s.y, aCurr.x, aCurr.y);
            float d2 = UsefulMethods.dist(e.x, e.y, aCurr.x, aCurr.y);
            if( bStart == null ){
                if( d1 < d2 ){
                    bStart = chain;
                    bDist = d1;
                    bFlip = false;
                } else {
                    bStart = chain;
                    bDist = d2;
                    bFlip = true;
                }
            } else {

                if( d1 < bDist || d2 < bDist){
                    if( d1 < d2 ){
                        bStart = chain;
                        bDist = d1;
                        bFlip = false;
                    } else {
                        bStart = chain;
                        bDist = d2;
                        bFlip = true;
                    }
                }
            }
        }

        if( bStart == null ){

            return new PathTracer();
        } else{
            // Reversing both the list and each chain walks b the other way while keeping the
            // chains in sequence. The rotation uses the index after any reverse: with bStart at
            // index 2 of [c0, c1, c2, c3], rotating by -2 gives [c2, c3, c0, c1].
            if( bFlip ){
                Collections.reverse(bOutside);
                for( PathSegmentChain chain: bOutside ){
                    chain.flip();
                }
            }
            // Rotate the list so that the first is the closest
            Collections.rotate(bOutside, -bOutside.indexOf(bStart));
        }


        List<List<PathSegment>> allCurrents = new ArrayList<>();
        List<PathSegment> currentSegs = new ArrayList<>();

        // Debug paints: p fills the result in translucent red, pA and pB stroke the cut chains of
        // a and b, and pC circles the intersections.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.RED);
        p.setStrokeWidth(10);
        p.setAlpha(150);
        p.setStrokeCap(Paint.Cap.ROUND);
        Paint pA = new Paint(Paint.ANTI_ALIAS_FLAG);
        pA.setStyle(Paint.Style.STROKE);
        pA.setColor(Color.CYAN);
        pA.setStrokeWidth(10);
        pA.setStrokeCap(Paint.Cap.ROUND);
        Paint pB = new Paint(Paint.ANTI_ALIAS_FLAG);
        pB.setStyle(Paint.Style.STROKE);
        pB.setColor(Color.GREEN);
        pB.setStrokeWidth(10);
        pB.setStrokeCap(Paint.Cap.ROUND);
        Paint pC = new Paint(Paint.ANTI_ALIAS_FLAG);
        pC.setStyle(Paint.Style.STROKE);
        pC.setColor(Color.MAGENTA);
        pC.setStrokeWidth(10);
        pC.setStrokeCap(Paint.Cap.ROUND);


        // Draw individual chains
        for( PathSegmentChain chain: aOutside ){
            for( PathSegment seg: chain.segs){
                seg.draw(canvas, pA);
            }
        }
        for( PathSegmentChain chain: bOutside ){
            for( PathSegment seg: chain.segs){
                seg.draw(canvas, pB);
            }
        }



        // Alternate from each outside list to the nearest
        Point aLast = null;
        // An even itr takes from aOutside and an odd one from bOutside. Each pass either removes a
        // chain or advances itr, so the loop ends once both lists are empty. Before aLast is set,
        // the first pick is index 0.
        int itr = 0;
        // While there are points left
        while( !aOutside.isEmpty() || !bOutside.isEmpty() ){
            int nearestIndex = 0;
            // If in a list
            if( itr % 2 == 0 ){
                // Check if points remain
                if( !aOutside.isEmpty() ){
                    PathSegmentChain nearestChain = null;
                    Point start = null;
                    float bestDistance = 0f;
                    if( aLast != null ){

                        for( PathSegmentChain chain:aOutside ){
                            start = chain.getStart();
                            if( start == null )continue;
                            float dist = UsefulMethods.dist(start.x, start.y, aLast.x, aLast.y);
                            if( nearestChain == null ){
                                nearestChain = chain;
                                bestDistance = dist;
                            } else if( dist < bestDistance ){
                                nearestChain = chain;
                                bestDistance = dist;
                            }
                        }
                        if( nearestChain != null ){

                            // A gap of over 30 units between the last end and the nearest start
                            // closes the current slice and begins a new figure.
                            if( bestDistance > 30 ){
                                // Break this up
                                allCurrents.add(currentSegs);
                                currentSegs = new ArrayList<>();
                            }
                            nearestIndex = aOutside.indexOf(nearestChain);
                            nearestChain = aOutside.remove(nearestIndex);
                        } else {
                            // No nearest to retrieve so drop the first chain
                            aOutside.remove(0);
                        }

                    } else {
                        nearestChain = aOutside.remove( 0 );
                    }

                    if( nearestChain != null ){
                        // Add segments to current
                        for (PathSegment segment : nearestChain.segs) {
                            currentSegs.add(segment);
                        }

                        // Set the last end point
                        aLast = nearestChain.getEnd();
                    }
                }
            } else {
                // If in b list
                // Check if points remain
                if( !bOutside.isEmpty() ){
                    PathSegmentChain nearestChain = null;
                    float bestDistance = 0f;
                    Point start = null;
                    if( aLast != null ){

                        for( PathSegmentChain chain:bOutside ){
                            start = chain.getStart();
                            if( start == null )continue;
                            float dist = UsefulMethods.dist(start.x, start.y, aLast.x, aLast.y);
                            if( nearestChain == null ){
                                nearestChain = chain;
                                bestDistance = dist;
                            } else if( dist < bestDistance ){
                                nearestChain = chain;
                                bestDistance = dist;
                            }
                        }

                        if( nearestChain != null ){

                            if( bestDistance > 30 ){
                                // Break this up
                                allCurrents.add(currentSegs);
                                currentSegs = new ArrayList<>();
                            }
                            nearestIndex = bOutside.indexOf(nearestChain);
                            nearestChain = bOutside.remove(nearestIndex);
                        } else {
                            // No nearest to retrieve so drop the first chain
                            bOutside.remove(0);
                        }

                    } else {
                        nearestChain = bOutside.remove(0);
                    }

                    if( nearestChain != null ){
                        // Add segments to current
                        for (PathSegment segment : nearestChain.segs) {
                            currentSegs.add(segment);
                        }
                        // Set the last end point
                        aLast = nearestChain.getEnd();
                        // Stay on the b list after its end chain
                        if( bFlip && nearestChain == firstB ){
                            // continue skips itr++, so the next pass again takes from bOutside.
                            continue;
                        } else if( !bFlip && nearestChain == lastB ){
                            continue;
                        }
                    }
                }
            }

            itr++;
        }
        // The final slice is always added, so allCurrents has at least one entry for remove(0).
        allCurrents.add( currentSegs );

        // Append slices together
        currentSegs = allCurrents.remove(0);
        // The first slice forms the base path. Later slices and the uncut chains are added as
        // separate closed figures.
        PathTracer result = createPathFromSegments(currentSegs);
        result.close();

        for( int i = 0; i < allCurrents.size(); i++ ){
            // Add segments to current
            currentSegs = allCurrents.get(i);
            PathSegmentChain segChain = new PathSegmentChain();
            for (PathSegment segment : currentSegs) {
                segChain.add(segment);
            }
            PathTracer slice = createPathFromSegments(segChain.segs);
            slice.close();
            result.addPath(slice);
        }
        // Add the uncut chains
        for( PathSegmentChain chain: bInside ){
            PathTracer part = createPathFromSegments(chain.segs);
            part.close();
            result.addPath(part);
        }
        // Add the uncut chains
        for( PathSegmentChain chain: aInside ){
            PathTracer part = createPathFromSegments(chain.segs);
            part.close();
            result.addPath(part);
        }


        // Draw result
        canvas.drawPath(result, p);

        // Draw intersections
        for( Intersection in: intersections ){
            canvas.drawCircle( in.point.x, in.point.y, 5, pC);
        }

        return result;
    }


}
