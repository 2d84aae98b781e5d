/*
 * View base that holds a current and previous float value, an x/y point and measured size for
 * drawing code to read. The value setters schedule a redraw from any thread through
 * postInvalidate. Each window focus change re-reads width, height and button dimensions before
 * invalidating.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvetec.infinitestudio.R;

public class SweepView extends View {
	protected RectF oval = new RectF();

	public float value;
	public float prevValue;
	int w, h, center;
	protected int x, y;
	protected float buttonSize, buttonSizeLarge;

	public SweepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	/**
	 * Not called by the constructor, so both button sizes stay zero until the first focus change.
	 */
	public void init() {
		buttonSize = getResources().getDimension(R.dimen.button_size);
		buttonSizeLarge = getResources().getDimension(R.dimen.button_size_large);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// Size is captured only here, so w and h are zero until the window focus first changes.
		w = getWidth();
		h = getHeight();
		init();
		invalidate();
	}
	
	public void setPreviousValue(float value) {
		prevValue = value;
		postInvalidate();
	}

	public void setValue(float value) {
		this.value = value;
		
		postInvalidate();
	}
	
	/**
	 * Stores the point without invalidating; it appears only on the next redraw.
	 */
	public void update(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
}
