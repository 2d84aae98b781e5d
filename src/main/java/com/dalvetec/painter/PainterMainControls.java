/*
 * Maps hardware and gesture inputs for the painter onto work done elsewhere in the app. The public
 * int sets name the options for each input type: gesture, double tap, long press, volume keys and
 * stylus button. Volume down and up send paired messages to Main.handler: undo and redo, layer
 * down and up, and decrease and increase for size and opacity. Gestures start a camera animation
 * whose frames each post an invalidate message.
 */
package com.dalvetec.painter;

import android.animation.ValueAnimator;
import android.content.Context;

import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.painter.activities.ActivityMain;

public class PainterMainControls extends MainControls
{
	//Gesture Constants
	public static final int GESTURE_NONE = 0;
	public static final int GESTURE_FIT = 1;
	public static final int GESTURE_FLIP = 2;
	
	//Double Tap Constants
	public static final int DOUBLE_TAP_NONE = 0;
	public static final int DOUBLE_TAP_FIT = 1;
	public static final int DOUBLE_TAP_FLIP = 2;
		
	//Long Press Constants
	public static final int LONGPRESS_NONE = 0;
	/**
	 * The long-press numbering differs from the gesture and double-tap sets: FIT is 2 here and 1
	 * there. The values are therefore not interchangeable between sets.
	 */
	public static final int LONGPRESS_EYEDROPPER = 1;
	public static final int LONGPRESS_FIT = 2;
	public static final int LONGPRESS_FLIP = 3;

	//Volume Constants
	public static final int VOLUME_NONE = 0;
	public static final int VOLUME_UNDO = 1;
	public static final int VOLUME_LAYERS = 2;
	public static final int VOLUME_SIZE = 3;
	public static final int VOLUME_OPACITY = 4;
	
	//Stylus Button Constants
	public static final int STYLUS_1_NONE = 0;
	public static final int STYLUS_1_BLEND = 1;
	public static final int STYLUS_1_MENUS = 2;	
	public static final int STYLUS_1_UNDO = 3;	
	public static final int STYLUS_1_ERASER = 4;	
	public static final int STYLUS_1_EYEDROPPER = 5;	

	public static final String PREF_SETUP_VOLUME = "PREF_SETUP_VOLUME";
	
	public PainterMainControls(Context context)
	{
		super(context);
	}

	@Override
	public void handleVolumeDown(int control)
	{
		// setupVolumKeys returns false for every value, so the switch handles each press.
		// VOLUME_NONE and unknown values match no case and do nothing.
		if(setupVolumKeys(control)){
			
		}else{
			switch (control)
			{
				case VOLUME_UNDO:
					Main.handler.sendEmptyMessage(HandlerTags.UNDO_PRESSED);
					break;
				case VOLUME_LAYERS:
					Main.handler.sendEmptyMessage(ActivityMain.LAYER_DOWN_PRESSED);
					break;
				case VOLUME_SIZE:
					Main.handler.sendEmptyMessage(ActivityMain.DECREASE_SIZE_PRESSED);
					break;
				case VOLUME_OPACITY:
					Main.handler.sendEmptyMessage(ActivityMain.DECREASE_OPACITY_PRESSED);
					break;
			}
		}
	}

	@Override
	public void handleVolumeUp(int control)
	{
		// The same dispatch as handleVolumeDown, with each case sending the opposite message of
		// its pair.
		if(setupVolumKeys(control)){
			
		}else{
			switch (control)
			{
				case VOLUME_UNDO:
					Main.handler.sendEmptyMessage(HandlerTags.REDO_PRESSED);
					break;
				case VOLUME_LAYERS:
					Main.handler.sendEmptyMessage(ActivityMain.LAYER_UP_PRESSED);
					break;
				case VOLUME_SIZE:
					Main.handler.sendEmptyMessage(ActivityMain.INCREASE_SIZE_PRESSED);
					break;
				case VOLUME_OPACITY:
					Main.handler.sendEmptyMessage(ActivityMain.INCREASE_OPACITY_PRESSED);
					break;
			}
		}
	}
	
	@Override
	protected void handleGestureEvent(int control)
	{
		switch(control)
		{
			// GESTURE_FIT and GESTURE_FLIP share the values 1 and 2 with DOUBLE_TAP_FIT and
			// DOUBLE_TAP_FLIP, so either set selects the same case.
			case GESTURE_FIT:
				Camera.animateCenter(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// An invalidate message is sent on every animation frame so the canvas
						// redraws as the camera moves.
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
					}
				});
				break;
			case GESTURE_FLIP:
				// The flip pivots on the screen centre, computed in floats; a 1080-pixel-wide
				// screen gives x = 540.0.
				Camera.flip(Camera.screen_w/2.0f, Camera.screen_h/2.0f, true, new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
					}
				});
				break;
		}
	}

	private boolean setupVolumKeys(int action)
	{
		return false;
	}
}
