/*
 * Draws the colors of a ColourLovers.Palette inside the view's padded area, drawing nothing until
 * a non-empty palette is set.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PaletteView extends View {

	public PaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    ColourLovers.Palette palette;

    /**
     * postInvalidate schedules the redraw, so this may be called from outside the UI thread.
     */
    public void setPalette(ColourLovers.Palette palette){
        this.palette = palette;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if(palette == null)return;
        if(palette.colors.isEmpty())return;

        // Padding is subtracted on every side, so the palette draws only inside the padded area.
        Rect rect = new Rect(getPaddingLeft(),getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
        this.palette.draw(canvas,rect);
    }

}
