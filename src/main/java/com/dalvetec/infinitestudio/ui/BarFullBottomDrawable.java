/*
 * Draws a square-cornered bar in the theme foreground color with a shadow band along its top edge.
 * draw shifts copies of the full rectangle down one pixel at a time with rising alpha. It then
 * paints the bar shifted down by the whole shadow size, which leaves the band between them
 * visible. getPadding reserves that band on the top side.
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

public class BarFullBottomDrawable extends Drawable {

    private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics());

    public BarFullBottomDrawable(){
        paint.setColor(ThemeManager.getForegroundColor());
        shadow.setColor(Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if(bounds == null) return;
        RectF rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RectF trim = new RectF(rect);
        // Rows nearer the bar lie under more copies, so the band darkens toward it; with
        // shadowSize 4 the copies' alphas are 15, 31, 47 and 63.
        for(float i = 0; i < shadowSize; i++) {
            shadow.setAlpha((int)(255f / (shadowSize * shadowSize) * (1f + i)));
            trim.offset(0,1);
            canvas.drawRect(trim, shadow);
        }
        rect.offset(0, shadowSize);
        // Clearing under a translucent bar stops the stacked copies from showing through it.
        if(paint.getAlpha() < 255) {
            PorterDuffXfermode transferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(transferMode);

            //Clear the background
            canvas.drawRect(rect, paint);

            paint.setXfermode(null);
        }
        canvas.drawRect(rect, paint);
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
        int size = (int)(shadowSize);
        padding.set(0, size, 0, 0);
        return false;
    }
}
