/*
 * Lets the user warp the current layer by dragging a four-corner outline: a corner scales it about
 * its center, an edge stretches it symmetrically, the inside moves it and any other touch rotates
 * it. All state is static and shared, so init must run before draw or the touch handlers, and
 * onDown must run before onMove so the grab kind, center and corner angles exist. Corners live in
 * the screen canvas's coordinates; draw maps them through the reverse matrix into layer pixels,
 * warps the whole layer onto that quad and draws the result through the screen matrix. apply
 * repeats the warp with a caller-given matrix and replaces the layer bitmap.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

public class FreeTransformTool {
	
	/**
	 * Grab kinds returned by getClosestCase; the corner values 0 to 3 equal the corners' indices
	 * in its candidate list, and onMove switches on these raw numbers.
	 */
	private static final int TOP_LEFT = 0;
	private static final int TOP_RIGHT = 1;
	private static final int BOTTOM_RIGHT = 2;
	private static final int BOTTOM_LEFT = 3;
	private static final int LEFT = 4;
	private static final int TOP = 5;
	private static final int RIGHT = 6;
	private static final int BOTTOM = 7;
	private static final int MOVE = 8;
	private static final int ROTATE = 9;
	
	static Paint filter = new Paint();
	/**
	 * Copy of the rect given to init, drawn unchanged as a reference frame while the corners move.
	 */
	static RectF maxRect = new RectF();
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	static boolean set = true;
	/**
	 * Replaced with new objects by init, then mutated in place by onMove.
	 */
	static Point topLeft = new Point(0,0);
	static Point topRight = new Point(0,0);
	static Point bottomRight = new Point(0,0);
	static Point bottomLeft = new Point(0,0);
	
	/**
	 * Kept by reference from init: matrix draws layer pixels onto the screen, reverseMatrix takes
	 * screen-space corners back into layer pixels.
	 */
	static private Matrix matrix;
	static private Matrix reverseMatrix;

	private static int editCase;
	
	/**
	 * Last touch position, refreshed after every move so dx and dy are per-event increments.
	 */
	private static float downX;
	private static float downY;
	
	//sets downAngle on down
	//then adds the difference per move to the downAngle 
	//and to the angles of the 4 corners
	private static Point downCenter;
	/**
	 * Replaced on a rotate grab by the center-to-top-left length, which becomes the radius of all
	 * four corners while rotating.
	 */
	private static float downR;
	private static float downAngle;
	private static float downTLAngle;
	private static float downTRAngle;
	private static float downBRAngle;
	private static float downBLAngle;
	
	/**
	 * Resets the outline to the rect's corners, so any earlier transform is discarded.
	 */
	public static void init(RectF rect, Matrix m1, Matrix m2){
		filter.setFilterBitmap(true);
		maxRect.set(rect);
		
		topLeft = new Point(rect.left, rect.top);
		bottomRight = new Point(rect.right, rect.bottom);
		topRight = new Point(rect.right, rect.top);
		bottomLeft = new Point(rect.left, rect.bottom);
		
		cursor.setColor(Color.LTGRAY);
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2.0f);
		cursor.setShadowLayer(2.0f, 1, 1, Color.DKGRAY);
		
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2.0f);
		stroke.setAlpha(200);
		set = true;
		
		matrix = m1;
		reverseMatrix = m2;
	}
	
	public static void draw(Canvas screenCanvas){
		Point tempTopLeft = new Point(topLeft.x, topLeft.y);
		Point tempTopRight = new Point(topRight.x, topRight.y);
		Point tempBottomRight = new Point(bottomRight.x, bottomRight.y);
		Point tempBottomLeft = new Point(bottomLeft.x, bottomLeft.y);
		tempTopLeft.transform(reverseMatrix);
		tempTopRight.transform(reverseMatrix);
		tempBottomRight.transform(reverseMatrix);
		tempBottomLeft.transform(reverseMatrix);
		
		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		Matrix m = new Matrix();
		// Maps the layer's full bounds onto the quad; for a 100x50 layer with corners at
		// (10,10),(110,10),(110,60),(10,60) this is a plain shift by 10,10.
		m.setPolyToPoly(new float[]{0,0, w,0, w,h, 0,h}, 0, new float[]{tempTopLeft.x, tempTopLeft.y,tempTopRight.x,tempTopRight.y,tempBottomRight.x,tempBottomRight.y,tempBottomLeft.x,tempBottomLeft.y}, 0, 4);
		// Warped content is drawn into a fresh transparent bitmap of the layer's size, so anything
		// pushed past the layer bounds is cropped in the preview.
		Bitmap currentBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(currentBitmap).drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);
		screenCanvas.drawBitmap(currentBitmap, matrix, filter);
		
		
		Path path = new Path();
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		path.close();
		screenCanvas.drawPath(path, cursor);
		
		screenCanvas.drawRect(maxRect, stroke);
	}
	
	public static void onDown(float x, float y){
		editCase = getClosestCase(x, y);
		
		// The line runs corner to corner, so its midpoint is the quad's center; for corners (0,0)
		// and (200,100) it is (100,50).
		Line horiz = new Line(topLeft, bottomRight);
		
		Point center = horiz.getCenter();
		Line l1 = new Line(center, topLeft);
		Line l2 = new Line(center, topRight);
		Line l3 = new Line(center, bottomRight);
		Line l4 = new Line(center, bottomLeft);
		
		downR = UsefulMethods.dist(center.x, center.y, x, y);
		
		downAngle = (float) Math.toDegrees(horiz.getAngle()); 
		downCenter = center;
		downTLAngle = (float) Math.toDegrees(l1.getAngle());
		downTRAngle = (float) Math.toDegrees(l2.getAngle());
		downBRAngle = (float) Math.toDegrees(l3.getAngle());
		downBLAngle = (float) Math.toDegrees(l4.getAngle());
		
		// Rotation measures the touch angle from the center, and every corner will sit at the
		// top-left corner's distance.
		if(editCase == ROTATE) {
			downR = l1.getLength();
			downAngle = (float) Math.toDegrees(new Line(downCenter, new Point(x, y)).getAngle());
		}
		
		downX = x;
		downY = y;
	}
	
	public static void onMove(float x, float y){
		float dx = x-downX;
		float dy = y-downY;
		
		// Distance from the center fixed on down, not from the moving corners.
		float r = UsefulMethods.dist(downCenter.x, downCenter.y, x, y);
		
		switch(editCase){
		// Each half-diagonal becomes r, scaling about the center: a 200x100 rect has half-diagonal
		// 111.8, so a touch 223.6 from the center makes it 400x200.
		case 0:
		case 1:
		case 2:
		case 3:
			//place every corner at the touch distance from the center, keeping its angle
			topLeft.x = (float) (downCenter.x+(r*Math.cos(Math.toRadians(downTLAngle))));
			topLeft.y = (float) (downCenter.y+(r*Math.sin(Math.toRadians(downTLAngle))));
			topRight.x = (float) (downCenter.x+(r*Math.cos(Math.toRadians(downTRAngle))));
			topRight.y = (float) (downCenter.y+(r*Math.sin(Math.toRadians(downTRAngle))));
			bottomRight.x = (float) (downCenter.x+(r*Math.cos(Math.toRadians(downBRAngle))));
			bottomRight.y = (float) (downCenter.y+(r*Math.sin(Math.toRadians(downBRAngle))));
			bottomLeft.x = (float) (downCenter.x+(r*Math.cos(Math.toRadians(downBLAngle))));
			bottomLeft.y = (float) (downCenter.y+(r*Math.sin(Math.toRadians(downBLAngle))));
			
			break;
		case 4:
			// Edges move in opposite directions along the screen x axis: dragging right by 10
			// moves the left corners +10 and the right corners -10, narrowing the quad by 20.
			topLeft.x+=dx;
			bottomLeft.x+=dx;
			topRight.x-=dx;
			bottomRight.x-=dx;
			break;
		case 5:
			topLeft.y+=dy;
			topRight.y+=dy;
			bottomLeft.y-=dy;
			bottomRight.y-=dy;
			break;
		case 6:
			topRight.x+=dx;
			bottomRight.x+=dx;
			topLeft.x-=dx;
			bottomLeft.x-=dx;
			break;
		case 7:
			bottomRight.y+=dy;
			bottomLeft.y+=dy;
			topRight.y-=dy;
			topLeft.y-=dy;
			break;
		case 8:
			topLeft.x+=dx;
			topLeft.y+=dy;
			topRight.x+=dx;
			topRight.y+=dy;
			bottomRight.x+=dx;
			bottomRight.y+=dy;
			bottomLeft.x+=dx;
			bottomLeft.y+=dy;
			break;
		case 9:
			//rotation
			float a = (float) Math.toDegrees(new Line(downCenter, new Point(x, y)).getAngle());
			// Adds only the change since the last event; a full-turn jump in the delta leaves cos
			// and sin, and so the corners, unchanged.
			downTLAngle+=(a-downAngle);
			downTRAngle+=(a-downAngle);
			downBRAngle+=(a-downAngle);
			downBLAngle+=(a-downAngle);
			// Without this reset the same change would be added again on the next event.
			downAngle = a;
			
			topLeft.x = (float) (downCenter.x+(downR*Math.cos(Math.toRadians(downTLAngle))));
			topLeft.y = (float) (downCenter.y+(downR*Math.sin(Math.toRadians(downTLAngle))));
			topRight.x = (float) (downCenter.x+(downR*Math.cos(Math.toRadians(downTRAngle))));
			topRight.y = (float) (downCenter.y+(downR*Math.sin(Math.toRadians(downTRAngle))));
			bottomRight.x = (float) (downCenter.x+(downR*Math.cos(Math.toRadians(downBRAngle))));
			bottomRight.y = (float) (downCenter.y+(downR*Math.sin(Math.toRadians(downBRAngle))));
			bottomLeft.x = (float) (downCenter.x+(downR*Math.cos(Math.toRadians(downBLAngle))));
			bottomLeft.y = (float) (downCenter.y+(downR*Math.sin(Math.toRadians(downBLAngle))));
			break;
		}
		
		// Makes the next dx and dy relative to this event.
		downX = x;
		downY = y;
		
	}
	
	public static void onUp(){

	}

	/**
	 * Picks the grab kind in priority order: a corner within 40, then an edge within 20, then
	 * inside the quad for a move, else a rotation.
	 */
	private static int getClosestCase(float x, float y){
		float closestX = 0;
		int closestCase = -1;
		
		List<Point> points = new ArrayList<Point>();
		points.add(topLeft);
		points.add(topRight);
		points.add(bottomRight);
		points.add(bottomLeft);
		
		for(int i=0;i<points.size();i++){
			Point p = points.get(i);
			float dist = (float) Math.sqrt(Math.pow(x-p.x, 2)+Math.pow(y-p.y, 2));
			// Strict comparison keeps the earlier corner on a tie, in top-left, top-right,
			// bottom-right, bottom-left order.
			if(closestCase==-1||dist<closestX){
				closestX = dist;
				closestCase = i;
			}
		}
		// A touch 30 from a corner grabs it; at 50 from every corner the edges are tried.
		if(closestX>40){ //not near any of the corners
			Line topLine = new Line(topLeft, topRight);
			Line rightLine = new Line(topRight, bottomRight);
			Line bottomLine = new Line(bottomRight, bottomLeft);
			Line leftLine = new Line(bottomLeft, topLeft);
			
			Point newPoint = new Point(x, y);
			
			// A null result means no usable point on that edge and is skipped below.
			Point p1 = topLine.getClosestPoint(newPoint, 5);
			Point p2 = rightLine.getClosestPoint(newPoint, 5);
			Point p3 = bottomLine.getClosestPoint(newPoint, 5);
			Point p4 = leftLine.getClosestPoint(newPoint, 5);
			
			points.clear();
			if(p4!=null)points.add(p4);//left
			if(p1!=null)points.add(p1);//top
			if(p2!=null)points.add(p2);//right
			if(p3!=null)points.add(p3);//bottom
			
			Point closestPoint = null;
			for(int i=0;i<points.size();i++){
				Point p = points.get(i);
				float dist = (float) Math.sqrt(Math.pow(x-p.x, 2)+Math.pow(y-p.y, 2));
				// closestX still holds the corner distance, but the first candidate is always
				// taken because closestPoint is null then.
				if(closestPoint==null||dist<closestX){
					closestPoint = p;
					closestX = dist;
				}
			}
			
			// Identity checks work because each candidate is the same object as p1 to p4; ties
			// favour left, top, right, bottom.
			if(closestPoint!=null&&closestX<20){
				if(closestPoint==p4)return LEFT;
				if(closestPoint==p1)return TOP;
				if(closestPoint==p2)return RIGHT;
				if(closestPoint==p3)return BOTTOM;
			}
			
			//check if in rect
			Path transformedPath = new Path();
			transformedPath.moveTo(topLeft.x, topLeft.y);
			transformedPath.lineTo(topRight.x, topRight.y);
			transformedPath.lineTo(bottomRight.x, bottomRight.y);
			transformedPath.lineTo(bottomLeft.x, bottomLeft.y);
			
			// The clip region is the screen, so a touch off screen or with the outline fully off
			// screen falls through to rotation; coordinates are truncated to whole pixels.
			Rect r = new Rect(0, 0, Camera.w, Camera.h);
			Region a = new Region(r);
			
			Region b = new Region();
			b.setPath(transformedPath, a);
			if(b.contains((int) x, (int) y)){
				return MOVE;
			}
			
			return ROTATE;
		}
		
		return closestCase;
	}
	/**
	 * Same warp as draw, but corners are mapped by the caller's matrix and the new same-sized
	 * bitmap replaces the layer, leaving pixels outside the quad transparent.
	 */
	public static void apply(Matrix m){

		Point tempTopLeft = new Point(topLeft.x, topLeft.y);
		Point tempTopRight = new Point(topRight.x, topRight.y);
		Point tempBottomRight = new Point(bottomRight.x, bottomRight.y);
		Point tempBottomLeft = new Point(bottomLeft.x, bottomLeft.y);
		tempTopLeft.transform(m);
		tempTopRight.transform(m);
		tempBottomRight.transform(m);
		tempBottomLeft.transform(m);
		
		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		Matrix m2 = new Matrix();
		m2.setPolyToPoly(new float[]{0,0, w,0, w,h, 0,h}, 0, new float[]{tempTopLeft.x, tempTopLeft.y,tempTopRight.x,tempTopRight.y,tempBottomRight.x,tempBottomRight.y,tempBottomLeft.x,tempBottomLeft.y}, 0, 4);
		Bitmap currentBitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(currentBitmap).drawBitmap(BitmapManager.getCurrentLayerBitmap(), m2, filter);
		BitmapManager.setCurrentLayerBitmap(currentBitmap);
	}
}
