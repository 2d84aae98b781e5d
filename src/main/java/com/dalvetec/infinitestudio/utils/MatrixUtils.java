/*
 * Checks whether a matrix keeps right angles. It maps the four corners of a 2000-unit square
 * centred on the origin through the matrix, joins them into four edges in order, and requires
 * every pair of adjacent edges to differ by 90 degrees.
 */
package com.dalvetec.infinitestudio.utils;

import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;

public class MatrixUtils {

    public static boolean isAffine(Matrix matrix){
        Point p1 = new Point(-1000, -1000);
        Point p2 = new Point(1000, -1000);
        Point p3 = new Point(1000, 1000);
        Point p4 = new Point(-1000, 1000);
        p1.transform(matrix);
        p2.transform(matrix);
        p3.transform(matrix);
        p4.transform(matrix);
        Line l1 = new Line(p1, p2);
        Line l2 = new Line(p2, p3);
        Line l3 = new Line(p3, p4);
        Line l4 = new Line(p4, p1);
        float angle1 = (float) Math.toDegrees(l1.getAngle());
        float angle2 = (float) Math.toDegrees(l2.getAngle());
        float angle3 = (float) Math.toDegrees(l3.getAngle());
        float angle4 = (float) Math.toDegrees(l4.getAngle());
        // Rounding to whole degrees tolerates float error: a difference of 89.6 rounds to 90 and
        // passes, while 89.4 rounds to 89 and fails.
        int a1 = Math.round(Math.abs(Line.getDifferenceAngle(angle1, angle2)));
        int a2 = Math.round(Math.abs(Line.getDifferenceAngle(angle2, angle3)));
        int a3 = Math.round(Math.abs(Line.getDifferenceAngle(angle3, angle4)));
        int a4 = Math.round(Math.abs(Line.getDifferenceAngle(angle4, angle1)));
        // The first corner that is not 90 degrees ends the check with false.
        if(a1 != 90)return false;
        if(a2 != 90)return false;
        if(a3 != 90)return false;
        return a4 == 90;
    }

}
