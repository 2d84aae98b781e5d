/*
 * Lets the user drag the current layer. onDown and onMove build up a pixel offset in tx, ty. draw
 * previews the shifted layer through the view matrix, and apply writes the offset into a new layer
 * bitmap. All state is static and shared. init must run first because draw and onMove use the
 * matrices it stores, and init also sets the offset back to zero.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;

public class MoveTool {

	private static Matrix matrix;
	private static Matrix reverseMatrix;
	/**
	 * Last touch position in screen coordinates; onMove moves it forward after each step so the
	 * same movement is never added twice.
	 */
	private static float downX, downY;
	private static float tx,ty;

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static boolean set = true;
	
	public static void init(Matrix matrix, Matrix reverseMatrix) {
		stroke.setStyle(Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(2);
		stroke.setAlpha(200);
		
		set = true;

		MoveTool.matrix = matrix;
		MoveTool.reverseMatrix = reverseMatrix;
		
		tx = 0;
		ty = 0;
	}

	public static void draw(Canvas canvas) {
		// Scratch bitmap the same size as the layer, so content shifted past its edges is cut off:
		// with tx = 15 the rightmost 15 columns drop out and the leftmost 15 stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(),
				BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bitmap);
		tempCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), tx, ty, null);
		canvas.drawBitmap(bitmap, matrix, null);
		Path path = new Path();
		path.moveTo(0,0);
		
		path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), 0);
		path.lineTo(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight());
		path.lineTo(0, BitmapManager.getCurrentLayerBitmap().getHeight());
		
		path.close();
		// The outline marks the unshifted layer bounds and is mapped to the screen with the same
		// matrix as the bitmap.
		path.transform(matrix);
		canvas.drawPath(path,stroke);
	}

	public static void onDown(float x, float y) {
		downX = x;
		downY = y;
	}
	
	public static void onMove(float x, float y) {
		// Adds only the step since the last event, mapped from screen to layer pixels, so tx, ty
		// accumulate; at zoom 1 a move of 10 then 5 to the right gives tx = 15.
		float[] delta = {x - downX, y - downY};
		reverseMatrix.mapVectors(delta);
		tx += delta[0];
		ty += delta[1];
		downX = x;
		downY = y;
	}

	public static void onUp() {
	}

	public static void apply(Matrix matrix) {
		Point offset = new Point(tx, ty);
		Bitmap bitmap = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(),
				BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), offset.x, offset.y,
				null);
		// The shifted copy replaces the layer, so pixels pushed outside its bounds are lost here
		// just as in the preview.
		BitmapManager.setCurrentLayerBitmap(bitmap);
	}
}
