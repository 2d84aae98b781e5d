/*
 * Straight ruler guide defined by two endpoints. While set is true the first drag places it:
 * onDown fixes the start and onMove drags the end. Afterwards a touch near an endpoint drags that
 * handle, and any other touch starts a constrained stroke: setStartDistance records the touch's
 * offset from the line, and snap moves each stroke point onto the line and back out by that
 * offset, so the stroke runs parallel to the ruler at the distance where it began.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearGuide extends Guide {

	/**
	 * Static, so all instances share one pair of endpoints and each new instance resets them.
	 */
	static Point startPoint, endPoint;
	/**
	 * Offset from the line to the touch that began the current stroke, set by setStartDistance and
	 * added back in snap.
	 */
	private float startDistanceX, startDistanceY;
	
	
	public LinearGuide() {
		// Default is a horizontal segment across the middle half of the screen; e.g. 1080x1920
		// gives (270,960) to (810,960).
		startPoint = new Point(Camera.screen_w/4, Camera.screen_h/2);
		endPoint = new Point(Camera.screen_w*3/4, Camera.screen_h/2);
	}

	public boolean onDown(float x, float y) {
		
		adjust = null;
		// During first placement every touch restarts the guide at the finger and is reported as
		// handled.
		if(set){
			startPoint.x = x;
			startPoint.y = y;
			setting = true;
			return true;
		}
		
		// Dividing TOUCH_SIZE by zoom keeps the grab radius constant on screen; the start handle
		// wins when both are in range.
		if(UsefulMethods.dist(x, y, startPoint.x, startPoint.y) < GuideLines.TOUCH_SIZE/Camera.getZoom()){
			adjust = startPoint;
		}else if(UsefulMethods.dist(x, y, endPoint.x, endPoint.y) < GuideLines.TOUCH_SIZE/Camera.getZoom()){
			adjust = endPoint;
		}
		if (adjust == null)
			snapping = true;
		
		setStartDistance(new Point(x, y));

		return adjust != null;
	}
	
	public boolean onMove(float x, float y) {
		if(set){
			endPoint.x = x;
			endPoint.y = y;
			return true;
		}
		// adjust aliases an endpoint, so moving it moves the guide.
		if(adjust != null){
			adjust.x = x;
			adjust.y = y;
			return true;
		}
		return false;
	}
	
	public boolean onUp() {
		snapping = false;
		// Lifting the finger ends first placement for good.
		set = false;
		setting = false;
		if(adjust != null){
			adjust = null;
			return true;
		}else return false;
	}
	
	public void draw(Canvas canvas) {
		// Hidden before the first placement drag starts and while a stroke is being constrained.
		if(set && setting == false)
			return;
		if(snapping)
			return;
		// Copies, so mapping them to screen space leaves the stored canvas endpoints untouched.
		Point start = getA();
		Point end = getB();

		start.transform(Camera.getMatrix());
		end.transform(Camera.getMatrix());
		
		canvas.drawLine(start.x, start.y, end.x, end.y, GuideLines.shadowPaint);
		canvas.drawLine(start.x, start.y, end.x, end.y, GuideLines.paint);
		
		drawControl(canvas, null, start.x, start.y, 0, adjust == startPoint);
		drawControl(canvas, null, end.x, end.y, 0, adjust == endPoint);
		
		
		
	}
	
	/**
	 * Axis-aligned guides are handled directly: e.g. a vertical line at x = 100 with a stroke
	 * begun at x = 130 gives startDistanceX 30, so every point gets x = 130. Other lines project p
	 * onto the line and add the stored offset.
	 */
	public boolean snap(Point p){
			if(snapping){
				if(startPoint.x == endPoint.x)
				{
					float dx = startPoint.x - p.x;
					p.x = p.x + dx + startDistanceX;
				}else if(startPoint.y == endPoint.y)
				{
					float dy = startPoint.y - p.y;
					p.y = p.y + dy + startDistanceY;
				}else{
					Line line = new Line(startPoint, endPoint);
					closestPoint(line, p);
					// Perpendicular through p; its crossing with the guide is p's foot on the
					// line.
					Line perpendicular_line = new Line(p.x, p.y, (float)(p.x + 1000000 * Math.cos((float)(line.getAngle()+Math.PI/2))), (float)(p.y + 1000000 * Math.sin((float)(line.getAngle()+Math.PI/2))));
					Point match = line.intersectsAt(perpendicular_line);
					if(match != null)
					{
						// Moving to the foot and adding the start offset keeps the stroke at its
						// first touch's perpendicular distance.
						float dx = match.x - p.x + startDistanceX;
						float dy = match.y - p.y + startDistanceY;
						p.x += dx;
						p.y += dy;
					}
				}
				return true;
			
			}
			return false;
	
	}
	
	/**
	 * Same perpendicular-distance formula as IsometricGuide.closestPoint.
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
        float som = (float)(Math.pow(px,2) + Math.pow(py, 2));
        return (float)Math.sqrt(distSq - (Math.pow(px * dx + py * dy, 2)/som));//rawDistance
	}
	

	public void setStartDistance(Point p){
		//gets the initial distance from the mouse location to the line
		//used to get transform coordinates from the line position
		if(startPoint.x == endPoint.x)
		{
			float dx = startPoint.x - p.x;
			// This works out to p.x - startPoint.x, the touch's offset from the line.
			startDistanceX = -dx;
		}else if(startPoint.y == endPoint.y)
		{
			// snap's horizontal case reads only startDistanceY, so startDistanceX is left as it
			// was.
			startDistanceY = -(startPoint.y - p.y);
		}else{
			Line line = new Line(startPoint, endPoint);
			closestPoint(line, p);
			Line perpendicular_line = new Line(p.x, p.y, (float)(p.x + 10 * Math.cos((float)(line.getAngle()+Math.PI/2))), (float)(p.y + 10 * Math.sin((float)(line.getAngle()+Math.PI/2))));
			Point match = line.intersectsAt(perpendicular_line);
			// The stored offset is p minus its foot on the line, the vector snap adds back.
			startDistanceX = -(match.x - p.x);
			startDistanceY =- (match.y - p.y);
		}
		
	}
	
	private Point getA(){
		return new Point(startPoint.x, startPoint.y);
	}
	private Point getB(){
		return new Point(endPoint.x, endPoint.y);
	}

	/**
	 * Applies the matrix in place to the shared endpoints.
	 */
	public void transform(Matrix matrix) {
		startPoint.transform(matrix);
		endPoint.transform(matrix);
	}
	
	public void drawHint(Canvas canvas, float cx, float cy){
		// No hint during first placement.
		if(set) return;
		Point start = startPoint;
		Point end = endPoint;
		
		Line line = new Line(start, end);
		
		// The line's canvas angle plus the screen angle of the canvas x axis gives its on-screen
		// direction; a flipped camera mirrors the canvas angle first.
		float angle = line.getAngle();
		
		Point left = new Point(-10000, 0);
		Point right = new Point(10000, 0);
		left.transform(Camera.getMatrix());
		right.transform(Camera.getMatrix());
		float screenAngle = new Line(left, right).getAngle();
		
		if(Camera.isFlipped()) angle = -angle;
		angle += screenAngle;
		Point center = new Point(cx, cy);
		Point p1 = new Point((float)(center.x - (10000*Math.cos(angle))), (float)(center.y - (10000*Math.sin(angle))));
		Point p2 = new Point((float)(center.x + (10000*Math.cos(angle))), (float)(center.y + (10000*Math.sin(angle))));
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, cursorStroke);
	}

	private static final String KEY_X1 = "x1";
	private static final String KEY_Y1 = "y1";
	private static final String KEY_X2 = "x2";
	private static final String KEY_Y2 = "y2";
	
	@Override
	public JSONObject getJSON() throws JSONException {
		JSONObject guide = new JSONObject();
		// Coordinates are widened to double for JSON and narrowed back to float in load.
		guide.put(KEY_X1, (double)startPoint.x);
		guide.put(KEY_Y1, (double)startPoint.y);
		guide.put(KEY_X2, (double)endPoint.x);
		guide.put(KEY_Y2, (double)endPoint.y);
		return guide;
	}

	@Override
	public void load(JSONObject obj) throws JSONException {
		// getDouble throws JSONException when a key is missing or not numeric, and endpoints read
		// before that stay overwritten.
		startPoint.x = (float)obj.getDouble(KEY_X1);
		startPoint.y = (float)obj.getDouble(KEY_Y1);
		endPoint.x = (float)obj.getDouble(KEY_X2);
		endPoint.y = (float)obj.getDouble(KEY_Y2);
	}

}
