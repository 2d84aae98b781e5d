package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a view that ViewAnimationUtils.createCircularReveal reveals. The platform's circular
 * reveal clips the view itself, so the layout needs nothing beyond a FrameLayout.
 */
public class RevealFrameLayout extends FrameLayout {

	public RevealFrameLayout(Context context) {
		super(context);
	}
}
