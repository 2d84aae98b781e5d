/*
 * Previews and applies a rotation of the current layer about a pivot that the user can drag. A
 * touch near the pivot moves the pivot; a touch elsewhere turns the layer by the change in the
 * finger's angle around the pivot. draw renders the preview on every call from the shared static
 * pivot and angle, and apply bakes the same rotation into a new layer bitmap. init must run first
 * to store the matrices and reset the pivot and angle.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class RotateTool {

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;

    /**
     * matrix places the layer bitmap on screen; reverseMatrix carries the screen-space pivot into
     * bitmap space for the rotation.
     */
    private static Matrix matrix;
    private static Matrix reverseMatrix;
    private static Paint filter = new Paint();

    private static float px;
    private static float py;
    private static float rotate = 0;
    private static float downX;
    private static float downY;
    private static float downAngle;

	public static void init(Matrix matrix, Matrix reverseMatrix){
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xff000000);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);

		set = true;

        filter.setFilterBitmap(true);

        RotateTool.matrix = matrix;
        RotateTool.reverseMatrix = reverseMatrix;

        // The pivot starts at the view center and the angle at 0 on each init.
        px = Camera.w/2;
        py = Camera.h/2;
        rotate = 0;
	}

	public static void draw(Canvas canvas){

        // A full-size bitmap is allocated on each draw. Content turned past the layer edges is cut
        // off, just as it is in apply.
        Bitmap workingBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(),BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(workingBitmap);

        Point p = new Point(px,py);
        p.transform(reverseMatrix);

        workingCanvas.save();
        workingCanvas.rotate(rotate,p.x,p.y);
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
        // Touches within 20px of the pivot grab it. Other touches record the finger's current
        // angle as the reference, so the layer does not jump when the touch starts.
        if(dist < 20){
            mode = PIVOT;
            downX = x;
            downY = y;
        }
        else{
            Line line = new Line(px,py,x,y);
            mode = ROTATE;
            downAngle = (float)Math.toDegrees(line.getAngle());
        }
    }

    public static void onMove(float x, float y) {
        if(mode == PIVOT){
            px += (x-downX);
            py += (y-downY);
            downX = x;
            downY = y;
        }
        else{
            Line line = new Line(px,py,x,y);
            float angle = (float)Math.toDegrees(line.getAngle());
            // Only the change in angle is added. Example: with downAngle at 30 and a new angle of
            // 45, rotate grows by 15 degrees and 45 becomes the next reference.
            rotate += (angle-downAngle);
            downAngle = angle;
        }
    }

    public static void onUp() {

    }

    public static void apply(Matrix newMatrix){
        Bitmap workingBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas workingCanvas = new Canvas(workingBitmap);

        Point p = new Point(px,py);
        // The pivot goes through the caller's newMatrix rather than reverseMatrix. The result
        // matches the preview only when newMatrix maps screen points into bitmap space the same
        // way.
        p.transform(newMatrix);

        workingCanvas.save();
        workingCanvas.rotate(rotate,p.x,p.y);
        workingCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,filter);
        workingCanvas.restore();

        // The layer is replaced by the rotated copy; the pivot and angle keep their values.
        BitmapManager.setCurrentLayerBitmap(workingBitmap);
    }

    /**
     * Its default value 0 equals PIVOT, so a move without an earlier onDown drags the pivot.
     */
    private static int mode;
	public static final int PIVOT = 0;
    public static final int ROTATE = 1;


}
