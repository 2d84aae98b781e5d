/*
 * Draws a size indicator over the RadialSeek state: a stroked ring that grows as progress nears
 * the maximum, over a faint filled disc of the full radius. setColorFilter recolours both paints
 * so they follow the tint.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

public class SizeButton extends RadialSeek {

    private Paint paint, stroke;

    public SizeButton(Context context) {
        super(context);
        setup();
    }

    public SizeButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup();
    }

    private void setup() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics()));
        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setAlpha(60);
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer half of the shorter side, also used as the centre, so both circles sit in the
        // top-left square of the view.
        float size = Math.min(getWidth(), getHeight()) / 2;
        float radius = (size - getPaddingLeft() / 2) * scaleValue;
        RectF rect = new RectF(size - radius, size - radius, size + radius, size + radius);
        RectF outer = new RectF(rect);

        // The progress fraction, capped at 1, maps the inset from 0.9 down to 0.2 of the radius;
        // with radius 50 at half progress the inset is (0.5*0.7+0.2)*50 = 27.5, leaving a 22.5
        // ring.
        float shrink = ((1.0f - Math.min((float) getProgress() / getMax(), 1)) * 0.7f + 0.2f) * radius;
        rect.inset(shrink, shrink);
        canvas.drawOval(rect, paint);
        float extra = stroke.getStrokeWidth() / 2.0f;
        rect.inset(extra, extra);
        // The stroke paint keeps the default fill style, so this fills the outer disc.
        canvas.drawOval(outer, stroke);
    }

    @Override
    public void setColorFilter(int color){
        super.setColorFilter(color);
        paint.setColor(color);
        stroke.setColor(color);
        // setColor overwrites alpha, so the faint level is set again.
        stroke.setAlpha(60);
        invalidate();
    }

}
