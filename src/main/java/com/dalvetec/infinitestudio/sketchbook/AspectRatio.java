/*
 * Keeps the chosen canvas aspect ratio as static state, loaded from shared preferences, and turns
 * it into a width and height ratio pair, into bounds of that ratio with about the same pixel area
 * as a given size, and into a stroked frame the size of the camera. init must run before draw or
 * getRect, since it builds the paint and the first rect. refreshRect reads Camera.w and Camera.h
 * again, so it has to be called after those change, or the frame keeps the old size.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class AspectRatio {
	public final static String PREF_RATIO_TYPE = "PREF_RATIO_TYPE_3";
	private static SharedPreferences prefs;

	public static int type = AspectRatio.SCREEN_SIZE;
	
	public final static int STANDARD = 0;
	public final static int STANDARD_HD = 1;
	public final static int THEATRICAL = 2;
	public final static int THEATRICAL_WIDE = 3;
	public final static int SCREEN_SIZE = 4;
	public final static int MANGA_PAGE = 5;

	public final static int A4 = 10;
	public final static int A5 = 11;
	public final static int A6 = 12;
	public final static int B4 = 13;
	public final static int B5= 14;
	public final static int B6 = 15;
	
	private static Paint framePaint;

	private static RectF rect;
	
	public static void init(SharedPreferences prefs){
		AspectRatio.prefs = prefs;
		// The stored type wins; SCREEN_SIZE stays only when nothing has been saved yet.
		type = prefs.getInt(PREF_RATIO_TYPE, type);
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
		framePaint.setAlpha(100);
		framePaint.setStrokeJoin(Paint.Join.MITER);
		refreshRect();
	}

	public static float getWidthRatio(){
		switch(type){
			case STANDARD : return 4f;
			case STANDARD_HD : return 16f;
			case THEATRICAL : return 1.85f;
			case THEATRICAL_WIDE : return 2.39f;
			case A4 : return 210;
			case A5 : return 148;
			case A6 : return 105;
            case B4 : return 250;
            case B5 : return 176;
            case B6 : return 125;
			case MANGA_PAGE: return 5f;
		}
		// SCREEN_SIZE and any unlisted type fall through to 1, giving a square ratio.
		return 1f;
	}

	public static float getHeightRatio(){
		switch(type){
			case STANDARD : return 3f;
			case STANDARD_HD : return 9f;
			case THEATRICAL : return 1f;
			case THEATRICAL_WIDE : return 1f;
			case A4 : return 297;
			case A5 : return 210;
			case A6 : return 148;
            case B4 : return 353;
            case B5 : return 250;
            case B6 : return 176;
			case MANGA_PAGE: return 7f;
		}
		return 1f;
	}

	public static void draw(Canvas canvas){
		canvas.drawRect(rect, framePaint);
	}
	
	public static void refreshRect(){
		rect = new RectF(0, 0, Camera.w, Camera.h);
	}
	
	public static Rect getNewBounds(int width, int height){
		Rect original = new Rect(0, 0, width, height);
		if(type == SCREEN_SIZE) return original;
		// The ratios stay fractional, so THEATRICAL keeps its 1.85 width.
		float targetWidth = getWidthRatio();
		float targetHeight = getHeightRatio();
		RectF target = new RectF(0, 0, targetWidth, targetHeight);
		targetWidth = target.width();
		targetHeight = target.height();
		// The scale is the square root of the input area over the ratio area, so the result keeps
		// about the same pixel count. For 1000x1000 with STANDARD, sqrt(1000000 / 12) is about
		// 288.7, giving 1154x866.
		float scale = (float) Math.sqrt((float)(width * height) / (float) (targetWidth * targetHeight));
		// A zero or NaN ratio would give a degenerate rect, so the input size is used unchanged.
		if(targetWidth == 0
				|| targetHeight == 0
				|| Float.isNaN(scale)
				|| Float.isNaN(targetWidth)
				|| Float.isNaN(targetHeight)){
			scale = 1; //fall back to the original size
			targetWidth = width;
			targetHeight = height;
		}
		int maxWidth = (int) (targetWidth * scale);
		int maxHeight = (int) (targetHeight * scale);
		original.set(0, 0, maxWidth, maxHeight);
		return original;
	}
	
	public static RectF getRect() {
		return rect;
	}
}
