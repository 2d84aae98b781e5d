package com.dalvetec.infinitestudio.ui;

import android.view.View;

/**
 * Tooltips for controls without a text label.
 */
public class ToolTips {

	/**
	 * Shows the view's content description as its tooltip, on long press or mouse hover.
	 */
	public static void setup(View view) {
		view.setTooltipText(view.getContentDescription());
	}
}
