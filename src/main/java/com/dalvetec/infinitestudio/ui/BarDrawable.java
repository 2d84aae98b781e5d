/*
 * Draws a rounded bar with a shadow whose shape follows where its view sits. draw compares the
 * view's window position and size with the display size and picks inset and offset directions for
 * each axis. It sets the corner radius from those directions, stacks the shadow layers, then
 * paints the bar on top. getPadding makes its own check in screen coordinates and reserves shadow
 * room on each side that is not flush with a screen edge.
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
import android.view.View;

import com.dalvetec.infinitestudio.Main;

public class BarDrawable extends Drawable {

    private Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float shadowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics());
    private float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics());
    private View view;

    public BarDrawable(View view){
        this.view = view;
        paint.setColor(ThemeManager.getForegroundColor());
        shadow.setColor(Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if(bounds == null) return;

        int[] location = new int[2];
        // draw works in window coordinates, while getPadding uses screen coordinates.
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = view.getContext().getResources().getDisplayMetrics().heightPixels;

        // Inset (x0, y0) and offset (x1, y1) directions depend on which screen edges the view touches
        int x0 = -1, y0 = -1, x1 = 1, y1 = 1;
        // Per axis, touching only the start edge shifts the shadow toward it (offset -1), and
        // touching only the end edge shifts it toward the end (+1). Touching both edges grows the
        // shape 1px a side each step (inset -1), and touching neither shrinks it (inset +1). A
        // full-width bar at the bottom gets x0 = -1 and y1 = 1.
        if(left <= 0 && right < width){
            x0 = 0; x1 = -1;
        } else if(left > 0 && right >= width){
            x0 = 0; x1 = 1;
        } else if(left <= 0 && right >= width){
            x0 = -1; x1 = 0;
        } else {
            x0 = 1; x1 = 0;
        }
        if(top <= 0 && bottom < height){
            y0 = 0; y1 = -1;
        } else if(top > 0 && bottom >= height){
            y0 = 0; y1 = 1;
        } else if(top <= 0 && bottom >= height){
            y0 = -1; y1 = 0;
        } else {
            y0 = 1; y1 = 0;
        }

        // When each axis touches both edges or neither, the radius becomes half the shorter side,
        // giving a pill; a 200 by 48 bounds gets 24.
        if(x0 != 0 && y0 != 0) {
            corner = Math.min(bounds.width(), bounds.height()) * 0.5f;
        } else {
            corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, Main.res.getDisplayMetrics());
        }

        RectF rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RectF trim = new RectF(rect);
        // Shadow alpha per step is 140 / shadowSize² × (step + 1); with shadowSize 4 that gives 8,
        // 17, 26 and 35.
        float maxAlpha = 140f;
        // If no direction is positive, no shadow is drawn; the bar itself always is.
        if(x0 > 0 || y0 > 0 || x1 > 0 || y1 > 0) {
            for (float i = 0; i < shadowSize; i++) {
                shadow.setAlpha((int) ((maxAlpha / (shadowSize * shadowSize)) * (1f + i)));
                trim.inset(x0, y0);
                trim.offset(x1, y1);
                drawPath(canvas, trim, corner * 1f + (shadowSize * (1f - i / (shadowSize - 1f))), shadow);
            }
        }
        // The bar moves by the full shadowSize in the chosen directions, so with inset -1 it
        // extends past the bounds by shadowSize on both sides of that axis.
        rect.inset(shadowSize * x0, shadowSize * y0);
        rect.offset(shadowSize * x1, shadowSize * y1);
        // Clearing first keeps a translucent bar from showing the shadow beneath it.
        if (paint.getAlpha() < 255) {
            PorterDuffXfermode transferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(transferMode);
            //Clear the background
            canvas.drawRoundRect(rect, corner, corner, paint);
            paint.setXfermode(null);
        }
        canvas.drawRoundRect(rect, corner, corner, paint);
    }

    void drawPath(Canvas canvas, RectF rect, float corner, Paint paint) {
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
        int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = view.getContext().getResources().getDisplayMetrics().heightPixels;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        // Each side gets shadowSize of padding unless it lies exactly on the matching screen edge;
        // a bar at left 0 that spans the screen width gets none on the left or the right.
        int x0 = left == 0 ? 0 : 1;
        int x1 = right == width ? 0 : 1;
        int y0 = top == 0 ? 0 : 1;
        int y1 = bottom == height ? 0 : 1;
        int shadowSize = (int)this.shadowSize;
        padding.set(x0 * shadowSize, y0 * shadowSize, x1 * shadowSize,  y1 * shadowSize);
        return false;
    }
}
