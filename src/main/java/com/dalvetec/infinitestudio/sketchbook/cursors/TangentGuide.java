/*
 * Draws a long guide line through the current point along the direction of the latest movement,
 * and passes each event on to GuideLines. onDown sets the half-length r and the start point that
 * onMove measures direction from.
 */
package com.dalvetec.infinitestudio.sketchbook.cursors;

import android.graphics.Canvas;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;

public class TangentGuide {
    private static float r;
    private static float prevX, prevY;
    private static Line line = new Line(0,0,0,0);

    public static boolean crosshairs = false;
    public static boolean draw = false;
    public static boolean active = false;
    public static boolean prevActive = false;

    public static void onDown(float x, float y){
        // r is the half-length, so the guide line is twice the larger screen side long.
        r = Math.max(Camera.screen_w, Camera.screen_h);
        prevX = x;
        prevY = y;
        GuideLines.onDown(prevX, prevY);
    }

    public static void onMove(float x, float y){
        if(active) {
            // Read before line is reset, so a zero-length step keeps the previous guide's
            // direction and leaves prevX and prevY unchanged.
            float angle = line.getAngle();
            line.init(prevX, prevY, x, y);
            if(line.getLength() > 0) {
                draw = true;
                angle = line.getAngle();
                prevX = x;
                prevY = y;
            }

            line.init(
                (float) (x - r * Math.cos(angle)),
                (float) (y - r * Math.sin(angle)),
                (float) (x + r * Math.cos(angle)),
                (float) (y + r * Math.sin(angle))
            );
            GuideLines.onMove(x, y);
        }
        else {
            GuideLines.onMove(x, y);
            prevX = x;
            prevY = y;
        }
    }

    public static void onUp(Canvas canvas){
        draw = false;
        GuideLines.onUp(canvas);
    }

    public static void draw(Canvas canvas){
    }

    public static void drawCursor(Canvas canvas, float x, float y){
        if(crosshairs) {
            // Crosshairs span the full screen through (x, y), whether or not the guide is active.
            canvas.drawLine(x, 0, x, Camera.screen_h, GuideLines.paint);
            canvas.drawLine(0, y, Camera.screen_w, y, GuideLines.paint);
        }
        if(draw) {
            if(active) {
                canvas.drawLine(line.x1, line.y1, line.x2, line.y2, GuideLines.paint);
            }
        }
    }

}
