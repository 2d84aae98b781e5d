/*
 * Fills a clipped area of the canvas with a repeated patch copied from the current layer bitmap.
 * All state is static and shared. init stores the outer bounds, the tile rectangle, the paint
 * styles and the forward and reverse matrices, and draw reads them, so init must run before draw.
 * On each draw the tile rectangle is mapped back into bitmap coordinates and that area is copied
 * into a fresh bitmap. The bitmap then becomes a repeating shader that fills the outer bounds
 * under the forward matrix.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

public class TileTool {

    /**
     * Outer limit: draw clips to it, and pulls tileRect edges back to it when the stored corners
     * lie outside it.
     */
    static RectF maxRect = new RectF();
    static RectF tileRect = new RectF();
    static Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;
    static Point topLeft = new Point(0, 0);
    static Point bottomRight = new Point(0, 0);
    public static boolean drawLines = false;
    public static final int REPEAT = 0;
    public static final int MIRROR = 1;
    public static final int CLAMP = 2;
    public static int mode = MIRROR;

    private static float downX, downY;
    private static Point startPoint, endPoint;

    private static Matrix reverseMatrix, matrix;

    private static final int CENTER = 0;
    private static final int TOP_LEFT = 1;
    private static final int TOP_RIGHT = 2;
    private static final int BOTTOM_RIGHT = 3;
    private static final int BOTTOM_LEFT = 4;
    private static final int LEFT = 5;
    private static final int TOP = 6;
    private static final int RIGHT = 7;
    private static final int BOTTOM = 8;

    private static int editCase;

    /**
     * Both rectangles start equal to bounds, and the corner points are rebuilt from them. The
     * matrices are kept by reference, so later changes a caller makes to those Matrix objects show
     * up in the next draw.
     */
    public static void init(RectF bounds, Matrix matrix, Matrix reverseMatrix) {
        maxRect.set(bounds);
        tileRect.set(bounds);
        topLeft = new Point(tileRect.left, tileRect.top);
        bottomRight = new Point(tileRect.right, tileRect.bottom);
        tilePaint.setStyle(Style.FILL);
        cursor.setColor(Color.LTGRAY);
        cursor.setStyle(Style.STROKE);
        cursor.setDither(true);
        cursor.setStrokeJoin(Join.ROUND);
        cursor.setStrokeCap(Cap.ROUND);
        cursor.setStrokeWidth(2);
        cursor.setShadowLayer(2, 1, 1, 0xff444444);
        stroke.setStyle(Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(2);
        stroke.setAlpha(200);
        set = true;
        TileTool.matrix = matrix;
        TileTool.reverseMatrix = reverseMatrix;
    }

    public static void draw(Canvas canvas) {
        // Each edge is clamped separately, and only when the stored corner lies outside maxRect; a
        // corner inside leaves that tileRect edge unchanged.
        if(topLeft.x < maxRect.left) {
            tileRect.left = maxRect.left;
        }
        if(bottomRight.x > maxRect.right) {
            tileRect.right = maxRect.right;
        }
        if(topLeft.y < maxRect.top) {
            tileRect.top = maxRect.top;
        }
        if(bottomRight.y > maxRect.bottom) {
            tileRect.bottom = maxRect.bottom;
        }
        canvas.save();
        canvas.clipRect(maxRect);
        Point p0 = new Point(tileRect.left, tileRect.top);
        Point p1 = new Point(tileRect.right, tileRect.top);
        Point p2 = new Point(tileRect.right, tileRect.bottom);
        Point p3 = new Point(tileRect.left, tileRect.bottom);
        p0.transform(reverseMatrix);
        p1.transform(reverseMatrix);
        p2.transform(reverseMatrix);
        p3.transform(reverseMatrix);
        // The copy area spans the mapped top-left and bottom-right corners, and the int casts
        // truncate fractions: (10.7, 20.2) and (110.9, 70.5) give a 100 by 50 area.
        Rect bounds = new Rect((int)p0.x, (int)p0.y, (int)p2.x, (int)p2.y);
        int width = bounds.width();
        int height = bounds.height();
        // Bitmap.createBitmap throws for a zero or negative size, so an empty or inverted area
        // still yields a 1 by 1 bitmap.
        if(width < 1) width = 1;
        if(height < 1) height = 1;
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas sourceCanvas = new Canvas(source);
        // Drawing the layer at the negated corner shifts it so that the pixel at (bounds.left,
        // bounds.top) lands at the source origin; anything beyond the layer stays transparent.
        sourceCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), -bounds.left, -bounds.top, null);
        // The outline is drawn into the source bitmap, so it repeats around every tile rather than
        // once around the whole area.
        if(drawLines) {
            sourceCanvas.drawRect(0, 0, width, height, stroke);
        }
        // getTileMode supplies the mode for both axes, so the patch repeats horizontally and
        // vertically.
        tilePaint.setShader(new BitmapShader(source, getTileMode(), getTileMode()));
        // This save and the save at clipRect are each matched by a restore, so nothing stays on
        // the canvas stack.
        canvas.save();
        // setMatrix replaces the canvas matrix instead of combining with it, so the stored matrix
        // alone places the fill.
        canvas.setMatrix(matrix);
        // The translation is the tile's distance from maxRect's corner, scaled by 1 + scaleBy: a
        // left gap of 200 gives 200 + 17 = 217, and a tile flush with maxRect gives 0.
        float scaleBy = 0.085f;
        Point offset = new Point(
            tileRect.left - maxRect.left + (tileRect.left - maxRect.left) * scaleBy,
            tileRect.top - maxRect.top + (tileRect.top - maxRect.top) * scaleBy
        );
        canvas.translate(offset.x, offset.y);
        // drawPaint covers the whole current clip, so the shader fills all of maxRect, not just
        // tileRect.
        canvas.drawPaint(tilePaint);
        canvas.restore();
        canvas.restore();
    }

    /**
     * Returns REPEAT on every call.
     */
    private static Shader.TileMode getTileMode() {
        return Shader.TileMode.REPEAT;
    }
}
