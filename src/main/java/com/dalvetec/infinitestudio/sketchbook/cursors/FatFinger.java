/*
 * Shifts each touch by a fixed offset so the drawing point sits away from the fingertip, then
 * passes it on to LazyFinger. onDown fixes the offset angle for the stroke and onMove reuses it,
 * so onDown must come first. The float overloads feed LazyFinger. The Point overloads only rewrite
 * the caller's point in place. prevX and prevY hold the last effective position, which drawCursor
 * marks.
 */
package com.dalvetec.infinitestudio.sketchbook.cursors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class FatFinger {
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * fatMag is the offset length. angleOffset is in degrees and is added to ang, which is used as
     * radians.
     */
    public static int fatMag, angleOffset = 0;
    public static float ang = 0;

    public static boolean active = false;
    public static boolean prevActive = false;
    public static int prevFatMag;
    public static int prevAngleOffset;
    private static float angle;

    /**
     * In MULTI mode with the offset active, the float handlers compute the offset but forward no
     * down, move or up events to LazyFinger.
     */
    public static final int SINGLE = 0, MULTI = 1;
    public static int mode, prevMode;
    private static float prevX, prevY;
    public static float px, py;

    public static boolean draw = false;

    private static Line line = new Line(0,0,0,0);

    public static void init(){
        paint.setColor(Color.RED);
        paint.setDither(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(2);
        paint.setShadowLayer(1,1,1,Color.DKGRAY);
    }

    public static void onDown(float x, float y){
        px = x;
        py = y;
        if(active){
            line.init(x, y, Camera.screen_w / 2, Camera.screen_h / 2);
            // Computed only on down, so changes to ang or angleOffset during a stroke are ignored
            // until the next touch.
            angle = (float) (ang + Math.toRadians(angleOffset));
            // The offset is divided by zoom. For example, fatMag 100, zoom 2 and angle 0 give
            // prevX = x + 50.
            prevX = x + (float) ((fatMag * (1f / Camera.getZoom())) * Math.cos(angle));
            prevY = y + (float) ((fatMag * (1f / Camera.getZoom())) * Math.sin(angle));
            if(mode==SINGLE){
                LazyFinger.onDown(prevX, prevY);
            }
        }
        else {
            LazyFinger.onDown(x, y);
            prevX = x;
            prevY = y;
        }
        draw = true;
    }

    public static void onMove(float x, float y){
        draw = true;
        px = x;
        py = y;
        if(active){
            prevX = x + (float) ((fatMag * (1f / Camera.getZoom())) * Math.cos(angle));
            prevY = y + (float) ((fatMag * (1f / Camera.getZoom())) * Math.sin(angle));
            if(mode==SINGLE && active){
                LazyFinger.onMove(prevX, prevY);
            }
        }
        else {
            LazyFinger.onMove(x, y);
            prevX = x;
            prevY = y;
        }
    }

    public static void onUp(Canvas canvas){
        draw = false;
        if(mode==SINGLE || !active){
            LazyFinger.onUp(canvas);
        }
    }

    public static void onDown(Point point){
        px = point.x;
        py = point.y;
        if(active){
            line.init(point.x, point.y, Camera.screen_w / 2, Camera.screen_h / 2);
            angle = (float) (ang + Math.toRadians(angleOffset));
            // Here the offset is not divided by zoom, so fatMag 100 at angle 0 moves x by exactly
            // 100.
            prevX = point.x + (float) (fatMag * Math.cos(angle));
            prevY = point.y + (float) (fatMag * Math.sin(angle));
            if(mode==SINGLE){
                // Only SINGLE mode rewrites the caller's point. Otherwise the point keeps the raw
                // touch and only the cursor shows the offset.
                point.x = prevX;
                point.y = prevY;
            }
        }
        else {
            prevX = point.x;
            prevY = point.y;
        }
        draw = true;
    }

    public static void onMove(Point point){
        draw = true;
        px = point.x;
        py = point.y;
        if(active){
            prevX = point.x + (float) (fatMag * Math.cos(angle));
            prevY = point.y + (float) (fatMag * Math.sin(angle));
            if(mode==SINGLE && active){
                point.x = prevX;
                point.y = prevY;
            }
        }
        else {
            prevX = point.x;
            prevY = point.y;
        }
    }

    public static void onUp(Point point){
        draw = false;
    }

    public static void draw(Canvas canvas){
        LazyFinger.draw(canvas);
    }

    public static void drawCursor(Canvas canvas){
        if(draw) {
            if(active){
                // A 10-pixel cross marks the offset point, and LazyFinger then draws its own
                // cursor there.
                canvas.drawLine(prevX - 5, prevY, prevX + 5, prevY, paint);
                canvas.drawLine(prevX, prevY - 5, prevX, prevY + 5, paint);
            }
            LazyFinger.drawCursor(canvas, prevX, prevY);
        }
    }

}
