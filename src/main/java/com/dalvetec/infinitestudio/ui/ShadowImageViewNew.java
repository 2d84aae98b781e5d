/*
 * Paints a faint white disc behind the image and tints the image white on every draw; setShadow
 * only requests a redraw.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadowImageViewNew extends ImageView {

    private Paint paint;

    public ShadowImageViewNew(Context context) {
        super(context);
    }

    public ShadowImageViewNew(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShadowImageViewNew(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Built on the first draw and reused; alpha 60 of 255 keeps the disc faint.
        if(paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setAlpha(60);
        }
        // Drawn before super.onDraw so it sits behind the image; the radius is 40% of the width,
        // so a 100px view gets an 80px-wide disc.
        canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f, canvas.getWidth() * 0.4f, paint);
        setColorFilter(Color.WHITE);
        super.onDraw(canvas);
    }

    public void setShadow(boolean shadow) {
        invalidate();
    }


}
