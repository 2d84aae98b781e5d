/*
 * Draws a quarter-circle dial pivoting near the bottom-right corner: a translucent wedge, a line
 * marking prevValue, and a handle at the current value whose inner ring scales with value. w, h,
 * center and oval are recomputed on each draw from the view size; value 0 points left and value 1
 * points straight up.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SizeSweepView extends SweepView {

    Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint backPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);


    public SizeSweepView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void init(){
        super.init();

        whitePaint.setColor(Color.WHITE);

        backPaint.setColor(Color.WHITE);
        backPaint.setAlpha(200);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.DKGRAY);

        pressPaint.setStyle(Paint.Style.FILL);
        pressPaint.setAlpha(100);

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setStrokeWidth(50);
        sweepPaint.setShadowLayer(3, 0, 0, Color.BLACK);

        stroke.setColor(Color.LTGRAY);
        stroke.setDither(true);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(3);
        stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
    }

    @Override
    public void draw(Canvas canvas){

        w = getWidth();
        h = getHeight();
        // Inset of the dial's pivot from the edges, a tenth of the width.
        center = w/10;
        int radius = w-w/5;
        radius -= 5; // Make room for stroke

        oval.set(center - radius, h - center - radius, center + radius, h - center + radius);

        // Midline of the 50px sweep stroke; it equals sweepSize's radius, so the lines and handle
        // end on the wedge's rim.
        float sweepRadius = oval.width()/2 - sweepPaint.getStrokeWidth()/2;

        RectF sweepSize = new RectF();
        sweepSize.set(oval);
        sweepSize.inset(sweepPaint.getStrokeWidth()/2, sweepPaint.getStrokeWidth()/2);

        canvas.save();

        // The mirror and rotation turn the 0 to 90 degree arc, built around a bottom-left pivot,
        // into a wedge from the bottom-right pivot spanning left to up.
        canvas.scale(-1, 1, w / 2, 0.0f);
        canvas.rotate(270, w/10, h-w/10);

        canvas.drawArc(sweepSize, 0 ,90, true, backPaint);
        canvas.drawArc(sweepSize, 0 ,90, true, stroke);

        // Restoring undoes the mirror and rotation, so the lines and handle below use plain view
        // coordinates.
        canvas.restore();

        // Maps value 0..1 onto angles π..1.5π; with y pointing down, π is left and 1.5π is up.
        float angle = (float) ((prevValue * Math.PI/2) + (1 * Math.PI));
        canvas.drawLine(w - center, h - center, (int)(w - center + (Math.cos(angle) * sweepRadius)), (int)(h - center + (Math.sin(angle) * sweepRadius)), stroke);

        angle = (float) ((value * Math.PI/2) + (1 * Math.PI));
        // Clamps values past the dial ends: value 1 to 2 sticks at 1.5π (up), value -2 to 0 at π
        // (left).
        if(angle <= Math.PI * 2 && angle >= Math.PI * 1.5f){
            angle = (float) Math.PI * 1.5f;
        }else if(angle <= Math.PI && angle >= 0){
            angle = (float) Math.PI;
        }

        canvas.drawLine(w - center, h - center, (int)(w - center + (Math.cos(angle) * sweepRadius)), (int)(h - center + (Math.sin(angle) * sweepRadius)), stroke);
        canvas.drawCircle((int)(w - center + (Math.cos(angle) * sweepRadius)), (int)(h - center + (Math.sin(angle) * sweepRadius)), buttonSize/2.0f, whitePaint);
        // The inner ring radius scales with value; for example, value 0.5 draws it at half the
        // handle's radius.
        canvas.drawCircle((int)(w - center + (Math.cos(angle) * sweepRadius)), (int)(h - center + (Math.sin(angle) * sweepRadius)), buttonSize/2.0f * value, paint);
        canvas.drawCircle((int)(w - center + (Math.cos(angle) * sweepRadius)), (int)(h - center + (Math.sin(angle) * sweepRadius)), buttonSize/2.0f, stroke);
    }


}
