package com.dalvetec.infinitestudio.ui;

/**
 * Base of the app's interface (the painter's SimpleUI); UIManager.ui holds the one in use.
 */
public abstract class UI {

	/**
	 * Turns a slider position into the text UIManager.setSliderControl shows above the thumb.
	 * The value is the position as a fraction of the slider's maximum, 0..1.
	 */
	public interface OnDisplayProgressValue {
		String getDisplayValue(float value);
	}
}
