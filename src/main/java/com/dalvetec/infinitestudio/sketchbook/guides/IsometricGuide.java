/*
 * Isometric drawing guide: it can tile a pattern bitmap over the canvas and locks each stroke to
 * one of three directions, vertical or one of two diagonals mirrored about the horizontal. onDown
 * clears the state, onMove chooses the direction once the finger moves clearly away from the down
 * point, and snap projects each stroke point onto the line through the down point in that
 * direction. draw paints the pattern and a three-line cursor hint at the last snapped point.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class IsometricGuide extends Guide {

	/**
	 * Reused anchor for the vertical case; snap recognises that case by identity with this object.
	 */
	private Point vertical = new Point(0,0);
	private Paint paint = new Paint();
	
	public IsometricGuide(){
		// The pattern stays hidden until showGrid is switched on.
		showGrid = false;
		// REPEAT on both axes lets drawPaint cover the whole canvas; the color filter recolours
		// the pattern with the guide gray.
		BitmapShader bs = new BitmapShader(BitmapFactory.decodeResource(Main.res, R.drawable.iso_pattern), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		paint.setShader(bs);
		paint.setColorFilter(new PorterDuffColorFilter(guideStroke.getColor(), PorterDuff.Mode.SRC_IN));
	}

	/**
	 * Every touch starts unconstrained: with snapCase null, snap pins points to the down position
	 * until onMove picks a direction. Returns false, as adjust has just been cleared.
	 */
	public boolean onDown(float x, float y) {
		snapCase = null;
		adjust = null;
		move = false;
		snapping = true;
		downX = x;
		downY = y;
		snapX = x;
		snapY = y;
		
		return adjust != null;
	}
	
	public boolean onMove(float x, float y) {
		// The direction is picked once per touch, and only after the finger is more than half
		// TOUCH_SIZE away in canvas units; e.g. TOUCH_SIZE 40 at zoom 2 needs 10 units.
		if(snapCase == null && UsefulMethods.dist(downX, downY, x, y) > (GuideLines.TOUCH_SIZE/2f)/Camera.getZoom()){
			//snapping
			Point left = new Point(-10000, 0);
			Point right = new Point(10000, 0);
			left.transform(Camera.getReverseMatrix());
			right.transform(Camera.getReverseMatrix());
			// Long lines through the down point at the positive and negative diagonal angle; the
			// finger's distance to each shows how close the drag is to that diagonal.
			Line mousecenterH = new Line((float)(downX - (10000*Math.cos(0.5235988f))), (float)(downY - (10000*Math.sin(0.5235988f))), (float)(downX + (10000*Math.cos(0.5235988f))), (float)(downY + (10000*Math.sin(0.5235988f))));
			Point pH = mousecenterH.getClosestPoint(new Point(x,y), 5f);
			Line mousecenterL = new Line((float)(downX - (10000*Math.cos(-0.5235988f))), (float)(downY - (10000*Math.sin(-0.5235988f))), (float)(downX + (10000*Math.cos(-0.5235988f))), (float)(downY + (10000*Math.sin(-0.5235988f))));
			Point pL = mousecenterL.getClosestPoint(new Point(x,y), 5f);
			float dH = UsefulMethods.dist(x, y, pH.x, pH.y);
			float dL = UsefulMethods.dist(x, y, pL.x, pL.y);
			// The horizontal offset from the down point is the distance to the vertical line
			// through it.
			float vertDist = Math.abs(downX - x);
			// The smallest distance wins; vertical needs a strictly smaller offset than both
			// diagonals, and a tie between the diagonals goes to the positive angle.
			if (vertDist < dL && vertDist < dH)
            {
                snapCase = vertical;
                vertical.x = downX;
                vertical.y = downY;
                snapAngle = 1.5707964f;
            }else if (dL < dH)
            {
                snapCase = new Point(downX, downY);
                snapAngle = -0.5235988f;
            }else{
                snapCase = new Point(downX, downY);
                snapAngle = 0.5235988f;
            }

		}
		// Returns false on every call, so a move is never reported as handled.
		return false;
	}
	
	public boolean onUp() {
		snapping = false;
		if(adjust != null){
			adjust = null;
			return true;
		}else return false;
	}
	
	public void draw(Canvas canvas) {
		if(showGrid){
			// Equivalent to !snap || !snapping: the pattern is hidden only while snapping is
			// enabled and a stroke is being constrained.
			if(snap && !snapping || !snap){
				canvas.save();
				// Concatenating the camera matrix makes the pattern pan and zoom with the drawing.
				canvas.concat(Camera.getMatrix());
				canvas.drawPaint(paint);
				canvas.restore();
			}
		}
		if(snapping){
			Point snapPoint = new Point(snapX, snapY);
			//snap
			snapPoint.transform(Camera.getMatrix());
			drawHint(canvas, snapPoint.x, snapPoint.y);
		}
	}
	
	/**
	 * Before a direction is chosen every point collapses to the down position; in the vertical
	 * case only x is pinned to the down x, so y stays free.
	 */
	public boolean snap(Point p){
		if(snap && snapping){
            if (snapCase == null){
                p.x = downX;
                p.y = downY;
                return true;
            }else if (snapCase == vertical)
            {
                //just constrain to x axis
                p.x = snapCase.x;

                updateSnapPoint(p);
                return true;
            }
            // An end point a million units along snapAngle turns the anchor and direction into a
            // segment long enough to act as an infinite line.
            Point screenEnd = new Point((float)(snapCase.x + 1000000 * Math.cos(snapAngle)),
                    (float)(snapCase.y + 1000000 * Math.sin(snapAngle)));
            Line line = new Line(snapCase, screenEnd);
            closestPoint(line, p);
            // Line through p at right angles to the guide; its crossing with the guide is p's
            // projection.
            Line perpendicular_line = new Line(p.x, p.y, (float)(p.x + 1000000 * Math.cos((float)(line.getAngle() + Math.PI/2))),
                    (float)(p.y + 1000000 * Math.sin((float)(line.getAngle() + Math.PI/2))));
            Point match = line.intersectsAt(perpendicular_line);
            //now fill in line point values with snapped coordinates
            if (match != null)
            {
                // Shifting p by its offset to the crossing puts it exactly on the guide line; a
                // null match leaves p unchanged but still records it.
                float dx = match.x - p.x;
                float dy = match.y - p.y;
                p.x += dx;
                p.y += dy;
            }

            updateSnapPoint(p);
            return true;
		}
		return false;
	}
	
	/**
	 * Perpendicular distance from p to the infinite line through l's endpoints, by Pythagoras:
	 * squared distance to the first endpoint minus the squared projection length. E.g. l
	 * (0,0)-(2,0), p (1,3): distSq 10, projection 4/4 = 1, result sqrt(9) = 3; a zero-length line
	 * gives NaN.
	 */
	public static float closestPoint(Line l, Point p)
	{
		float x1 = l.x1,	y1 = l.y1,
			  x2 = l.x2,	y2 = l.y2,
			  x3 = p.x,		y3 = p.y;
		
        float px = x2 - x1,
              py = y2 - y1 ;
        float dx = x3 - x1,
              dy = y3 - y1;
        
        float distSq = (float)(Math.pow(dx, 2) + Math.pow(dy, 2));
        float som = (float)(Math.pow(px,2) + Math.pow(py,2));
        return (float)Math.sqrt(distSq - (Math.pow(px * dx + py * dy, 2)/som));//rawDistance
	}

	@Override
	public void drawHint(Canvas canvas, float cx, float cy) {
		if(!showCursor) return;
		Point left = new Point(-10000, 0);
		Point right = new Point(10000, 0);
		left.transform(Camera.getReverseMatrix());
		right.transform(Camera.getReverseMatrix());
		float angle = -new Line(left, right).getAngle();
		if(Camera.isFlipped()) angle = -angle;
		float angle1 = 0.5235988f + angle;
		float angle2 = -0.5235988f + angle;
		float angle3 = angle + 1.5707964f;
		
		Point center = new Point(cx, cy);
		// Endpoints lie 10000 units either side of the centre, so each line spans the screen.
		Point p1 = new Point((float)(center.x - (10000*Math.cos(angle1))), (float)(center.y - (10000*Math.sin(angle1))));
		Point p2 = new Point((float)(center.x + (10000*Math.cos(angle1))), (float)(center.y + (10000*Math.sin(angle1))));
		Point p3 = new Point((float)(center.x - (10000*Math.cos(angle2))), (float)(center.y - (10000*Math.sin(angle2))));
		Point p4 = new Point((float)(center.x + (10000*Math.cos(angle2))), (float)(center.y + (10000*Math.sin(angle2))));
		Point p5 = new Point((float)(center.x - (10000*Math.cos(angle3))), (float)(center.y - (10000*Math.sin(angle3))));
		Point p6 = new Point((float)(center.x + (10000*Math.cos(angle3))), (float)(center.y + (10000*Math.sin(angle3))));
		
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, cursorStroke);
		canvas.drawLine(p3.x, p3.y, p4.x, p4.y, cursorStroke);
		canvas.drawLine(p5.x, p5.y, p6.x, p6.y, cursorStroke);
	}
	
	public void setStartDistance(Point p){}

	public void transform(Matrix matrix) {
		
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		return null;
	}

	@Override
	public void load(JSONObject obj) throws JSONException {
		
	}

}
