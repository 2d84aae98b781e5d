/*
 * Round color swatch built on RadialSeek: it fills a circle with color, or draws a supplied
 * drawable in its place, inside the square at the view's top-left corner. Setting a background
 * color also moves the inherited progress to match that color. After setPreviousColor(true), a
 * smaller disc in the earlier color sits inside the fill, and a translucent outline is drawn
 * whenever no drawable is set.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.color.HSLColor;

public class ColorFillButton extends RadialSeek {

    private Drawable drawable;
    private Bitmap bitmap;

    public int color = 0xffff0000;
    public int prevColor = 0xffff0000;

    boolean needsMeasurement = true;
    int prevW = 0;
    int prevH = 0;

    boolean showPreviousColor = false;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorFillButton(Context context) {
        super(context);
        stroke.setAlpha(100);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
        needsMeasurement = true;
    }

    public ColorFillButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke.setAlpha(100);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
        needsMeasurement = true;
    }

    @Override
    public void draw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();
        int d = Math.min(w, h);
        if(d != prevW || d != prevH){
            needsMeasurement = true;
        }
        prevW = d;
        prevH = d;

        if (needsMeasurement) {
            needsMeasurement = false;
        }

        // Integer division runs before scaling: d 200 and padding 20 give 100 - 10 = 90, times the
        // inherited scaleValue, for a circle centered at (100, 100).
        float val = (d / 2 - getPaddingLeft() / 2) * scaleValue;

        float r = val;
        float cx = d / 2;
        float cy = d / 2;
        RectF b = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(color);
        // The drawable is refitted to the circle's bounds on every draw, so bounds set elsewhere
        // are replaced.
        if(drawable != null) {
            Rect tempBounds = new Rect();
            b.round(tempBounds);
            drawable.setBounds(tempBounds);
            drawable.draw(canvas);
        } else {
            if(showPreviousColor) {
                canvas.drawOval(b, paint);
                paint.setColor(prevColor);
                // Inner disc keeps three quarters of the outer radius, leaving a ring of the
                // current color around it.
                b.inset(r / 4f, r / 4f);
                canvas.drawOval(b, paint);
            } else {
                canvas.drawOval(b, paint);
            }
        }
        if(drawable == null) {
            // Inset by half the stroke width so the outline lies inside b; when the previous color
            // is shown, b is already inset, so the outline traces the inner disc.
            float sw = stroke.getStrokeWidth() / 2f;
            b.inset(sw, sw);
            canvas.drawOval(b, stroke);
        }
    }

    @Override
    public void setBackgroundColor(int color){
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        // The third HSL component, scaled by 100 and truncated, becomes the progress: 0.5 gives
        // 50.
        int sel = (int)(100 * hsl[2]);
        setProgress(sel);
        this.color = color;
        postInvalidate();
    }

    /**
     *
     * @param bitmap to set as drawable
     * @param elliptical clips the bitmap to a circle
     */
    public void setDrawable(Bitmap bitmap, boolean elliptical){
        if(bitmap == null){
            drawable = null;
            postInvalidate();
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Draws a circular mask into a 100x100 bitmap, then draws the source with SRC_IN, so only
        // source pixels inside the radius-50 circle at (50, 50) are kept; the masked copy replaces
        // bitmap.
        if(elliptical){
            Bitmap b = this.bitmap;
            if(b == null)
                b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(50, 50, 50, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
            bitmap = b;
        }
        drawable = new BitmapDrawable(Main.res, bitmap);
        Rect rect = new Rect(0, 0, w, h);
        drawable.setBounds(rect);
        postInvalidate();
    }

    public void setDrawable(Drawable bmd){
        drawable = bmd;
        postInvalidate();
    }

    public Drawable getDrawable(){
        return drawable;
    }

    @Override
    public void setColorFilter(int fill){
        // Only the current drawable gets the filter; with none set, nothing happens and nothing is
        // stored for a later drawable.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(fill, PorterDuff.Mode.SRC_IN);
        if(drawable != null)
            drawable.setColorFilter(filter);
    }

    /**
     * Copies the current color as the previous one, so call it before assigning a new color.
     */
    public void setPreviousColor(boolean hasPrev){
        showPreviousColor = hasPrev;
        prevColor = color;
    }
}
