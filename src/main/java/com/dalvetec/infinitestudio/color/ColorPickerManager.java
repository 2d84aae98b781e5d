/*
 * Builds the colour picker view chosen by the static type field. Each constant maps to one view
 * class. Any other value falls back to HSBCircleSquare, the same view as type 2.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.view.View;

public class ColorPickerManager {
	
	public static final int COLOR_WHEEL_SQUARE_BOTTOM = 0;
	public static final int COLOR_WHEEL_SQUARE_LEFT = 1;
	public static final int COLOR_WHEEL_CIRCLE_SQUARE = 2;
	public static final int COLOR_WHEEL_CIRCLE_DIAMOND = 3;
	public static final int COLOR_WHEEL_CIRCLE_TRIANGLE = 4;
    public static final int COLOR_WHEEL_ARCS = 5;

	/**
	 * Defaults to 0, which selects SVSquare until it is set.
	 */
	public static int type;
	
	public static View getColorPickerView(Context context) {
		switch(type) {
		case(COLOR_WHEEL_SQUARE_BOTTOM):
			return new SVSquare(context);
		case(COLOR_WHEEL_SQUARE_LEFT):
			return new HSBCircleOrb(context);
		case(COLOR_WHEEL_CIRCLE_SQUARE):
			return new HSBCircleSquare(context);
		case(COLOR_WHEEL_CIRCLE_DIAMOND):
			return new HSBCircleDiamond(context);
		case(COLOR_WHEEL_CIRCLE_TRIANGLE):
			return new HSBCircleTriangle(context);
        case(COLOR_WHEEL_ARCS):
            return new RGBWheel(context);
		}
		// Reached for any value outside 0–5.
		return new HSBCircleSquare(context);
	}

}
