/*
 * Renders and edits a radial symmetry whose state is all static, so init must run before draw or
 * the touch handlers. draw copies the source bitmap into each of planes wedges around the center,
 * rotating each copy into place. It then overlays a translucent mask, guide lines and a center
 * widget, rotated by angle. onDown decides whether a touch grabs the center or the axis, and
 * onMove then translates the center or sets angle from the touch direction.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class SymmetryTool {

    public final static int NONE = 0;
    public final static int MOVE = 1;
    public final static int ROTATE = 2;
    public final static int MASK = 3;
    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint normal = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint srcIn = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Matrix matrix;
    private static boolean reflect;
    private static RectF bounds;
    private static float planes;
    private static float angle;
    private static float downAngle;
    /**
     * Half the mask opening as a fraction of π; init sets 1/planes, putting the mask lines half a
     * wedge either side of the axis, ±30° for 6 planes.
     */
    private static float mask;
    private static Matrix reverseMatrix;
    private static float centerX;
    private static float centerY;
    private static int editCase;
    private static float downX;
    private static float downY;
    private static float downPx;
    private static float downPy;

    /**
     * The center starts mid-view with six planes and a 0.2 radian axis; bounds and both matrices
     * are kept by reference for draw.
     */
    public static void init(RectF bounds, Matrix matrix, Matrix reverse){
        centerX = Camera.w / 2;
        centerY = Camera.h / 2;
        planes = 6;
        angle = 0.2f;
        mask = 1f / planes;
        reflect = true;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(2f);
        stroke.setAlpha(200);
        normal.setStyle(Paint.Style.STROKE);
        normal.setColor(0xff888888);
        normal.setStrokeWidth(2f);
        normal.setAlpha(200);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(100);
        srcIn.setStyle(Paint.Style.FILL);
        srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        SymmetryTool.bounds = bounds;
        SymmetryTool.matrix = matrix;
        SymmetryTool.reverseMatrix = reverse;
    }
    
    public static void draw(Canvas canvas, Bitmap bitmap){
        // Scratch bitmap of the bounds size, allocated on every draw and recycled at the end.
        Bitmap bitmap1 = Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        Path path = new Path();

        // Each wedge spans 2π/planes, e.g. π/3 for 6, and is centered on angle, so drawing starts
        // half a wedge before it.
        float element = (float)(Math.PI * 2 / planes);
        float start = angle - element / 2;
        float length = Math.max(bounds.width(), bounds.height()) * 2;
        
        for(int a = 0; a < planes; a++){
            float x1 = centerX;
            float y1 = centerY;
            Point projectPoint1 = new Point(x1, y1);
            // The center is in touch space; reverseMatrix maps it into bitmap coordinates, where
            // the clip path is built.
            projectPoint1.transform(reverseMatrix);
            x1 = projectPoint1.x;
            y1 = projectPoint1.y;
            float m1 = element * a;
            float m2 = element * (a + 1) + start;
            path.rewind();
            path.moveTo(x1, y1);
            // Triangle from the center along both wedge edges out to twice the larger bounds side,
            // covering the wedge across the whole bitmap.
            path.lineTo((float)(x1 + Math.cos(m1 + start) * length), (float)(y1 + Math.sin(m1 + start) * length));
            path.lineTo((float)(x1 + Math.cos(m2) * length), (float)(y1 + Math.sin(m2) * length));
            path.close();
            // Clearing per plane keeps earlier wedges from being composited again.
            bitmap1.eraseColor(Color.TRANSPARENT);
            Matrix matrix = new Matrix();
            // Rotating the source by m1 about the center before clipping makes every wedge show
            // the same source slice turned into its place.
            matrix.postRotate((float) Math.toDegrees(m1), x1, y1);
            canvas1.save();
            canvas1.clipPath(path);
            canvas1.drawBitmap(bitmap, matrix, null);
            canvas1.restore();

            canvas.drawBitmap(bitmap1, SymmetryTool.matrix, null);
        }

        bitmap1.recycle();
        Line line3 = new Line(centerX, centerY, (float)(centerX + Camera.w * 2 * Math.cos(0)), (float)(centerY + Camera.w * 2 * Math.sin(0)));
        Line line1 = new Line(centerX, centerY, (float)(centerX + Camera.w * 4 * Math.cos(Math.PI * mask)), (float)(centerY + Camera.w * 4 * Math.sin(Math.PI * mask)));
        Line line2 = new Line(centerX, centerY, (float)(centerX + Camera.w * 4 * Math.cos(Math.PI * -mask)), (float)(centerY + Camera.w * 4 * Math.sin(Math.PI * -mask)));

        canvas.save();
        // The overlay is drawn in a frame rotated by angle about the center, so angle 0 below
        // means the axis; restore undoes it.
        canvas.rotate((float)Math.toDegrees(angle),centerX,centerY);
        path.rewind();
        // Mask: a rectangle reaching one view beyond each edge plus a polygon from the center
        // through the ends of the ±π·mask lines and far corners; above 0.5 the half-opening
        // exceeds 90°, so the left corners are added too.
        path.addRect(new RectF(-Camera.w, -Camera.h, Camera.w * 2, Camera.h * 2), Path.Direction.CW);
        path.moveTo(centerX, centerY);
        if(mask <= 0.5f) {
            path.lineTo(line1.x2, line1.y2);
            path.lineTo(Camera.w * 2, Camera.h * 2);
            path.lineTo(Camera.w * 2, -Camera.h);
            path.lineTo(line2.x2, line2.y2);
        } else {
            path.lineTo(line1.x2, line1.y2);
            path.lineTo(-Camera.w, Camera.h * 2);
            path.lineTo(Camera.w * 2, Camera.h * 2);
            path.lineTo(Camera.w * 2, -Camera.h);
            path.lineTo(-Camera.w, -Camera.h);
            path.lineTo(line2.x2, line2.y2);
        }
        path.lineTo(centerX, centerY);
        canvas.drawPath(path, maskPaint);
        canvas.drawLine(line3.x1,line3.y1,line3.x2,line3.y2,stroke);

        float element1 = (float)(Math.PI * 2 / planes);
        float start1 = -element1 / 2;
        for(int a = 0; a < planes; a++){
            float m1 = element1 * a + start1;
            Line line = new Line(centerX, centerY, (float)(centerX + Camera.w * 2 * Math.cos(m1)), (float)(centerY + Camera.w * 2 * Math.sin(m1)));
            canvas.drawLine(line.x1,line.y1,line.x2,line.y2, stroke);
        }

        canvas.drawCircle(centerX,centerY,100,stroke);

        // Pie outlines of radius 150 spanning 120°–240° and −40°–40° of the rotated frame.
        canvas.drawArc(new RectF(centerX - 150,centerY - 150,centerX + 150,centerY + 150), 120,120,true,stroke);
        canvas.drawArc(new RectF(centerX - 150,centerY - 150,centerX + 150,centerY + 150), -40,80,true,stroke);
        canvas.restore();
    }

    public static void onDown(float x, float y){
        editCase = NONE;

        float dist = UsefulMethods.dist(x, y, centerX, centerY);
        // Within 20 pixels of the center the touch grabs it for MOVE and records the anchor.
        if (dist < 20) {
            editCase = MOVE;
            downX = x;
            downY = y;
        } else {
            Line line3 = new Line(centerX, centerY, (float)(centerX + Camera.w * 2 * Math.cos(angle)), (float)(centerY + Camera.w * 2 * Math.sin(angle)));
            Line line1 = new Line(centerX, centerY, (float)(centerX + Camera.w * 4 * Math.cos(angle + Math.PI * mask)), (float)(centerY + Camera.w * 4 * Math.sin(angle + Math.PI * mask)));
            Line line2 = new Line(centerX, centerY, (float)(centerX + Camera.w * 4 * Math.cos(angle - Math.PI * mask)), (float)(centerY + Camera.w * 4 * Math.sin(angle - Math.PI * mask)));
            Point point = new Point(x,y);
            // ROTATE requires the axis to be nearer than both mask lines and within 20 pixels, so
            // touches near a mask line leave editCase NONE.
            Point p1 = line3.getClosestPoint(point, 5);
            Point p2 = line1.getClosestPoint(point, 5);
            Point p3 = line2.getClosestPoint(point, 5);
            float d1 = UsefulMethods.dist(x, y, p1.x, p1.y);
            float d2 = UsefulMethods.dist(x, y, p2.x, p2.y);
            float d3 = UsefulMethods.dist(x, y, p3.x, p3.y);
            if(d1 < d2 && d1 < d3 && d1 < 20){
                editCase = ROTATE;
            }
        }
    }

    public static void onMove(float x, float y){
        Line line3 = new Line(centerX, centerY, x, y);
        float currentAngle = line3.getAngle();
        switch (editCase){
            case MOVE:
                // Incremental translation; the anchor follows the pointer.
                centerX += x - downX;
                centerY += y - downY;
                downX = x;
                downY = y;
                break;
            case ROTATE:
                // The axis snaps to the center→touch direction instead of turning by a delta.
                angle = currentAngle;
                break;
        }
    }

    public static void onUp(){

    }

}
