/*
 * Previews and applies a uniform scale of the current layer about a pivot that the user can drag.
 * A touch near the pivot moves the pivot; a touch elsewhere scales the layer as the finger moves
 * toward or away from the pivot. draw renders the scaled preview on every call from the shared
 * static pivot and factor, and apply bakes the same scale into a new layer bitmap. init must run
 * first to store the matrices and reset the pivot and factor.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class ScaleTool {

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;

    /**
     * matrix places the layer bitmap on screen; reverseMatrix carries the screen-space pivot into
     * bitmap space for the scale.
     */
    private static Matrix matrix;
    private static Matrix reverseMatrix;
    private static Paint filter = new Paint();

    private static float px;
    private static float py;
    private static float scale = 1;
    private static float downX;
    private static float downY;
    private static float downDist;

	public static void init(Matrix matrix, Matrix reverseMatrix){
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xff000000);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);

		set = true;

        filter.setFilterBitmap(true);

        ScaleTool.matrix = matrix;
        ScaleTool.reverseMatrix = reverseMatrix;

        // The pivot starts at the view center and the scale value starts at 1 on each init.
        px = Camera.w/2;
        py = Camera.h/2;
        scale = 1;
	}

	public static void draw(Canvas canvas){

        // A full-size bitmap is allocated on each draw, so content scaled past the layer edges is
        // cut off, just as it is in apply.
        Bitmap workingBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(),BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(workingBitmap);

        Point p = new Point(px,py);
        p.transform(reverseMatrix);

        workingCanvas.save();
        workingCanvas.scale(scale,scale,p.x,p.y);
        workingCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,filter);
        workingCanvas.restore();

        canvas.drawBitmap(workingBitmap,matrix,filter);

        canvas.drawCircle(px,py,10,stroke);

        Path path = new Path();
        path.moveTo(0,0);
        path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(),0);
        path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(),BitmapManager.getCurrentLayerBitmap().getHeight());
        path.lineTo(0,BitmapManager.getCurrentLayerBitmap().getHeight());
        path.close();
        path.transform(matrix);
        canvas.drawPath(path,stroke);

	}

    public static void onDown(float x, float y) {
        float dist = UsefulMethods.dist(x,y,px,py);
        // Touches within 20px of the pivot grab it. Other touches record their distance from the
        // pivot as the reference for scaling.
        if(dist < 20) {
            mode = PIVOT;
            downX = x;
            downY = y;
        }
        else{
            mode = SCALE;
            downDist = dist;
        }
    }

    public static void onMove(float x, float y) {
        if(mode == PIVOT){
            px += (x - downX);
            py += (y - downY);
            downX = x;
            downY = y;
        }
        else{
            float dist = UsefulMethods.dist(x,y,px,py);
            // The step equals (dist - downDist) * scale / 100, so each event multiplies scale by 1
            // + (dist - downDist)/100. Example: at scale 1, moving from 100px to 150px from the
            // pivot gives 1.5; at scale 2 the same move gives 3. If scale reaches 0, 2/scale is
            // infinite and every later step is 0.
            scale += (dist-downDist)/((2/scale) * 50);
            downDist = dist;
        }
    }

    public static void onUp() {}

    public static void apply(Matrix newMatrix){

        Bitmap workingBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(workingBitmap);

        Point p = new Point(px,py);
        // The pivot goes through the caller's newMatrix rather than reverseMatrix, so the result
        // matches the preview only when newMatrix maps screen points into bitmap space the same
        // way.
        p.transform(newMatrix);

        workingCanvas.save();
        workingCanvas.scale(scale,scale,p.x,p.y);
        workingCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,filter);
        workingCanvas.restore();

        // The layer is replaced by the scaled copy; the pivot and factor keep their values.
        BitmapManager.setCurrentLayerBitmap(workingBitmap);

    }

    /**
     * Its default value 0 equals PIVOT.
     */
    private static int mode;
	public static final int PIVOT = 0;
    public static final int SCALE = 1;


}
