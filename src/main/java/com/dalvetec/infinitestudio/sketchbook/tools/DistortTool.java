/*
 * Lets the user drag the four corners of a quadrilateral, or the whole quad, to warp the current
 * layer bitmap with a perspective mapping. init must run first, because it seeds the shared static
 * corners from a rectangle and stores the two matrices that draw uses. onDown picks which corner
 * or the center a touch grabs, and onMove moves the static corners. draw previews the warp on
 * every frame, and apply writes the warped bitmap back into the current layer.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class DistortTool {
	
	/**
	 * Set by init; draw uses reverseMatrix to bring the corners into layer-bitmap coordinates, and
	 * matrix to draw the warped preview back onto the canvas.
	 */
	static Matrix matrix, reverseMatrix;
	/**
	 * Copy of the starting rectangle, outlined by draw so the original bounds stay visible while
	 * the quad moves.
	 */
	static RectF maxRect = new RectF();
	
	static Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			  stroke = new Paint(Paint.ANTI_ALIAS_FLAG),
               cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static boolean set = true;
	/**
	 * The quad's corners, shared by every static method; init replaces them with new points and
	 * onMove edits them in place, so getClosestCase always sees the live objects.
	 */
	static Point topLeft = new Point(0, 0), 
			bottomRight = new Point(0, 0),
			topRight = new Point(0, 0),
			bottomLeft = new Point(0, 0);
	
	/**
	 * Holds one of the CENTER..BOTTOM_LEFT constants, chosen on touch down and kept for the whole
	 * drag.
	 */
	private static int editCase;
	/**
	 * Last touch position; onMove overwrites it after every event, so a CENTER drag moves by the
	 * step since the previous event, not since the first touch.
	 */
	private static float downX, downY;

	private static Paint filter = new Paint();

	public DistortTool() {}
	
	public static void init(RectF rectF, Matrix matrix, Matrix reverseMatrix) {
		filter.setFilterBitmap(true);

		maxRect.set(rectF);
		// The corners start on the rectangle, so before any drag the quad matches maxRect and the
		// warp leaves the layer unchanged.
		topLeft = new Point(rectF.left, rectF.top);
		bottomRight = new Point(rectF.right, rectF.bottom);
		topRight = new Point(rectF.right, rectF.top);
		bottomLeft = new Point(rectF.left, rectF.bottom);
			
		cropPaint.setStyle(Paint.Style.FILL);
		cropPaint.setColor(0xff000000);
		cropPaint.setAlpha(100);
		
		cursor.setColor(0xffcccccc);
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setShadowLayer(2, 1, 1, 0xff444444);
		
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xff000000);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);		
				
		set = true;
		DistortTool.matrix = matrix;
		DistortTool.reverseMatrix = reverseMatrix;
	}
	
	public static void draw(Canvas canvas) {
		// Copies keep the transform from changing the stored corners, which stay in the space used
		// for the outline and for touch handling.
		Point topLeft = new Point(DistortTool.topLeft.x, DistortTool.topLeft.y) ,
				topRight = new Point(DistortTool.topRight.x, DistortTool.topRight.y),
				bottomRight = new Point(DistortTool.bottomRight.x, DistortTool.bottomRight.y),
				bottomLeft = new Point(DistortTool.bottomLeft.x, DistortTool.bottomLeft.y);
		
		topLeft.transform(reverseMatrix);
		topRight.transform(reverseMatrix);
		bottomRight.transform(reverseMatrix);
		bottomLeft.transform(reverseMatrix);
		
		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		
		Matrix matrix = new Matrix();
		//Build up the source polygon
		float[] s = new float[]{0, 0, w, 0, w, h, 0, h};
		// setPolyToPoly maps the layer's full rectangle onto the corner polygon; with w=100, h=50
		// and corners at (0,0),(100,0),(100,50),(0,50), the result is the identity.
		float[] t = new float[]{topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y};
		matrix.setPolyToPoly(s, 0, t, 0, 4);
		
		// The target bitmap has the layer's own size, so warped pixels that land outside 0..w and
		// 0..h are cut off.
		Bitmap b = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), matrix, filter);
			
		canvas.drawBitmap(b, DistortTool.matrix, filter);
		
		Path path = new Path();
		// The outline uses the stored corners unchanged, since they already lie in the canvas's
		// space, while the bitmap needed DistortTool.matrix to get there.
		path.moveTo(DistortTool.topLeft.x, DistortTool.topLeft.y);
		path.lineTo(DistortTool.topRight.x, DistortTool.topRight.y);
		path.lineTo(DistortTool.bottomRight.x, DistortTool.bottomRight.y);
		path.lineTo(DistortTool.bottomLeft.x, DistortTool.bottomLeft.y);
		path.close();
		
		canvas.drawPath(path, cursor);
		canvas.drawRect(maxRect, stroke);
	}
	
	public static void onDown(float x, float y) {
		orderPoints();
		// Fixes the drag mode for this gesture from the handle nearest the touch.
		editCase = getClosestCase(x, y);
		
		downX = x;
		downY = y;
	}

	public static void onMove(float x, float y) {
		switch (editCase) {
		case CENTER:
			// Example: the last event was at (10,10) and this one is at (15,12), so every corner
			// shifts by (5,2).
			float xdis = x - downX;
			float ydis = y - downY;
			
			topLeft.x += xdis;topLeft.y += ydis;
			topRight.x += xdis;topRight.y += ydis;
			bottomRight.x += xdis;bottomRight.y += ydis;
			bottomLeft.x += xdis;bottomLeft.y += ydis;
			break;
		case TOP_LEFT:
			// A corner follows the finger exactly, so it jumps to the touch point even if the
			// touch landed a little off the handle.
			topLeft.x = x;
			topLeft.y = y;
			break;
		case TOP_RIGHT:
			topRight.x = x;
			topRight.y = y;
			break;
		case BOTTOM_RIGHT:
			bottomRight.x = x;
			bottomRight.y = y;
			break;
		case BOTTOM_LEFT:
			bottomLeft.x = x;
			bottomLeft.y = y;
			break;
		}
		
		downX = x;
		downY = y;

		orderPoints();
	}

	public static void onUp() {}
	
	private static void orderPoints() {
	}
	
	private static int getClosestCase(float x, float y) {
		// Index 0 is the middle of the quad for CENTER; the rest match the corner cases
		List<Point> distances = new ArrayList<>();
		// The average of the four corners stands for CENTER, so touches in the middle of the quad
		// pick CENTER.
		distances.add(new Point((topLeft.x + topRight.x + bottomRight.x + bottomLeft.x) / 4,
				(topLeft.y + topRight.y + bottomRight.y + bottomLeft.y) / 4));
		distances.add(topLeft);
		distances.add(topRight);
		distances.add(bottomRight);
		distances.add(bottomLeft);
		
		// -1 means no candidate yet, so the first point is always taken; with five points the
		// result is always 0..4.
		int index = -1;
		float dis = 0;
		for(int i = 0; i < distances.size(); i++) {
			Point p = distances.get(i);
			float c = (float) Math.sqrt( Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2) );
			// Strict less-than keeps the earliest index on ties, so CENTER, at index 0, wins a
			// tie with a corner.
			if(index == -1 || c < dis) {
				index = i;
				dis = c;
			}
		}
		
		return index;
	}
	
	/**
	 * Same warp as draw, but the corners go through the given matrix instead of reverseMatrix, and
	 * the result replaces the current layer bitmap instead of being drawn.
	 */
	public static void apply(Matrix matrix) {
		Point topLeft = new Point(DistortTool.topLeft.x, DistortTool.topLeft.y) ,
				topRight = new Point(DistortTool.topRight.x, DistortTool.topRight.y),
				bottomRight = new Point(DistortTool.bottomRight.x, DistortTool.bottomRight.y),
				bottomLeft = new Point(DistortTool.bottomLeft.x, DistortTool.bottomLeft.y);
		
		topLeft.transform(matrix);
		topRight.transform(matrix);
		bottomRight.transform(matrix);
		bottomLeft.transform(matrix);
		
		int w = BitmapManager.getCurrentLayerBitmap().getWidth();
		int h = BitmapManager.getCurrentLayerBitmap().getHeight();
		
		Matrix matrixFinal = new Matrix();
		//Build up the source polygon
		float[] s = new float[]{0, 0, w, 0, w, h, 0, h};
		float[] t = new float[]{topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y};
		matrixFinal.setPolyToPoly(s, 0, t, 0, 4);
		
		Bitmap b = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(BitmapManager.getCurrentLayerBitmap(), matrixFinal, filter);
		
		// The corners are not reset here, so calling apply again would map the already warped
		// layer onto the same quad once more.
		BitmapManager.setCurrentLayerBitmap(b);
	}

	/**
	 * The values match the order in which getClosestCase adds its points, because it returns the
	 * list index directly.
	 */
	private static final int CENTER = 0;
	private static final int TOP_LEFT = 1;
	private static final int TOP_RIGHT = 2;
	private static final int BOTTOM_RIGHT = 3;
	private static final int BOTTOM_LEFT = 4;
}
