/*
 * Lets the user warp the current layer by dragging a quadrilateral whose four corners live in
 * static fields, then stretches the layer bitmap to fill it. init must run first: it resets the
 * corners to the given rect and stores the two matrices draw uses. A gesture is one onDown, which
 * picks a handle and snapshots the center and corner angles, followed by onMove calls that reshape
 * the corners from that snapshot. draw previews the warp without touching the layer; apply builds
 * the same polygon-to-polygon warp and swaps it in as the current layer bitmap.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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

public class CropTool {

	/**
	 * Bitmap filtering is switched on in init so the stretched layer is smoothed in both the
	 * preview and apply.
	 */
	static Paint filter = new Paint();
	
	/**
	 * The rect passed to init, drawn as a fixed outline every frame while the corners move.
	 */
	static RectF maxRect = new RectF();
	
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * downX/downY hold the last touch point and are overwritten on every onMove, so dx/dy there
	 * are per-move deltas; downR is the fixed radius used only while rotating.
	 */
	private static float downX, downY, downR;
	
	/**
	 * Angles in degrees from downCenter to each corner, taken at onDown; ROTATE keeps advancing
	 * them during the gesture.
	 */
	private static float downAngle, downTLAngle, downTRAngle, downBLAngle, downBRAngle;
	
	private static Point downCenter;
	
	/**
	 * reverseMatrix maps the corners into the space where the layer is warped, and matrix draws
	 * the warped result back onto the canvas.
	 */
	private static Matrix matrix, reverseMatrix;
		
	static boolean set = true;
	
	/**
	 * Resets the quadrilateral to the given rect's corners, so any earlier gesture is discarded.
	 */
	public static void init(RectF rect, Matrix matrix, Matrix inverted){
		filter.setFilterBitmap(true);
		maxRect.set(rect);
		topLeft = new Point(rect.left, rect.top);
		bottomRight = new Point(rect.right, rect.bottom);
		topRight = new Point(rect.right, rect.top);
		bottomLeft = new Point(rect.left, rect.bottom);
		
		cursor.setColor(Color.LTGRAY);
		cursor.setStyle(Style.STROKE);
		cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setShadowLayer(2, 1, 1, Color.DKGRAY);

		stroke.setStyle(Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);
		
		set = true;
		
		CropTool.matrix = matrix;
		CropTool.reverseMatrix = inverted;
	}

	/**
	 * Builds the warp afresh each call from copies of the corners, so the corner fields stay in
	 * touch space.
	 */
	public static void draw(Canvas canvas) {
		Point tl = new Point(topLeft.x, topLeft.y);
		Point tr = new Point(topRight.x, topRight.y);
		Point br = new Point(bottomRight.x, bottomRight.y);
		Point bl = new Point(bottomLeft.x, bottomLeft.y);
		tl.transform(reverseMatrix);
		tr.transform(reverseMatrix);
		br.transform(reverseMatrix);
		bl.transform(reverseMatrix);

		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		Matrix m = new Matrix();
		// Maps the whole layer (0,0)-(w,h) corner by corner onto tl, tr, br, bl; if the mapped
		// quad equals that w×h rect, m is the identity.
		m.setPolyToPoly(new float[]{0,0, w,0, w,h, 0,h}, 0, new float[] { tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y}, 0, 4);

		// A new full-size bitmap is allocated on every draw to hold the warped layer.
		Bitmap temp = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Config.ARGB_8888);
		new Canvas(temp).drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);
		canvas.drawBitmap(temp, matrix, filter);
				
		Path path = new Path();
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		path.close();
		// The outline uses the unmapped corners, in the same space as the touches.
		canvas.drawPath(path, cursor);
	
		canvas.drawRect(maxRect, stroke);
	}

    /**
     * The first four values equal the positions of the corners in getClosestCase's list, so that
     * method can return its loop index directly.
     */
    private static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_RIGHT = 2, BOTTOM_LEFT = 3, LEFT = 4, TOP = 5, RIGHT = 6, BOTTOM = 7, MOVE = 8, ROTATE = 9;

	private static int editCase;

	public static void onDown(float x, float y) {
		editCase = getClosestCase(x, y);

		// The center is the midpoint of the topLeft–bottomRight diagonal and stays fixed for the
		// whole gesture.
		Line l = new Line(topLeft, bottomRight);
		Point center = l.getCenter();
		Line l1, l2, l3, l4;
		l1 = new Line(center, topLeft);
		l2 = new Line(center, topRight);
		l3 = new Line(center, bottomRight);
		l4 = new Line(center, bottomLeft);
		downR = UsefulMethods.dist(center.x, center.y, x, y);
		
		downAngle = (float) Math.toDegrees(l.getAngle());
		downCenter = center;
		downTLAngle = (float) Math.toDegrees(l1.getAngle());
		downTRAngle = (float) Math.toDegrees(l2.getAngle());
		downBRAngle = (float) Math.toDegrees(l3.getAngle());
		downBLAngle = (float) Math.toDegrees(l4.getAngle());
		
		// Rotation keeps the radius at the center–topLeft distance so the shape keeps its size,
		// and it takes the touch's own angle as the base so the first move adds only the swing
		// since touch-down.
		if(editCase == ROTATE){
			downR = l1.getLength();
			downAngle = (float) Math.toDegrees(new Line(downCenter, new Point(x, y)).getAngle());
		}
		
		downX = x;
		downY = y;
	}

	/**
	 * onDown must have run first, since downCenter and the angles come from it.
	 */
	public static void onMove(float x, float y) {
		float dx = x - downX;
		float dy = y - downY;
		float dr = UsefulMethods.dist(downCenter.x, downCenter.y, x, y);
				
		switch (editCase) {
		// Every corner is placed at the touch's current distance from the center along its onDown
		// angle. For example, with the center at (100,100) and the touch 60 px away, all corners
		// end 60 px from (100,100), which scales the shape about its center without turning it.
		case TOP_LEFT:
		case TOP_RIGHT:
		case BOTTOM_RIGHT:
		case BOTTOM_LEFT:
			topLeft.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downTLAngle))));
			topLeft.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downTLAngle))));
			
			topRight.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downTRAngle))));
			topRight.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downTRAngle))));
			
			bottomRight.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downBRAngle))));
			bottomRight.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downBRAngle))));
			
			bottomLeft.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downBLAngle))));
			bottomLeft.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downBLAngle))));
			break;
		// The opposite edge moves by -dx so the center stays put; dx = 10 moves the left edge
		// right by 10 and the right edge left by 10, narrowing the shape by 20.
		case LEFT:
			topLeft.x += dx;
			bottomLeft.x += dx;
			topRight.x -= dx;
			bottomRight.x -= dx;
			break;
		case TOP:
			topLeft.y += dy;
			topRight.y += dy;
			bottomLeft.y -= dy;
			bottomRight.y -= dy;
			break;
		case RIGHT:
			topRight.x += dx;
			bottomRight.x += dx;
			topLeft.x -= dx;
			bottomLeft.x -= dx;
			break;
		case BOTTOM:
			bottomRight.y += dy;
			bottomLeft.y += dy;
			topRight.y -= dy;
			topLeft.y -= dy;
			break;
		// Translates all four corners by the per-move delta.
		case MOVE:
			topLeft.x += dx;
			topLeft.y += dy;
			topRight.x += dx;
			topRight.y += dy;
			bottomRight.x += dx;
			bottomRight.y += dy;
			bottomLeft.x += dx;
			bottomLeft.y += dy;
			break;
		case ROTATE:
			// Adds the swing since the previous move to each corner angle, then stores the new
			// angle so deltas don't pile up; a touch going from 30° to 40° turns every corner by
			// 10°.
			float angle = (float) Math.toDegrees(new Line(downCenter, new Point(x, y)).getAngle());
			downTLAngle += angle - downAngle;
			downTRAngle += angle - downAngle;
			downBRAngle += angle - downAngle;
			downBLAngle += angle - downAngle;
			
			downAngle = angle;

			dr = downR;
			
			topLeft.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downTLAngle))));
			topLeft.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downTLAngle))));
			
			topRight.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downTRAngle))));
			topRight.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downTRAngle))));
			
			bottomRight.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downBRAngle))));
			bottomRight.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downBRAngle))));
			
			bottomLeft.x = (float) (downCenter.x + (dr * Math.cos(Math.toRadians(downBLAngle))));
			bottomLeft.y = (float) (downCenter.y + (dr * Math.sin(Math.toRadians(downBLAngle))));
			break;
		}
		// Stores the touch so the next dx/dy are measured from here.
		downX = x;
		downY = y;
	}

	// Picks the corner, edge, move or rotate handle for a touch at (x, y).
	private static int getClosestCase(float x, float y) {
		// Corners are tested first, in TOP_LEFT..BOTTOM_LEFT order, and the index of the nearest
		// one is kept.
		List<Point> list = new ArrayList<Point>();
		list.add(topLeft);
		list.add(topRight);
		list.add(bottomRight);
		list.add(bottomLeft);
		
		Line top = new Line(topLeft, topRight);
		Line right = new Line(topRight, bottomRight);
		Line bottom = new Line(bottomRight, bottomLeft);
		Line left = new Line(bottomLeft, topLeft);
		
		float dr = 0;
		int closest = -1;
		for(int i = 0; i < list.size(); i++){
			Point p = list.get(i);
			float d = (float) Math.sqrt(Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));
			if(closest == -1 || d < dr){
				dr = d;
				closest = i;
			}
		}
		
		// Beyond 40 px from every corner, an edge wins if its closest point is under 20 px away;
		// otherwise a touch inside the quad moves it and one outside rotates it. For example, a
		// touch 50 px from the nearest corner and 10 px from the top edge gives TOP.
		if(dr > 40){
			Point p = new Point(x, y);
			Point topP = top.getClosestPoint(p, 5);
			Point rightP = right.getClosestPoint(p, 5);
			Point bottomP = bottom.getClosestPoint(p, 5);
			Point leftP = left.getClosestPoint(p, 5);
			
			list.clear();
			// Only non-null edge points are kept, and the match below compares by identity; on
			// equal distance the earlier entry wins, in left, top, right, bottom order.
			if(leftP != null) list.add(leftP);
			if(topP != null) list.add(topP);
			if(rightP != null) list.add(rightP);
			if(bottomP != null) list.add(bottomP);
			
			Point closestP = null;
			float totalDist = 0;
			for(int i = 0; i < list.size(); i++){
				Point point = list.get(i);
				float d = (float) Math.sqrt(Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2));
				if(closestP == null || d < totalDist){
					closestP = point;
					totalDist = d;
				}
			}	
			
			if(closestP != null && totalDist < 20){
				if(closestP == leftP){
					return LEFT;
				} else if(closestP == topP){
					return TOP;
				} else if(closestP == rightP){
					return RIGHT;
				} else if(closestP == bottomP){
					return BOTTOM;
				}
			}
			
			Path p1 = new Path();
			p1.moveTo(topLeft.x, topLeft.y);
			p1.lineTo(topRight.x, topRight.y);
			p1.lineTo(bottomRight.x, bottomRight.y);
			p1.lineTo(bottomLeft.x, bottomLeft.y);
			
			Region r = new Region();
			// The region is clipped to the 0..Camera.w by 0..Camera.h rect, so any part of the
			// quad outside it counts as outside and gives ROTATE.
			r.setPath(p1, new Region(new Rect(0, 0, Camera.w, Camera.h)));
			
			if(r.contains((int)x, (int)y)){
				return MOVE;
			} else {
				return ROTATE;
			}
		} else {			
			return closest;
		}
	}

	public static void onUp() {
		
	}
	
	static Point topLeft = new Point(0,0), topRight = new Point(0,0), bottomRight = new Point(0,0), bottomLeft = new Point(0,0);

	/**
	 * Uses the same warp as draw but maps the corners through the given matrix, then makes the
	 * warped bitmap the current layer.
	 */
	public static void apply(Matrix matrix) {
		Point tl = new Point(topLeft.x, topLeft.y);
		Point tr = new Point(topRight.x, topRight.y);
		Point br = new Point(bottomRight.x, bottomRight.y);
		Point bl = new Point(bottomLeft.x, bottomLeft.y);
		tl.transform(matrix);
		tr.transform(matrix);
		br.transform(matrix);
		bl.transform(matrix);

		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		Matrix m = new Matrix();
		m.setPolyToPoly(new float[]{0,0, w,0, w,h, 0,h}, 0, new float[] { tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y}, 0, 4);

		Bitmap temp = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Config.ARGB_8888);
		new Canvas(temp).drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);
		BitmapManager.setCurrentLayerBitmap(temp);
	}
	
	
}
