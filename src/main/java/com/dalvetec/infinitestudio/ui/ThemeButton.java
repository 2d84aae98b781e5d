/*
 * Draws one theme as a round swatch: a faint dark ring behind four 90-degree pie wedges in the
 * theme's background, foreground, icon and accent colors. The swatch is drawn at reduced size
 * unless ThemeManager.isTheme accepts the held theme. Either setTheme overload changes the colors
 * shown and schedules a redraw.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ThemeButton extends View {

    ThemeManager.Theme theme = new ThemeManager.Theme();

    /**
     * 2dp in pixels for the current density, e.g. 6px at density 3.
     */
    private final float STROKE_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    public ThemeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        int centerX, centerY;
        float radius;
        int width = getWidth(), height = getHeight();

        // Integer division: 101x80 with left padding 10 gives 40 - 5 = 35.
        radius = (Math.min(width, height) / 2 - getPaddingLeft() / 2);
        radius -= (0.5f * STROKE_SIZE);
        if (!ThemeManager.isTheme(theme)) {
            radius *= 0.6f; // shrink when not the current theme
        }
        centerX = width / 2;
        centerY = height / 2;
        // draw outer ring
        paint.setColor(Color.argb(40, 0, 0, 0));
        // Half a stroke larger than the wedges and drawn first, so only that band shows around
        // them; with a 6px stroke the ring is back at 35 and the wedges at 32.
        canvas.drawCircle(centerX, centerY, radius + (0.5f * STROKE_SIZE), paint);

        // draw quarter pie charts for each color
        RectF rect = new RectF(centerX - radius,
                centerY - radius, centerX + radius,
                centerY + radius);
        paint.setColor(theme.backgroundColor);
        // Angles start at three o'clock and run clockwise, so background fills the lower right
        // quarter and accent the upper right.
        canvas.drawArc(rect, 0, 90, true, paint);
        paint.setColor(theme.foregroundColor);
        canvas.drawArc(rect, 90, 90, true, paint);
        paint.setColor(theme.iconColor);
        canvas.drawArc(rect, 180, 90, true, paint);
        paint.setColor(theme.accentColor);
        canvas.drawArc(rect, 270, 90, true, paint);
    }

    public void setTheme(ThemeManager.Theme theme) {
        this.theme = theme;
        postInvalidate();
    }

    /**
     * Changes the held Theme in place, so any other reference to that object sees the new colors.
     */
    public void setTheme(int foreground, int background, int icon, int accent){
        theme.foregroundColor = foreground;
        theme.backgroundColor = background;
        theme.iconColor = icon;
        theme.accentColor = accent;
        postInvalidate();
    }

    public ThemeManager.Theme getTheme() {
        return theme;
    }

}
