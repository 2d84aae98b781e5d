/*
 * Draws a rounded bar in the theme foreground color with a soft black shadow stacked beneath it.
 * draw first paints a series of narrowing, downward-shifted rounded rectangles with rising alpha,
 * then paints the bar itself, inset and shifted by the shadow size. getPadding reports room for
 * that shadow.
 */
package com.dalvetec.infinitestudio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.Main;

public class BarBottomDrawable extends Drawable {

    private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics());
    private float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Main.res.getDisplayMetrics());

    public BarBottomDrawable(){
        paint.setColor(ThemeManager.getForegroundColor());
        shadow.setColor(Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if(bounds == null) return;
        RectF rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RectF trim = new RectF(rect);
        // Each of the shadowSize steps narrows the shape by 1px a side, moves it 1px down and
        // raises alpha. With shadowSize 4, the alphas are 15, 31, 47 and 63, and with corner 3 the
        // radii fall 7, 5.67, 4.33 and 3.
        for(float i = 0; i < shadowSize; i++) {
            shadow.setAlpha((int)(255f / (shadowSize * shadowSize) * (1f + i)));
            trim.inset(1,0);
            trim.offset(0,1);
            canvas.drawRoundRect(trim, corner * 1f + (shadowSize * (1f - i / (shadowSize - 1f))), corner * 1f + (shadowSize * (1f - i / (shadowSize - 1f))), shadow);
        }
        rect.inset(shadowSize, 0);
        rect.offset(0, shadowSize);
        // A translucent paint would let the shadow show through, so the bar's area is cleared
        // first with CLEAR and then painted.
        if(paint.getAlpha() < 255) {
            PorterDuffXfermode transferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(transferMode);

            //Clear the background
            canvas.drawRoundRect(rect, corner, corner, paint);

            paint.setXfermode(null);
        }
        canvas.drawRoundRect(rect, corner, corner, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Padding is shadowSize plus half the corner on top, right and bottom, and none on the
        // left; 4 + 1.5 truncates to 5.
        int size = (int)(shadowSize + corner / 2);
        padding.set(0, size, size, size);
        return false;
    }
}
