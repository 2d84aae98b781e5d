/*
 * Shows one reference image enlarged: show decodes a larger copy through ReferenceImage.loadBitmap
 * into preview and makes the view visible, and onDraw centres that bitmap and scales it to 85% of
 * the tighter canvas dimension. preview is static, so every instance shares the last image shown.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ReferenceView extends View {

    public static Bitmap preview;

    private static Paint filter = new Paint();
    private Matrix matrix;
    private int imageWidth, imageHeight;
    private int canvasWidth, canvasHeight;

    public ReferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filter.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        if (preview == null) return;
        Bitmap image = preview;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        Matrix matrix = getNormalMatrix();

        canvas.drawBitmap(image, matrix, filter);
    }

    /**
     * Centres the image, then scales about the canvas centre by whichever axis is tighter; a 500 x
     * 500 image on a 1000 x 800 canvas goes by height, with scale 0.85 x 800 / 500 = 1.36.
     */
    private Matrix getNormalMatrix() {
        matrix = new Matrix();
        matrix.setTranslate(canvasWidth / 2 - imageWidth / 2, canvasHeight / 2 - imageHeight / 2);
        float r1 = (float)canvasWidth / imageWidth;
        float r2 = (float)canvasHeight / imageHeight;
        if (r1 < r2) {
            float offset = canvasWidth * 0.85f;
            r2 = offset / imageWidth;
            matrix.postScale(r2, r2, canvasWidth / 2, canvasHeight / 2);
        } else {
            float offset = canvasHeight * 0.85f;
            r1 = offset / imageHeight;
            matrix.postScale(r1, r1, canvasWidth / 2, canvasHeight / 2);
        }//if
        return matrix;
    }

    public void show(Context context, Object object) {
        preview = ((ReferenceImage) object).loadBitmap(context);
        setVisibility(VISIBLE);
        postInvalidate();
    }//show

    public void hide() {
        setVisibility(GONE);
        postInvalidate();
    }

}//ReferenceView
