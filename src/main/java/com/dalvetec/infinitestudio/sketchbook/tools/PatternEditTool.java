/*
 * Edits a straight segment through three handles: its two ends and its center. The constructor
 * keeps the given Point objects, so onMove changes the caller's points in place. onDown picks
 * which handle the touch hit, onMove reshapes or shifts the segment, and draw maps copies of the
 * points to the screen.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class PatternEditTool {
	
	public float downX;
	public float downY;
	private Point start;
	private Point end;
	
	protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static final int NONE = 0;
	public static final int START = 1;
	public static final int MID = 2;
	public static final int END = 3;
	
	private int adjustCase = START;
	
	public PatternEditTool(Point start, Point end) {
		this.start = start;
		this.end = end;
	}

	public void onDown(float x, float y) {
	    adjustCase = NONE;
       	// The hit radius shrinks as zoom grows; at global zoom 2 it is half of TOUCH_SIZE. start
       	// is tested first, so it wins where the handles overlap, and the center is chosen only
       	// when neither end is hit; a touch on start sets END and a touch on end sets START.
       	float dist = GuideLines.TOUCH_SIZE/Camera.getGlobalZoom();
       	Point mid = new Line(start, end).getCenter();
		
    	if(UsefulMethods.dist(start.x, start.y, x, y) < dist) {
    		adjustCase = END;
    	} else if(UsefulMethods.dist(end.x, end.y, x, y) < dist) {
    		adjustCase = START;
    	} else if(UsefulMethods.dist(mid.x, mid.y, x, y) < dist) {
        	adjustCase = MID;
    	}
		
       	downX = x;
		downY = y;
	}
	
	public void onMove(float x, float y) {
		// The center is taken before any point changes, so the two end cases turn and stretch the
		// segment about a fixed center.
		Point mid = new Line(start, end).getCenter();
		switch (adjustCase) {
    	case NONE:
    		break;
    	case START:
    		end.x = x;
    		end.y = y;
    		
    		// Snap the angle and keep both ends mirrored around the center
    		Line temp = new Line(end, mid);
        	float lockAngle = temp.getAngle();
        	float dist = temp.getLength();
        	lockAngle += Math.toRadians(Line.snapAngle((float) Math.toDegrees(lockAngle), 0.2f, 8, 0));
        	// Both ends are rebuilt on opposite sides of the center at the finger's distance from
        	// it. With the center at (0, 0) and the finger at (30, 40) the segment becomes 100
        	// long.
        	start.x = (float) (mid.x + (dist)*Math.cos(lockAngle));
        	start.y = (float) (mid.y + (dist)*Math.sin(lockAngle));
        	
        	end.x = (float)(mid.x - (dist)*Math.cos(lockAngle));
        	end.y = (float)(mid.y - (dist)*Math.sin(lockAngle));
        	
    		break;
    	case MID:
    		// The shift moves the center onto the finger instead of adding the finger's travel:
    		// with the center at (10, 10) and the finger at (15, 12), both ends shift by (5, 2).
    		float dx = x - mid.x;
    		float dy = y - mid.y;
    		
			start.x += dx; 
			start.y += dy;
			end.x += dx; 
			end.y += dy;
			
    		break;
    	case END:
    		start.x = x;
    		start.y = y;
    		
    		temp = new Line(start, mid);
        	lockAngle = temp.getAngle();
        	dist = temp.getLength();
        	lockAngle += Math.toRadians(Line.snapAngle((float) Math.toDegrees(lockAngle), 0.2f, 8, 0));
        	end.x = (float) (mid.x + (dist)*Math.cos(lockAngle));
        	end.y = (float) (mid.y + (dist)*Math.sin(lockAngle));
        	
        	start.x = (float)(mid.x - (dist)*Math.cos(lockAngle));
        	start.y = (float)(mid.y - (dist)*Math.sin(lockAngle));
        	
    		break;
		}
		
	}
	
	public Point getStartPoint() {
		return start;
	}
	
	public Point getEndPoint() {
		return end;
	}

	public void draw(Canvas canvas) {
		// Copies keep the screen transform off the model points. globalMatrix is applied first,
		// then the camera matrix.
		Point start = this.start.copy();
		Point end = this.end.copy();
		Matrix m = new Matrix();
		m.postConcat(Camera.globalMatrix);
    	m.postConcat(Camera.getMatrix());
    	start.transform(m);
    	end.transform(m);
       	Point mid = new Line(start, end).getCenter();
		canvas.drawLine(start.x, start.y, end.x, end.y, GuideLines.paint);
		fillPaint.setColor(Color.WHITE);
   		// Handles keep a fixed 20 pixel radius on screen, with the shadow drawn first and the
   		// white fill over it.
   		canvas.drawCircle(start.x, start.y, 20, GuideLines.shadowPaint);
   		canvas.drawCircle(start.x, start.y, 20, fillPaint);
   		fillPaint.setColor(Color.WHITE);
   		canvas.drawCircle(mid.x, mid.y, 20, GuideLines.shadowPaint);
   		canvas.drawCircle(mid.x, mid.y, 20, fillPaint);
   		fillPaint.setColor(Color.WHITE);
   		canvas.drawCircle(end.x, end.y, 20, GuideLines.shadowPaint);
   		canvas.drawCircle(end.x, end.y, 20, fillPaint);
	}

	public void onUp() {
	}

}
