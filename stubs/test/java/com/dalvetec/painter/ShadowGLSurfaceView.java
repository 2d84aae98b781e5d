/*
 * Two posted runnables do the work: surface applies the size waiting in pendingWidth and
 * pendingHeight, and frame draws, while surfacePosted and framePosted keep each one queued at most
 * once. When canDraw refuses a frame, nothing is posted, and renderRequested stays set until
 * changeSurface or onResume posts the frame.
 */
package com.dalvetec.painter;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the GL thread of android.opengl.GLSurfaceView, which under Robolectric never calls
 * its Renderer. A Robolectric shadow (registered in src/test/resources/robolectric.properties, in
 * place of Robolectric's own, which only stubs onPause/onResume): no thread and no EGL are made;
 * the renderer runs on the main looper instead.
 *
 * - setRenderer keeps the renderer. Once the view is laid out with a size (and is not paused),
 *   onSurfaceCreated (once) and onSurfaceChanged(width, height) are posted to the main looper, and
 *   then a first frame; a new size posts onSurfaceChanged again. The GL10 and EGLConfig handed over
 *   are null.
 * - queueEvent posts the runnable to the main looper, in order with frames, whether or not there is
 *   a surface (as GLSurfaceView runs queued events).
 * - requestRender posts one frame (onDrawFrame) to the main looper; requests made while one is
 *   waiting share it. Without a surface, or while paused, the request waits for them.
 * - RENDERMODE_CONTINUOUSLY (GLSurfaceView's default) draws a frame, then posts the next one
 *   FRAME_MILLIS later on the looper's clock: frames run only as the clock advances (e.g.
 *   ShadowLooper.idleFor), so idling the looper never loops. RENDERMODE_WHEN_DIRTY draws only on
 *   request. A frame asked for while onDrawFrame runs is also posted FRAME_MILLIS later.
 * - After a frame the view counts its surface as drawn (SurfaceView.mDrawFinished), so drawing
 *   the window punches a hole where the surface shows, as on a device.
 * - onPause stops frames; onResume lets them run again. Detached from its window the view draws
 *   nothing; attached and laid out again, it calls onSurfaceCreated and onSurfaceChanged anew.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	/** Interval between frames while rendering continuously, on the main looper's clock. */
	public static final long FRAME_MILLIS = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean created;
	private int surfaceWidth;
	private int surfaceHeight;
	private int pendingWidth;
	private int pendingHeight;
	private boolean surfacePosted;
	private boolean paused;
	private boolean detached;
	private boolean renderRequested;
	private boolean framePosted;
	private boolean drawing;
	private int framesDrawn;

	private final Runnable surface = new Runnable() {
		@Override
		public void run() {
			surfacePosted = false;
			changeSurface();
		}
	};

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			framePosted = false;
			drawFrame();
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		if(this.renderer != null) {
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		}
		this.renderer = renderer;
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				sizeChanged(right - left, bottom - top);
			}
		});
		realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				detached = false;
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// the GL thread ends with its context: attached again, the surface is created anew
				detached = true;
				created = false;
				ReflectionHelpers.setField(realView, "mDrawFinished", false);
				surfaceWidth = 0;
				surfaceHeight = 0;
			}
		});
		sizeChanged(realView.getWidth(), realView.getHeight());
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		if(renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			throw new IllegalArgumentException("renderMode");
		}
		this.renderMode = renderMode;
		if(renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) scheduleFrame(0);
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		renderRequested = true;
		scheduleFrame(0);
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		if(r == null) {
			throw new IllegalArgumentException("r must not be null");
		}
		handler.post(r);
	}

	@Implementation
	protected void onPause() {
		// Only frames stop here: created stays true, so onResume brings no new onSurfaceCreated.
		// GLSurfaceView, by default, releases its EGL context on pause and calls onSurfaceCreated
		// again once resumed.
		paused = true;
	}

	@Implementation
	protected void onResume() {
		paused = false;
		if(pendingWidth > 0 && pendingHeight > 0) postSurface();
		scheduleFrame(0);
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		sizeChanged(w, h);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
		surfaceWidth = 0;
		surfaceHeight = 0;
	}

	@Implementation
	protected void surfaceRedrawNeeded(SurfaceHolder holder) {
		requestRender();
	}

	@Implementation
	protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
		requestRender();
		// finishDrawing is posted whether or not a frame gets drawn, unlike GLSurfaceView, which
		// calls it only after the next frame has been drawn.
		handler.post(finishDrawing);
	}

	/** The renderer given to setRenderer. */
	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	/** Whether onSurfaceCreated has been called. */
	public boolean isSurfaceCreated() {
		return created;
	}

	/** How many times onDrawFrame has been called. */
	public int getFramesDrawn() {
		return framesDrawn;
	}

	private void sizeChanged(int width, int height) {
		if(renderer == null || width <= 0 || height <= 0) return;
		if(width == surfaceWidth && height == surfaceHeight) return;
		pendingWidth = width;
		pendingHeight = height;
		postSurface();
	}

	private void postSurface() {
		if(surfacePosted) return;
		surfacePosted = true;
		handler.post(surface);
	}

	private void changeSurface() {
		if(paused || detached || pendingWidth <= 0 || pendingHeight <= 0) return;
		if(pendingWidth == surfaceWidth && pendingHeight == surfaceHeight) return;
		surfaceWidth = pendingWidth;
		surfaceHeight = pendingHeight;
		pendingWidth = 0;
		pendingHeight = 0;
		if(!created) {
			created = true;
			renderer.onSurfaceCreated(null, null);
		}
		renderer.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
		renderRequested = true;
		scheduleFrame(0);
	}

	private boolean canDraw() {
		return renderer != null && created && surfaceWidth > 0 && !paused && !detached;
	}

	private void scheduleFrame(long delay) {
		if(framePosted || !canDraw()) return;
		if(renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY && !renderRequested) return;
		framePosted = true;
		// a frame asked for while one is drawn follows it a frame later
		handler.postDelayed(frame, drawing ? FRAME_MILLIS : delay);
	}

	private void drawFrame() {
		if(!canDraw()) return;
		if(renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY && !renderRequested) return;
		renderRequested = false;
		drawing = true;
		try {
			renderer.onDrawFrame(null);
		} finally {
			drawing = false;
		}
		framesDrawn++;
		// as after GL's swap: the view punches its hole in the window, the surface shows through
		ReflectionHelpers.setField(realView, "mDrawFinished", true);
		scheduleFrame(FRAME_MILLIS);
	}
}
