/*
 * Holds the integer codes sent as Message.what to the static handler in Main. Main acts on CLOSE,
 * SHOW_ZOOM, HIDE_ZOOM and the upload dialog codes itself and passes every code on to
 * handleMessageCall.
 */
package com.dalvetec.infinitestudio;

public class HandlerTags {
	
	/**
	 * Codes must stay distinct, because the handler tells messages apart only by these values in a
	 * switch.
	 */
	public static final int CLOSE = 0;
	public static final int LIGHT_VIBRATE = 1;
	
	public static final int INVALIDATE = 2;
	public static final int MENU_PRESSED = 3;
	public static final int UNDO_PRESSED = 4;
	public static final int REDO_PRESSED = 5;
	public static final int LAUNCH_REDRAW = 6;
	public static final int DISMISS_REDRAW = 7;
	
	//ui update messages
	public static final int SHOW_ZOOM = 8;
	public static final int HIDE_ZOOM = 9;
	public static final int UPDATE = 10;
	public static final int UPDATE_LAYERS = 11;
	public static final int LAUNCH_UPLOAD_DIALOG = 12;
	public static final int DISMISS_UPLOAD_DIALOG = 13;
	
}
