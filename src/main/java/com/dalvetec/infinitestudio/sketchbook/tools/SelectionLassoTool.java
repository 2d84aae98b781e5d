/*
 * Draws a freehand lasso as a dashed outline and lets the user pan the view while drawing. The
 * first touch starts the lasso. A later touch near its last point continues the stroke from that
 * point, and a touch elsewhere is passed to Hand for panning. Points arrive in the space that
 * Camera.getMatrix maps to the screen and are stored that way. draw maps them to the screen on
 * each call. A stroke that ends near the lasso's first point clears it.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

public class SelectionLassoTool {

	/**
	 * Kept in step with path. Each point appended here is also added to path as a line, and both
	 * are cleared together.
	 */
	private static List<Point> points = new ArrayList<>();
    private static PathTracer path = new PathTracer();

    private static float dx;
    private static float dy;
    private static boolean moving = false;
    private static boolean down = false;

    /**
     * init sets this paint to a 1px dashed stroke (5 on, 5 off) with a light shadow.
     */
    private static PaintTracer cursor = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

    public static void init(){
        cursor.setStyle(Paint.Style.STROKE);
        cursor.setColor(0xff444444);
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(1);
        cursor.setShadowLayer(1,1,1,0xffcccccc);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        cursor.setPathEffect(dashPathEffect);

    }

    public static void onDown(float x, float y){

        down = true;
        moving = false;

        if(points.isEmpty()){
            dx = 0;
            dy = 0;
            points.add(new Point(x,y));
            path.moveTo(x,y);
        }
        else{
            Point start = points.get(points.size()-1);
            float dist = UsefulMethods.dist(x,y,start.x,start.y);
            // The touch radius is given in screen pixels, so dividing it by zoom converts it into
            // point space. draw also uses this radius around the end points on screen.
            if(dist < GuideLines.TOUCH_SIZE/ Camera.getZoom()){
                // This offset makes the stroke continue from the last point instead of from the
                // finger. Example: last point (100,100) and touch (104,97) give an offset of
                // (-4,3), so a move to (110,97) adds (106,100).
                dx = start.x - x;
                dy = start.y - y;
            }
            else {
                // A touch away from the last point pans the view. Hand receives screen
                // coordinates, so the point is mapped first.
                moving = true;
                Point p = new Point(x,y);
                p.transform(Camera.getMatrix());
                Hand.onDown(p.x,p.y);
            }
        }

    }

    public static void onMove(float x, float y){

        if(moving){
            Point p = new Point(x,y);
            p.transform(Camera.getMatrix());
            Hand.onMove(p.x,p.y);
        }
        else{
            // The first point added in onDown is followed by offset points. When a new lasso
            // starts, dx and dy are reset to 0.
            points.add(new Point(x+dx,y+dy));
            path.lineTo(x+dx,y+dy);
        }

    }

    public static void onUp(){

        down = false;

        if(moving){
            Hand.onUp();
        }
        else{
            if(!points.isEmpty()){
                Point p1 = points.get(0);
                Point p2 = points.get(points.size()-1);
                float dist = UsefulMethods.dist(p1.x,p1.y,p2.x,p2.y);
                // A stroke that ends within the touch radius of its first point clears the lasso.
                // A tap on an empty lasso adds only one point, which is also the last point at
                // distance 0, so it leaves nothing.
                if(dist < GuideLines.TOUCH_SIZE/Camera.getZoom()){
                    points.clear();
                    path.rewind();
                }
            }
        }

    }

    public static void draw(Canvas canvas){

        PathTracer workingPath = new PathTracer();
        workingPath.set(path);
        workingPath.transform(Camera.getMatrix());
        canvas.drawPath(workingPath,cursor);

        if(!points.isEmpty()){

            Point beginPoint = points.get(0);
            Point lastPoint = points.get(points.size()-1);

            Point p1 = new Point(beginPoint.x,beginPoint.y);
            Point p2 = new Point(lastPoint.x,lastPoint.y);

            p1.transform(Camera.getMatrix());
            p2.transform(Camera.getMatrix());

            canvas.drawCircle(p1.x,p1.y,5, GuideLines.paint);
            canvas.drawCircle(p1.x,p1.y, GuideLines.TOUCH_SIZE, GuideLines.paint);

            // The grab ring around the last point is shown only when no finger is down, marking
            // where a touch will continue the stroke.
            if(!down){
                canvas.drawCircle(p2.x,p2.y,GuideLines.TOUCH_SIZE, GuideLines.paint);
            }

            canvas.drawCircle(p2.x,p2.y,5, GuideLines.paint);

        }

    }

    /**
     * Clears both the points and the path, so the next touch starts a new lasso.
     */
    public static void destroy(){
        points.clear();
        path.rewind();
    }

}
