/*
 * A text view that auto-fits its text size through its superclass. When it is built from XML, it
 * is also limited to one line and given a typeface picked from its layout attributes.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

public class AutofitTypefaceTextView extends AutofitTextView {

    private boolean setLines = true;

    /**
     * When built from code, neither the one-line limit nor the typeface is applied.
     */
    public AutofitTypefaceTextView(Context context) {
        super(context);
    }

    public AutofitTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(setLines) setLines(1);
        // The typeface lookup is skipped in the layout editor preview, where isInEditMode is true.
        if(!isInEditMode()) TypefaceManager.setTypeface(attrs, this);
    }

    public AutofitTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(setLines) setLines(1);
        if(!isInEditMode()) TypefaceManager.setTypeface(attrs, this);
    }

    @Override
    public void setLines(int paramInt) {
        super.setLines(paramInt);
        setLines = false;
    }
}
