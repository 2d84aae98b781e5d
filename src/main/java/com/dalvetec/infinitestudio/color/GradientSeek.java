/*
 * Implements a seek bar whose track is painted with a horizontal gradient through an array of
 * colours and whose thumb takes the colour at the current progress. update rebuilds the
 * LinearGradient shader over evenly spaced stops from getPositions. onWindowFocusChanged refreshes
 * the measured size and rebuilds it. getColor interpolates between the two stops around the
 * progress fraction.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.dalvetec.infinitestudio.ui.CustomSeekBar;

public class GradientSeek extends CustomSeekBar {

    /**
     * Default two-stop gradient, white to black, used until update is called.
     */
    public int[] colors = new int[]{Color.WHITE, Color.BLACK};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeSize);
        thumb.setStyle(Paint.Style.FILL);
    }

    public void update(int[] colors){
        this.colors = colors;
        // These are the same evenly spaced stops getColor uses, so drawing and colour lookup agree
        // on positions.
        float[] pos = getPositions(colors.length);
        setShader(new LinearGradient(0, 0, w, 0, colors, pos, Shader.TileMode.CLAMP));
        invalidate();
    }

    private float[] getPositions(int numColors){
        // Example: 3 colours give increment 0.5 and stops {0, 0.5, 1}; the last stop is set to
        // exactly 1f so float rounding cannot leave it short.
        int num = numColors-1;
        float increment = (1.0f / ((float) num));
        float[] pos = new float[numColors];
        for(int i = 0; i < numColors; i++){
            if(i == num){
                pos[i] = 1f;
            } else {
                pos[i] = increment * i;
            }
        }
        return pos;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Width and height are known here, so the shader is rebuilt to span the current width.
        w = getWidth();
        h = getHeight();
        update(colors);
        invalidate();
    }

    public int getColor(){
        // progress is the fraction of max; the loop picks the first segment whose end stop is at
        // or past it. Example: 3 colours at 0.75 pick stops 0.5 and 1, local fraction
        // (0.75-0.5)/0.5 = 0.5.
        float progress = (float) getProgress() / (float)getMax();
        float[] pos = getPositions(colors.length);
        int c1 = 0, c2 = 1;
        for(int i = 0; i < colors.length; i++){
            if(i + 1 < colors.length && pos[i + 1] >= progress){
                c1 = i;
                c2 = i + 1;
                break;
            }
        }
        float range = pos[c2] - pos[c1];
        progress = (progress - pos[c1]) / range;
        // linear interpolation between the two neighbouring colors
        c1 = colors[c1];
        c2 = colors[c2];
        int R1 = Color.red(c1), G1 = Color.green(c1), B1 = Color.blue(c1);
        int R2 = Color.red(c2), G2 = Color.green(c2), B2 = Color.blue(c2);
        // Alpha is not interpolated, so the result is always opaque; channels are truncated, e.g.
        // white to black at 0.25 gives 255-63.75, so 191.
        return Color.rgb((int)(R1 + (R2 - R1) * progress), (int)(G1 + (G2 - G1) * progress), (int)(B1 + (B2 - B1) * progress));
    }

    /**
     * Supplies the interpolated gradient colour at the current progress as the thumb colour.
     */
    @Override
    public int getThumbColor(){
        return getColor();
    }
}
