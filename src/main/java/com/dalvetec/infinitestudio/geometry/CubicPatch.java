/*
 * Holds the caller's array of control points and hands back that same array, so everyone using
 * getPoints shares one set of points.
 */
package com.dalvetec.infinitestudio.geometry;

/**
 * A bicubic Bézier patch: sixteen control points in a 4 x 4 grid, stored row by row, so points[0]
 * to points[3] are the top edge and points[12] to points[15] the bottom edge.
 */
public class CubicPatch {

    public Point[] points;

    /**
     * Keeps the given array, not a copy, so moving a returned point moves the patch.
     */
    public CubicPatch(Point[] points) {
        // The length is not checked; an array of any size is kept as given.
        this.points = points;
    }

    /**
     * Brings any derived control points up to date after points moved, before the patch is used.
     * Every control point of the plain patch is free, so there is nothing to derive here.
     */
    public void prepare() {
    }

    /**
     * The points the user may move: all sixteen for the plain patch.
     */
    public Point[] getPoints() {
        return points;
    }
}
