package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that takes its typeface from the "typeface" XML attribute, an asset font file.
 */
public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context) {
		super(context);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Typeface loading is skipped in the layout editor preview.
		if (!isInEditMode()) TypefaceManager.setTypeface(attrs, this);
	}
}
