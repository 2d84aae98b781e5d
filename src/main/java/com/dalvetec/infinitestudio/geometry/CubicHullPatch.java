/*
 * Keeps a 4x4 grid of patch control points in which only the twelve boundary points are free. The
 * four inner points are recomputed from the boundary when the patch is constructed and each time
 * it is prepared, before the parent's prepare runs. getPoints exposes only the boundary points,
 * and getPath draws the four boundary cubics plus the handle lines from each corner.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Path;

/**
 * The points array is indexed as in the grid below and needs at least 16 entries; indices 5, 6, 9
 * and 10 are derived.
 */
public class CubicHullPatch extends CubicPatch {

    /*

     0  1  2  3
     4  :  :  7
     8  :  : 11
     12 13 14 15

     */

    public CubicHullPatch(Point[] points) {
        super(points);
        adjustInnerPoints();
    }

    @Override
    public void prepare() {
        // Inner points are refreshed first, so super.prepare runs only after they match the
        // current boundary.
        adjustInnerPoints();
        super.prepare();
    }

    @Override
    public Point[] getPoints() {
        return new Point[] {points[0], points[1], points[2], points[3],
                points[4], points[7], points[8], points[11],
                points[12], points[13], points[14], points[15]};
    }

    /**
     * Each inner point takes its x from its row's left and right edge points and its y from its
     * column's top and bottom edge points, at .33 and .66. E.g. points[4].x = 0 and points[7].x =
     * 90 give points[5].x = 29.7 and points[6].x = 59.4. The Point objects are changed in place.
     */
    private void adjustInnerPoints() {
        points[5].x = points[4].x + (points[7].x - points[4].x) * .33f;
        points[5].y = points[1].y + (points[13].y - points[1].y) * .33f;
        points[6].x = points[4].x + (points[7].x - points[4].x) * .66f;
        points[6].y = points[2].y + (points[14].y - points[2].y) * .33f;
        points[9].x = points[8].x + (points[11].x - points[8].x) * .33f;
        points[9].y = points[1].y + (points[13].y - points[1].y) * .66f;
        points[10].x = points[8].x + (points[11].x - points[8].x) * .66f;
        points[10].y = points[2].y + (points[14].y - points[2].y) * .66f;
    }

    /**
     * The outline follows the corners in index order 0, 3, 15, 12 and back to 0, using edge
     * controls 1,2 then 7,11 then 14,13 then 8,4. Eight open segments then join each corner to its
     * two adjacent edge controls.
     */
    public Path getPath() {
        Path out = new Path();  // outline
        out.moveTo(points[0].x, points[0].y);
        out.cubicTo(points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y);
        out.cubicTo(points[7].x, points[7].y, points[11].x, points[11].y, points[15].x, points[15].y);
        out.cubicTo(points[14].x, points[14].y, points[13].x, points[13].y, points[12].x, points[12].y);
        out.cubicTo(points[8].x, points[8].y, points[4].x, points[4].y, points[0].x, points[0].y);
        out.close();

        out.moveTo(points[0].x, points[0].y);
        out.lineTo(points[1].x, points[1].y);
        out.moveTo(points[3].x, points[3].y);
        out.lineTo(points[2].x, points[2].y);

        out.moveTo(points[0].x, points[0].y);
        out.lineTo(points[4].x, points[4].y);

        out.moveTo(points[3].x, points[3].y);
        out.lineTo(points[7].x, points[7].y);


        out.moveTo(points[12].x, points[12].y);
        out.lineTo(points[13].x, points[13].y);
        out.moveTo(points[15].x, points[15].y);
        out.lineTo(points[14].x, points[14].y);

        out.moveTo(points[12].x, points[12].y);
        out.lineTo(points[8].x, points[8].y);
        out.moveTo(points[15].x, points[15].y);
        out.lineTo(points[11].x, points[11].y);

        return out;
    }

}
