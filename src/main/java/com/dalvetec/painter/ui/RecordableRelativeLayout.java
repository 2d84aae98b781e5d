/*
 * Lays out children normally and, while recording, also draws them into an offscreen ARGB bitmap
 * that can be uploaded to an OpenGL texture through View2GL. dispatchDraw keeps the bitmap sized
 * to the canvas and raises a refresh flag after each recorded frame; a GL-side caller polls
 * refresh() and then calls renderToGL with its GL context. setRecording switches the mode and, in
 * a later UI pass, turns the drawing caches off while recording. forceRefresh draws into the
 * bitmap immediately, creating it from the view size when none exists.
 */
package com.dalvetec.painter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.View2GL;

import javax.microedition.khronos.opengles.GL10;

/**
 * Specialty RelativeLayout that can record itself as a Bitmap and render that
 * Bitmap as an opengl texture 
 *
 */
public class RecordableRelativeLayout extends RelativeLayout
{
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	/**
	 * CLEAR mode wipes the bitmap to transparent before each redraw so pixels from earlier frames
	 * do not remain.
	 */
	private Paint clearPaint = new Paint();
	private boolean recording;
	/**
	 * Set when a new frame is in the bitmap and not yet taken by refresh().
	 */
	private boolean refresh;
	/**
	 * Cleared at the start of each draw and set again only after a recorded draw to a canvas other
	 * than cacheCanvas, so refresh() returns false mid-draw and after forceRefresh until such a
	 * draw.
	 */
	private boolean safeToRefresh = true;
	private View2GL ownView2GL;

	public RecordableRelativeLayout(Context context) {
		super(context);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public RecordableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public RecordableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		/* This should prevent refresh from occurring while the view is drawing */
		safeToRefresh = false;
		if(!recording)
		{
			super.dispatchDraw(canvas);
			return;
		}

		// A new bitmap and canvas are made on the first recorded draw and whenever the canvas size
		// changes.
		if(cacheBitmap == null || (canvas.getWidth() != cacheBitmap.getWidth()) || (canvas.getHeight() != cacheBitmap.getHeight())) {
			cacheBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
		}
		cacheCanvas.drawPaint(clearPaint);
		// Children are drawn to the bitmap first and then, unless this call is drawing the bitmap
		// itself, to the real canvas.
		super.dispatchDraw(cacheCanvas);		
		
		/* Dont dispatchDraw to canvas if it is the cacheCanvas */
		if(canvas != cacheCanvas)
			super.dispatchDraw(canvas);
		/* only refresh if canvas is not the cacheCanvas */
		if((canvas != cacheCanvas && canvas != cacheCanvas)) {
			safeToRefresh = true;
			refresh = true;
		}
	}
	
	/*
	 * Must supply enabled as parameter, Runnable probably doesn't run immediately
	 */
	public void setRecording(final boolean enabled) {
		if(enabled != recording) {
			recording = enabled;
			post(new Runnable() {
				@Override
				public void run() {
					// The drawing caches are off while recording and back on when it stops;
					// requestLayout triggers a fresh layout and draw.
					setDrawingCacheEnabled(!enabled);
					setChildrenDrawingCacheEnabled(!enabled);
					requestLayout();
				}
			});
		}
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	public void renderToGL(GL10 gl, View2GL view2gl) {
		// Nothing is rendered until recording is on and at least one frame has been captured.
		if(cacheBitmap == null || !recording) return;
		
		int width = cacheBitmap.getWidth();
		int height = cacheBitmap.getHeight();
		// A View2GL created here is kept in ownView2GL and reused; the caller's instance is
		// unchanged.
		if(view2gl == null || view2gl.getTextureWidth() != width || view2gl.getTextureHeight() != height) {
			// The owned View2GL is rebuilt only when the bitmap size changes, and its old surface
			// is released first.
			if(ownView2GL == null || ownView2GL.getTextureWidth() != width || ownView2GL.getTextureHeight() != height) {
				if(ownView2GL != null)
					ownView2GL.releaseSurface(gl);
				ownView2GL = new View2GL(gl, width, height);
			}
			view2gl = ownView2GL;
		}

		Canvas canvas = view2gl.onDrawViewBegin();
		// End and frame upload run only when the View2GL supplied a canvas to draw on.
		if(canvas != null) {
			canvas.drawPaint(clearPaint);
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
			view2gl.onDrawViewEnd();
			view2gl.onDrawFrame(gl);
		}
	}
	
	/**
	 * Consumes the flag, so one new frame yields true once; two calls after a single draw return
	 * true, then false.
	 */
	public boolean refresh() {
		if(!safeToRefresh) return false;
		if(!refresh) return false;
		refresh = false;
		return true;
	}
	
	public void forceRefresh() {
		// Has no effect unless recording; the bitmap is created here only if the view already has
		// a positive size.
		if(recording) {
			Debugger.startTracking();
			invalidate();
			if(cacheCanvas == null) {
				int width = getWidth();
				int height = getHeight();
				if(width > 0 && height > 0) {
					cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					cacheCanvas = new Canvas(cacheBitmap);
				}
			}
			if(cacheCanvas != null) {
				dispatchDraw(cacheCanvas);
				refresh = true;
			}
		}
	}
}
