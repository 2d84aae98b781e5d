/*
 * Wraps OpenGL rendering in a view that hands all gesture interpretation to one
 * GestureViewController. Each constructor builds that controller, and the view holds it for its
 * whole lifetime. The view keeps no gesture state of its own. Every listener setter forwards
 * straight to the controller, so the setters can be used right after construction.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A GLSurfaceView whose input goes through a GestureViewController. Touch, generic motion (the
 * mouse wheel) and window focus (which sets the edge sizes) are handed to the controller, and the
 * listener setters are passed on to it.
 */
public class GestureGLSurfaceView extends GLSurfaceView {

	private GestureViewController controller;

	public GestureGLSurfaceView(Context context) {
		super(context);
		// The controller is given this view, so both constructors must create it. A constructor
		// without this line would leave controller null, and every event or setter would then
		// throw a NullPointerException.
		controller = new GestureViewController(this);
	}

	public GestureGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		controller = new GestureViewController(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events never reach GLSurfaceView's own handling; whether an event counts as
		// consumed is decided entirely by the controller.
		return controller.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Generic motion that the controller declines falls through to the superclass. Because of
		// the short-circuit, the superclass never sees events the controller has consumed.
		return controller.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Focus changes reach the superclass before the controller, so the base view's own
		// handling stays intact.
		super.onWindowFocusChanged(hasWindowFocus);
		controller.onWindowFocusChanged(hasWindowFocus);
	}

	public void setTopEdgePullListener(GestureViewController.OnPullListener l) {
		controller.setTopEdgePullListener(l);
	}

	public void setMouseScrollListener(GestureViewController.OnMouseScrollListener l) {
		controller.setMouseScrollListener(l);
	}

	public void setFingerListener(GestureViewController.OnFingerListener l) {
		controller.setFingerListener(l);
	}

	public void setStylusListener(GestureViewController.OnStylusListener l) {
		controller.setStylusListener(l);
	}

	public void setTwoFingerListener(GestureViewController.OnTwoFingerListener l) {
		controller.setTwoFingerListener(l);
	}

	public void setThreeFingerSlideVerticalListener(GestureViewController.OnThreeFingerSlideVerticalListener l) {
		controller.setThreeFingerSlideVerticalListener(l);
	}

	public void setThreeFingerSlideHorizontalListener(GestureViewController.OnThreeFingerSlideHorizontalListener l) {
		controller.setThreeFingerSlideHorizontalListener(l);
	}

	public void setThreeFingerListener(GestureViewController.OnThreeFingerListener l) {
		controller.setThreeFingerListener(l);
	}

	public void setFourFingerListener(GestureViewController.OnFourFingerListener l) {
		controller.setFourFingerListener(l);
	}

	public void setHoverListener(GestureViewController.HoverListener l) {
		controller.setHoverListener(l);
	}

	public void setOnDoubleTapListener(GestureViewController.OnDoubleTapListener l) {
		controller.setOnDoubleTapListener(l);
	}

	public void setOnLongpressListener(GestureViewController.OnLongpressListener l) {
		controller.setOnLongpressListener(l);
	}

	public void setOnLongpressMoveListener(GestureViewController.OnLongpressMoveListener l) {
		controller.setOnLongpressMoveListener(l);
	}
}
