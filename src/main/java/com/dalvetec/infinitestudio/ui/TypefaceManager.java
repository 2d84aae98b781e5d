package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvetec.infinitestudio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from font files in the assets, each loaded once.
 */
public class TypefaceManager {

	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * The typeface of the asset file with this name, e.g. "roboto.ttf".
	 */
	public static Typeface getTypeface(Context context, String assetName) {
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(assetName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetName);
				typefaces.put(assetName, typeface);
			}
			return typeface;
		}
	}

	/**
	 * Applies the asset named by the view's "typeface" XML attribute; a view without one keeps
	 * its typeface.
	 */
	public static void setTypeface(AttributeSet attrs, TextView textView) {
		TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
		String assetName = a.getString(R.styleable.TypefaceTextView_typeface);
		a.recycle();
		if (assetName != null) {
			textView.setTypeface(getTypeface(textView.getContext(), assetName));
		}
	}
}
