/*
 * Scales a brush head bitmap, or the default circle when none is given, and stores it in the
 * static slot for the current tool mode, lazily loading the shared warp bitmap the first time.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class BrushHeadManager {

	public static Bitmap paintHead;
	public static Bitmap eraseHead;
	public static Bitmap blendHead;
	
	public static Bitmap warp;
	
	public static void setBrushHead(Bitmap source){
		Bitmap head = source;

		if(head == null){
			head = BitmapFactory.decodeResource(Main.res, R.drawable.head_default_circle);
		}
		
		if(head != null){
			int size = Math.min(head.getWidth(), head.getHeight());
			if(size > 0){
				int newSize = 16;
				// Scales so the shorter side becomes 16 pixels while keeping the aspect ratio;
				// e.g. a 32x48 head gives scale 0.5 and a 16x24 result.
				float scale = (float)newSize/(float)size;
				int newWidth = (int)(head.getWidth() * scale);
				int newHeight = (int)(head.getHeight() * scale);
				head = Bitmap.createScaledBitmap(head, newWidth, newHeight, true);
			}
		}
		
		// Erasing is checked before blending, so exactly one slot changes per call.
		if(PainterLib.isErasing()){
			
			eraseHead = head;
			
		} else if(PainterLib.isBlending()) {
			
			blendHead = head;
			
		} else {
			
			paintHead = head;
			
		}
		
		// Loaded only once; its shorter side is scaled to 64 pixels the same way as the head.
		if(warp == null){
			warp = BitmapFactory.decodeResource(Main.res, R.drawable.test_warp);
			if(warp != null){
				int mainSize = Math.min(warp.getWidth(), warp.getHeight());
				if(mainSize > 0){
					int newMainSize = 64;
					float mainScale = newMainSize/(float)mainSize;
					int newWidth = (int)(warp.getWidth() * mainScale);
					int newHeight = (int)(warp.getHeight() * mainScale);
					warp = Bitmap.createScaledBitmap(warp, newWidth, newHeight, true);
				}
			}
		}
		
	}
	
}
