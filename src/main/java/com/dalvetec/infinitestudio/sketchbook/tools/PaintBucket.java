/*
 * Samples the color of the current layer under the finger, shows it in a ring preview and reports
 * the last touched point through listener when the finger lifts. onDown and onMove each resample
 * the pixel with getColor and recolor newFullPaint. draw maps the stored point to the screen with
 * the camera matrix and paints only while down is set. Tolerance and opacity are kept in shared
 * preferences by load and save.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class PaintBucket {

	public static final String PREF_PAINTBUCKET_OPACITY = "PREF_PAINTBUCKET_OPACITY";
	public static final String PREF_PAINTBUCKET_TOLERENCE = "PREF_PAINTBUCKET_TOLERENCE";

	public interface OnFillListener {
		void onFill(int x, int y);
	}

	public static OnFillListener listener;
	private static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static int color = Color.BLACK;
	private static int w = 100;
	public static int tolerance = 60;
	public static int opacity = 255;
	public static float smooth = 0.5f;

	private static int prevX, prevY;
	private static boolean down;
	private static boolean filling;

	public static void init() {
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		newFullPaint.setStyle(Style.FILL);
		stroke.setColor(0xFFCCCCCC);
		stroke.setDither(true);
		stroke.setStyle(Style.STROKE);
		stroke.setStrokeJoin(Join.ROUND);
		stroke.setStrokeCap(Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		// The ring size ends up as the smallest of screen width, screen height and 460. On a 1080
		// by 1920 screen w becomes 460, so draw uses radii of 57 and 115.
		w = Camera.screen_w;
		if (w > 854)
			w = 854;
		if (w > 480)
			w = 480;
		if (w > Camera.screen_h)
			w = (int) Camera.screen_h;
		if (w > 460)
			w = 460;
	}

	public static void onDown(int x, int y) {
		Point pixel = new Point(x, y);
		prevX = (int) pixel.x;
		prevY = (int) pixel.y;
		
		color = getColor(x, y, BitmapManager.getCurrentLayerBitmap(), null);
		newFullPaint.setColor(color);
		// Alpha is forced to 255, so a fully transparent sample previews as opaque black.
		newFullPaint.setAlpha(255);
		down = true;
	}

	public static void onMove(int x, int y) {
		Point pixel = new Point(x, y);
		prevX = (int) pixel.x;
		prevY = (int) pixel.y;
		
		color = getColor(x, y, BitmapManager.getCurrentLayerBitmap(), null);
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
	}

	public static void onUp() {
		if (!down)
			return;
		down = false;
		// listener is called without a check and so must be set before the first lift; cancel
		// clears down, so a lift after it reports nothing.
		listener.onFill(prevX, prevY);
	}

	public static void draw(Canvas canvas) {
		if (!down)
			return;

		Point pixel = new Point(prevX, prevY);
		pixel.transform(Camera.getMatrix());
		int x = (int) pixel.x, y = (int) pixel.y;
		
		Path path = new Path();
		
		// The inner circle runs opposite to the outer one, so under the default winding fill it
		// cuts a hole and the path paints as a ring.
		path.addCircle(x,y,w/8,Direction.CCW);
		path.addCircle(x,y,w/4,Direction.CW);
		
		canvas.save();
		canvas.drawPath(path, newFullPaint);
		canvas.drawPath(path, stroke);
		canvas.restore();
	}

	public static Point getPoint() {
		return new Point(prevX,prevY);
	}

	public static int getColor(int x, int y, Bitmap bitmap, Bitmap below) {
		Bitmap temp = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		// Shifting by -x, -y puts pixel (x, y) on the single output pixel. below is drawn first so
		// bitmap blends over it, and a point outside both bitmaps returns 0 because the scratch
		// pixel starts cleared.
		if (below != null)
			canvas.drawBitmap(below, -x, -y, null);
		canvas.drawBitmap(bitmap, -x, -y, null);
		return temp.getPixel(0, 0);
	}

	public static void cancel() {
		down = false;
	}
	
	public static void load() {
		tolerance = Main.prefs.getInt(PREF_PAINTBUCKET_TOLERENCE, 60);
		opacity = Main.prefs.getInt(PREF_PAINTBUCKET_OPACITY,255);
	}
	
	public static void save(){
		SharedPreferences.Editor editor = Main.prefs.edit();
		editor.putInt(PREF_PAINTBUCKET_TOLERENCE,tolerance);
		editor.putInt(PREF_PAINTBUCKET_OPACITY, opacity);
		editor.commit();
	}
}
