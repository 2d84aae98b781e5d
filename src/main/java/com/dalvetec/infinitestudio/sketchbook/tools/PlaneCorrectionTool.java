/*
 * Lets the user place handles on screen and previews the current layer warped so those handles
 * land on target positions. In LINE mode two taps mark the ends of a segment, and the preview
 * turns the layer until that segment is level. In PLANE mode four taps mark a quadrilateral, which
 * is mapped with a four-point perspective fit. onDown places handles in order and later picks the
 * nearest one, onMove drags it, and draw rebuilds the preview from the shared static state on
 * every call. init must run first, because draw needs the two matrices it stores.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

public class PlaneCorrectionTool {

	/**
	 * Shared outline paint for handles, guide lines and the layer border; init makes it a 2px
	 * black stroke with alpha 200.
	 */
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;

    private static Point firstPoint;
    private static Point secondPoint;
    private static Point thirdPoint;
    private static Point fourthPoint;
    private static float downX;
    private static float downY;
    /**
     * When true, draw shows the warped layer; when false, it shows the plain layer with guide
     * lines between the handles.
     */
    private static boolean show;
    /**
     * The handle that onMove drags. It refers to one of the handle fields, so moving it moves that
     * handle; only onDown sets it.
     */
    private static Point activePoint;
    /**
     * matrix maps layer-bitmap coordinates to the screen, since it places both the layer and its
     * outline; reverseMatrix carries the screen-space handles into bitmap space.
     */
    private static Matrix reverseMatrix;
    private static Matrix matrix;

    /**
     * Turns on bitmap filtering so the resampled layer is smoothed when it is warped.
     */
    private static Paint filter = new Paint();

	/**
	 * The matrices are stored by reference, so later changes to those Matrix objects show up in
	 * draw.
	 */
	public static void init(RectF s, Matrix matrix, Matrix reverseMatrix){
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xff000000);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);

		set = true;

        filter.setFilterBitmap(true);

        PlaneCorrectionTool.matrix = matrix;
        PlaneCorrectionTool.reverseMatrix = reverseMatrix;
	}

	public static void draw(Canvas canvas){

        // A warp needs both handles; with fewer placed, or with show off, the layer is drawn
        // unchanged.
        if(mode == LINE){

            if(firstPoint != null && secondPoint != null && show){

                // Copies are made so the handle fields stay in screen space; transform changes the
                // point it is called on.
                Point p1 = new Point(firstPoint.x,firstPoint.y);
                Point p2 = new Point(secondPoint.x,secondPoint.y);
                p1.transform(reverseMatrix);
                p2.transform(reverseMatrix);

                Matrix newMatrix = new Matrix();
                // Two point pairs give a rotate, scale and translate mapping. Both ends go to a
                // level segment with the same center and length, so the layer turns about the
                // segment's center.
                newMatrix.setPolyToPoly(new float[]{p1.x,p1.y,p2.x,p2.y}, 0, getAdjustedLine(), 0, 2);

                // A new full-size bitmap is allocated on each draw. The warp is rendered into it
                // in bitmap space, and it is then placed on screen with matrix like the unwarped
                // layer.
                Bitmap workingBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(),BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                Canvas workingCanvas = new Canvas(workingBitmap);

                workingCanvas.save();
                workingCanvas.setMatrix(newMatrix);
                workingCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,filter);
                workingCanvas.restore();

                canvas.drawBitmap(workingBitmap,matrix,filter);

            }
            else{
                canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),matrix,filter);
            }

            // Before the preview is shown, a guide line joins the two handles; every placed handle
            // gets a 10px circle.
            if(firstPoint != null && secondPoint != null && !show){
                canvas.drawLine(firstPoint.x,firstPoint.y,secondPoint.x,secondPoint.y,stroke);
            }
            if(firstPoint != null){
                canvas.drawCircle(firstPoint.x,firstPoint.y,10,stroke);
            }
            if(secondPoint != null){
                canvas.drawCircle(secondPoint.x,secondPoint.y,10,stroke);
            }

        }
        else{

            if(firstPoint != null && secondPoint != null && thirdPoint != null && fourthPoint != null && show){

                Matrix newMatrix = new Matrix();
                // As in LINE mode, the handles and their targets are converted through
                // reverseMatrix into bitmap space first.
                float[] src = new float[]{firstPoint.x,firstPoint.y,secondPoint.x,secondPoint.y,thirdPoint.x,thirdPoint.y, fourthPoint.x,fourthPoint.y};
                // getAdjustedPlane returns screen coordinates, unlike getAdjustedLine, so the
                // targets are mapped here together with the handles.
                float[] dst = getAdjustedPlane();
                reverseMatrix.mapPoints(src);
                reverseMatrix.mapPoints(dst);
                // Four point pairs give a full perspective mapping from the handle quadrilateral
                // to the target one.
                newMatrix.setPolyToPoly(src, 0, dst, 0, 4);

                Bitmap workingBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(),BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
                Canvas workingCanvas = new Canvas(workingBitmap);

                workingCanvas.save();
                workingCanvas.setMatrix(newMatrix);
                workingCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),0,0,filter);
                workingCanvas.restore();

                canvas.drawBitmap(workingBitmap,matrix,filter);

            }
            else{
                canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(),matrix,filter);
            }

            if(firstPoint != null){
                canvas.drawCircle(firstPoint.x,firstPoint.y,10,stroke);
            }
            if(secondPoint != null){
                canvas.drawCircle(secondPoint.x,secondPoint.y,10,stroke);
            }
            if(thirdPoint != null){
                canvas.drawCircle(thirdPoint.x,thirdPoint.y,10,stroke);
            }
            if(fourthPoint != null){
                canvas.drawCircle(fourthPoint.x,fourthPoint.y,10,stroke);
            }

            // Sides are drawn in placement order, so the outline follows the order in which the
            // handles were tapped.
            if(!show){
                if(firstPoint != null && secondPoint != null){
                    canvas.drawLine(firstPoint.x,firstPoint.y,secondPoint.x,secondPoint.y,stroke);
                }
                if(secondPoint != null && thirdPoint != null){
                    canvas.drawLine(secondPoint.x,secondPoint.y,thirdPoint.x,thirdPoint.y,stroke);
                }
                if(thirdPoint != null && fourthPoint != null){
                    canvas.drawLine(thirdPoint.x,thirdPoint.y,fourthPoint.x,fourthPoint.y,stroke);
                }
                if(fourthPoint != null && firstPoint != null){
                    canvas.drawLine(firstPoint.x,firstPoint.y,fourthPoint.x,fourthPoint.y,stroke);
                }
            }

        }

        // In both modes the layer bounds are outlined by mapping the bitmap rectangle through
        // matrix.
        Path path = new Path();
        path.moveTo(0,0);
        path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(),0);
        path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(),BitmapManager.getCurrentLayerBitmap().getHeight());
        path.lineTo(0,BitmapManager.getCurrentLayerBitmap().getHeight());
        path.close();
        path.transform(matrix);
        canvas.drawPath(path,stroke);

	}

    public static void apply(Matrix newMatrix){

    }

    /**
     * The first handle is kept as is, and the other three get fixed pixel offsets in screen space.
     * The caller maps the result into bitmap space.
     */
    private static float[] getAdjustedPlane(){
        return new float[]{firstPoint.x,firstPoint.y,secondPoint.x,secondPoint.y+10,thirdPoint.x+10,thirdPoint.y-5, fourthPoint.x,fourthPoint.y-5};
    }

    // Horizontal segment with the line's center and length, ordered to match the endpoints
    private static float[] getAdjustedLine(){

        // With angle 0 the target runs from (cx - r, cy) to (cx + r, cy). Example: handles (0,0)
        // and (6,8) give a length of 10, r = 5 and center (3,4), so left is (-2,4) and right is
        // (8,4).
        Line line = new Line(firstPoint,secondPoint);
        float radius = line.getLength()/2;
        Point centerP = line.getCenter();

        float left = (float)(centerP.x - radius * Math.cos(0));
        float top = (float)(centerP.y - radius * Math.sin(0));
        float right = (float)(centerP.x + radius * Math.cos(0));
        float bottom = (float)(centerP.y + radius * Math.sin(0));

        // Each handle is matched to the target end nearer to it, which keeps the turn within a
        // quarter turn instead of flipping the layer. In the example d1 = √20 ≈ 4.5 and d2 = √80 ≈
        // 8.9, so the first handle goes to the left end. On a tie the first handle goes to the
        // right end.
        float d1 = UsefulMethods.dist(firstPoint.x,firstPoint.y,left,top);
        float d2 = UsefulMethods.dist(secondPoint.x,secondPoint.y,left,top);

        Point p1 = new Point(left,top);
        Point p2 = new Point(right,bottom);
        // These ends are returned already in bitmap space, matching the reverseMatrix-mapped
        // handles in draw.
        p1.transform(reverseMatrix);
        p2.transform(reverseMatrix);

        if(d1 < d2){
            return new float[]{p1.x,p1.y,p2.x,p2.y};
        }
        else{
            return new float[]{p2.x,p2.y,p1.x,p1.y};
        }

    }

    /**
     * Taps fill the empty handle slots in order. Once every slot for the mode is filled, a tap
     * selects the nearest handle to drag.
     */
    public static void onDown(float x, float y) {
        if(mode == LINE){
            if(firstPoint == null){
                firstPoint = new Point(x,y);
                activePoint = firstPoint;
            }
            else if(secondPoint == null){
                secondPoint = new Point(x,y);
                activePoint = secondPoint;
            }
            else{
                activePoint = getClosestPoint(x,y);
            }
        }
        else{
            if(firstPoint == null){
                firstPoint = new Point(x,y);
                activePoint = firstPoint;
            }
            else if(secondPoint == null){
                secondPoint = new Point(x,y);
                activePoint = secondPoint;
            }
            else if(thirdPoint == null){
                thirdPoint = new Point(x,y);
                activePoint = thirdPoint;
            }
            else if(fourthPoint == null){
                fourthPoint = new Point(x,y);
                activePoint = fourthPoint;
            }
            else{
                // In PLANE mode the chosen handle also jumps to the touch point. LINE mode leaves
                // it in place until the drag moves it.
                activePoint = getClosestPoint(x,y);
                activePoint.x = x;
                activePoint.y = y;
            }
        }
        // Kept so that onMove can apply only the movement since the previous event.
        downX = x;
        downY = y;
    }

    /**
     * Searches the placed handles in order. The strict comparison keeps the earlier handle on a
     * tie, and null is returned when no handle is placed.
     */
    private static Point getClosestPoint(float x, float y){
        List<Point> points = new ArrayList<Point>();
        if(firstPoint != null){
            points.add(firstPoint);
        }
        if(secondPoint != null){
            points.add(secondPoint);
        }
        if(thirdPoint != null){
            points.add(thirdPoint);
        }
        if(fourthPoint != null){
            points.add(fourthPoint);
        }

        Point closest = null;
        float dist = 0;
        for(Point p : points){
            float d = UsefulMethods.dist(x,y,p.x,p.y);
            if(closest == null || d < dist){
                closest = p;
                dist = d;
            }
        }
        return closest;
    }

    /**
     * The handle moves by the finger's movement since the last event rather than jumping to the
     * finger, so a grab made off-center keeps its offset. This needs a prior onDown to set
     * activePoint.
     */
    public static void onMove(float x, float y) {
        activePoint.x += (x-downX);
        activePoint.y += (y-downY);

        downX = x;
        downY = y;
    }

    public static void onUp() {}

    /**
     * Its default value 0 equals LINE, so two-handle behaviour applies unless mode is changed.
     */
    private static int mode;
	public static final int LINE = 0;
    public static final int PLANE = 1;

}
