package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Remembers where it was last touched. getX() and getY() report that point, in this view's own
 * coordinates, instead of the view's position. It consumes nothing: touches pass on to its
 * children, or to the views under it.
 */
public class TouchView extends FrameLayout {

	private float touchX;
	private float touchY;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public float getX() {
		return touchX;
	}

	@Override
	public float getY() {
		return touchY;
	}
}
