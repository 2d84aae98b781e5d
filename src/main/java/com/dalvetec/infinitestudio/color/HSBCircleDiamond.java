/*
 * Draws a hue ring from a drawable around a diamond whose horizontal position sets HSL saturation
 * and vertical position sets HSL lightness, and turns touches into color changes. onDraw lays out
 * the rect and touchRect geometry and lazily builds the gradients through updatePaints. getXY and
 * onTouchEvent map between hsl values and points in opposite directions, and both clamp the point
 * through a 45-degree rotation onto rect. Touches keep hsl and the inherited hsv arrays in step,
 * report colorChanging during a drag and colorChanged on release, and a second finger cancels the
 * drag and hands its centroid to twoDownListener.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class HSBCircleDiamond extends ColorPickerView {

    /**
     * Values of in: the region the current drag started in, or none.
     */
    private static final int NONE = -1;
    private static final int CENTER = 0;
    private static final int HUE = 1;

    /**
     * Only the complementary marker is on by default; the harmony flags at the end of the class
     * default to false.
     */
    private boolean drawComplimentary = true;

    //paint used for values not hue
    private Paint mBrightPaint;

    /**
     * Fill with a hue-to-gray gradient across the diamond; mBrightPaint is layered over it to add
     * lightness.
     */
    private Paint mColorPaint;

    /**
     * mPaint carries the tone-locked current color for the grid knob; prevPaint strokes a ring in
     * prevColor around that knob.
     */
    private Paint mPaint;
    private Paint prevPaint;

    /**
     * rect is the square that is drawn rotated 45 degrees to form the diamond; touchRect is the
     * axis-aligned bounding box of that diamond, in which lightness and saturation are measured.
     */
    Rect rect = new Rect();
    Rect touchRect = new Rect();

    private boolean inCenter;
    //which part of the picker is being touched
    private int in = NONE;

    public HSBCircleDiamond(Context context) {
        super(context);
    }

    public HSBCircleDiamond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mMarkerPaint is translucent black (alpha 100 of 255) shared by every harmony marker; wheel
     * is the ring image drawn behind the diamond.
     */
    private Paint mMarkerPaint;
    private Drawable wheel;

    @Override
    public void init(){

        // The wheel image is loaded once here and only given new bounds on each draw.
        wheel = this.getResources().getDrawable(R.drawable.color_wheel_diamond);

        mBrightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBrightPaint.setStyle(Paint.Style.FILL);

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL);

        mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkerPaint.setStyle(Paint.Style.FILL);
        mMarkerPaint.setColor(Color.BLACK);
        mMarkerPaint.setAlpha(100);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        prevPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        prevPaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels for the current display density.
        prevPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));

        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        w = getWidth();
        h = getHeight();
        int x = w / 2;
        int y = h / 2;
        int radius = Math.min(x, y);

        // rect is a square of side radius centered in the view, e.g. 100..300 on both axes for a
        // 400 x 400 view.
        rect.set(x - (int) (radius * .5), y - (int) (radius * .5), x + (int) (radius * .5), y + (int) (radius * .5));
        //this gets the distance from the rect's defining corner, to its center
        radius = (int) UsefulMethods.dist(rect.centerX(), rect.centerY(), rect.left, rect.top);
        // Using the half-diagonal makes the box reach the diamond's tips: 141 in the example,
        // giving touchRect 59..341.
        touchRect.set(x - radius, y - radius, x + radius, y + radius);

        //delay painting initialization because width and height are not measured yet
        if(!set && w > 0 && h > 0){
            // updatePaints builds its gradients from rect, so the first draw with a real size
            // calls it only after rect has been set above.
            set = true;
            updatePaints();
        }

        //draw wheel
        radius = Math.min(w / 2, h / 2);
        wheel.setBounds(x - radius, y - radius, x + radius, y + radius);
        wheel.draw(canvas);

        //draw main grid
        canvas.save();
        // Canvas rotation is clockwise, so rect's top-left corner becomes the top tip and its
        // top-right corner the right tip, matching where updatePaints puts white and the pure hue.
        canvas.rotate(45, x, y);
        canvas.drawRect(rect, mColorPaint);
        canvas.drawRect(rect, mBrightPaint);
        canvas.restore();

        //draw hue selector
        float hue = (1 - hsl[0]) * 360;
        // Marker half-size is w / 64, e.g. 10 px on a 640 px wide view.
        int s = (int) (w * .015625f);
        // (1 - hsl[0]) * 360 undoes hsl[0] = 1 - angle / 360 from onTouchEvent, so the hue knob
        // returns to the touched angle, at the same fraction of the wheel radius used by every
        // marker.
        float mx = (float) (x + ((radius * 0.82857142857142857142857142857143f) * Math.cos(Math.toRadians(hue))));
        float my = (float) (y + ((radius * 0.82857142857142857142857142857143f) * Math.sin(Math.toRadians(hue))));

        if(drawSplitAnalogous){

            Path drawPath = new Path();
            // The arc from 0 to -180 degrees is the half disc above the x axis; the second copy is
            // turned 180 degrees so the halves at hue - 30 and hue + 30 face opposite ways.
            drawPath.addArc(new RectF(-s, -s, s, s), 0, -(180));

            canvas.save();
            canvas.translate(x, y);

            canvas.save();
            canvas.rotate(hue - 30);
            canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
            canvas.drawPath(drawPath, mMarkerPaint);
            canvas.restore();

            // After the inner restore this rotation starts again from the translated center.
            canvas.rotate(hue + 30);
            canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
            canvas.save();
            canvas.rotate(180);
            canvas.drawPath(drawPath, mMarkerPaint);
            canvas.restore();

            canvas.restore();

        }

        if(drawComplimentary){

            Path drawPath = new Path();
            // A flattened diamond, 2s wide and 1.6s tall, marks the opposite hue.
            drawPath.moveTo(s, 0);
            drawPath.lineTo(0, s * 0.8f);
            drawPath.lineTo(-s, 0);
            drawPath.lineTo(0, -s * 0.8f);
            drawPath.close();

            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(hue + 180);
            canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
            canvas.drawPath(drawPath, mMarkerPaint);
            canvas.restore();

        }

        if(drawSplitComplimentary){

            Path drawPath = new Path();
            // A triangle drawn at hue + 150 and, flipped, at hue + 210.
            drawPath.moveTo(s, 0);
            drawPath.lineTo(0, -s * 0.8f);
            drawPath.lineTo(-s, 0);
            drawPath.close();

            canvas.save();
            canvas.translate(x, y);

            canvas.save();
            canvas.rotate(hue + 180 - 30);
            canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
            canvas.drawPath(drawPath, mMarkerPaint);
            canvas.restore();

            canvas.rotate(hue + 180 + 30);
            canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
            canvas.save();
            canvas.rotate(180);
            canvas.drawPath(drawPath, mMarkerPaint);
            canvas.restore();

            canvas.restore();

        }

        if(drawTriadic){

            Path drawPath = new Path();
            drawPath.moveTo(s, 0);
            drawPath.lineTo(-s, -s);
            drawPath.lineTo(-s, s);
            drawPath.close();

            // i = 1 and 2 give the other two hues at +120 and +240 degrees; the current hue
            // already has the knob.
            for(int i = 1; i < 3; i++){
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(hue + (i * 120));
                canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
                canvas.drawPath(drawPath, mMarkerPaint);
                canvas.restore();
            }

        }

        if(drawSquare){

            Path drawPath = new Path();
            drawPath.addRect(-s, -s, s, s, Path.Direction.CW);

            // i = 1 to 3 place squares at +90, +180 and +270 degrees.
            for(int i = 1; i < 4; i++){
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(hue + (i * 90));
                canvas.translate(((radius * 0.82857142857142857142857142857143f)), 0);
                canvas.drawPath(drawPath, mMarkerPaint);
                canvas.restore();
            }

        }

        Point xy = getXY();

        control.setColor(Color.WHITE);
        canvas.save();
        canvas.translate(mx, my);
        hueControl.draw(canvas);
        canvas.restore();

        //draw main grid selector
        control.setColor(mPaint.getColor());

        canvas.save();
        canvas.translate(xy.x, xy.y);
        control.draw(canvas);
        canvas.restore();

        // The ring radius is knobSize less 1.5 stroke widths.
        canvas.drawCircle(xy.x, xy.y, knobSize - prevPaint.getStrokeWidth() * 1.5f, prevPaint);
    }

    //gets x, y points based off of current hsv object
    private Point getXY(){

        //s : 1 = w : (2 - 2 * Math.abs(v - .5);
        float rowHalfWidth = ((touchRect.width() * .5f) * (1 - Math.abs(hsl[2] - .5f) * 2));

        // Rows narrow linearly from the full box width at lightness 0.5 to zero at 0 and 1,
        // tracing the diamond outline, and saturation 0..1 spans a row from left to right. For
        // touchRect 59..341, lightness 0.5 and saturation 1 give (341, 200), the right tip.
        float x = touchRect.centerX() + (2 * (hsl[1] - .5f)) * rowHalfWidth;
        float y = touchRect.top + touchRect.height() * (1 - hsl[2]);

        Point p = new Point(x, y);
        // A square looks the same after a 90-degree turn, so turning 45 degrees about the center
        // in either direction maps the diamond onto the axis-aligned rect; clamping there and
        // turning back keeps the knob on the diamond.
        Matrix m = new Matrix();
        m.setRotate(45, w / 2, h / 2);
        p.transform(m);

        if(p.x < rect.left){ p.x = rect.left; }
        if(p.y < rect.top){ p.y = rect.top; }
        if(p.x > rect.left + rect.width()){ p.x = rect.left + rect.width(); }
        if(p.y > rect.top + rect.height()){ p.y = rect.top + rect.height(); }

        m.setRotate(-45, w / 2, h / 2);
        p.transform(m);

        return p;
    }

    //paints main grid gradients and three selector
    @Override
    public void updatePaints(){

        // The hue end uses hsv[0] at full saturation and brightness, so it shows the pure hue
        // whatever the current lightness.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1, 1});

        // White at the corner that becomes the top tip fades through transparent gray to black at
        // the bottom tip, lightening or darkening the color layer under it.
        LinearGradient v = new LinearGradient(rect.left, rect.top, rect.right,
                rect.bottom, new int[]{Color.WHITE, 0x00808080, Color.BLACK}, new float[]{0f, .5f, 1f}, Shader.TileMode.CLAMP);
        mBrightPaint.setShader(v);

        // From the pure hue at the right tip to gray at the left tip, matching saturation 1 and 0
        // in getXY.
        LinearGradient h = new LinearGradient(rect.right, rect.top, rect.left,
                rect.bottom, hueColor, Color.GRAY, Shader.TileMode.CLAMP);
        mColorPaint.setShader(h);

        // The knob in onDraw takes its color from mPaint.
        mPaint.setColor(toneLock(getColor()));
        prevPaint.setColor(prevColor);

        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //pass gestures to detector
        if(mDetector == null){
            // Created on first touch with this view as its listener; a gesture it consumes ends
            // handling here.
            mDetector = new GestureDetectorCompat(getContext() ,this);
        }
        if (mDetector.onTouchEvent(event)) {
            return true;
        }

        int pointers = event.getPointerCount();

        //if two finger gesture listener is set
        if(pointers >= 2){

            int action = event.getAction();
            int code = action & MotionEvent.ACTION_MASK;


            // Every multi-pointer event is swallowed; only a pointer going down while a listener
            // is set does anything.
            if(twoDownListener != null && code == MotionEvent.ACTION_POINTER_DOWN){

                //if user is touching part of the picker
                if(in != NONE){

                    //revert back from change that was occuring,
                    //because picker consumes touch events
                    hsv[0] = downHSV[0];
                    // Restoring the values saved on ACTION_DOWN undoes the change the first finger
                    // had made.
                    hsv[1] = downHSV[1];
                    hsv[2] = downHSV[2];
                    in = NONE;
                    setGamma(getColor());
                    invalidate();

                    if(listener != null){
                        listener.colorChanging(toneLock(getColor()));
                    }
                }

                float x = 0;
                float y = 0;

                // The listener gets the centroid of all pointers, e.g. fingers at (100, 200) and
                // (300, 400) give (200, 300).
                int count = event.getPointerCount();
                for(int i = 0; i < count; i++){
                    x += event.getX(i);
                    y += event.getY(i);
                }

                twoDownListener.onTwoDown(x / count, y / count);
            }

            return true;
        }

        float rotate = 45;

        float x = event.getX();
        float y = event.getY();

        // Distance and angle of the touch from the view center decide the region and, for the
        // ring, the hue.
        Line line = new Line(w / 2, h / 2, x, y);

        float radius = line.getLength();
        float angle = (float) Math.toDegrees(line.getAngle());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Touches at or beyond min(w, h) / 2.8 from the center pick the hue ring, nearer
                // ones pick the grid. For a 560 px view the split is at 200 px from the center.
                if(radius >= Math.min(w, h) / 2.8f){
                    in = HUE;
                }
                else{
                    in = CENTER;
                }

                requestFocus();
                downX = x;
                downY = y;
                moving = false;
                // The color at touch start is kept for a two-finger cancel.
                downHSV[0] = hsv[0];
                downHSV[1] = hsv[1];
                downHSV[2] = hsv[2];

            // ACTION_DOWN has no break, so it falls through and the first touch sets the color at
            // once.
            case MotionEvent.ACTION_MOVE:

                if(!moving){
                    //x and y must deviate by 10 pixels before considered moving
                    float dist = UsefulMethods.dist(downX, downY, x, y);
                    moving = dist > 10;
                }

                if(in == HUE){
                    // Hue is a 0..1 fraction in hsl[0] but degrees in hsv[0].
                    hsl[0] = 1 - angle / 360f;
                    invalidate();

                    Color.colorToHSV(HSLColor.toRGB(hsl), hsv);
                    // hsv[0] is overwritten from hsl so the hue survives when the converted color
                    // is gray, for which colorToHSV yields hue 0.
                    hsv[0] = hsl[0] * 360;
                }

                else if(in == CENTER){

                    Point p = new Point(x, y);
                    Matrix m = new Matrix();
                    m.setRotate(rotate, w / 2, h / 2);
                    // The same rotate, clamp and rotate-back as in getXY pins a drag outside the
                    // diamond to its edge.
                    p.transform(m);

                    if(p.x < rect.left){ p.x = rect.left; }
                    if(p.y < rect.top){ p.y = rect.top; }
                    if(p.x > rect.left + rect.width()){ p.x = rect.left + rect.width(); }
                    if(p.y > rect.top + rect.height()){ p.y = rect.top + rect.height(); }

                    m.setRotate(-rotate, w / 2, h / 2);
                    p.transform(m);

                    x = p.x;
                    y = p.y;

                    // Inverse of getXY: the top of touchRect is lightness 1 and the bottom is 0.
                    hsl[2] = (y - touchRect.top) / touchRect.height();
                    if(hsl[2] < 0){ hsl[2] = 0; }
                    if(hsl[2] > 1){ hsl[2] = 1; }
                    hsl[2] = 1 - hsl[2];

                    float rowWidth = (touchRect.width()) * (1 - Math.abs(hsl[2] - .5f) * 2);
                    // At the tips a row has no width, so saturation falls back to the middle
                    // instead of dividing by zero. For touchRect 59..341, the point (341, 200)
                    // gives lightness 0.5, row width 282 and saturation 141 / 282 + 0.5 = 1.
                    if(rowWidth > 0){
                        hsl[1] = (x - touchRect.centerX()) / rowWidth + .5f;
                    }
                    else{
                        hsl[1] = 0.5f;
                    }
                    if(hsl[1] < 0){ hsl[1] = 0; }
                    if(hsl[1] > 1){ hsl[1] = 1; }

                    Color.colorToHSV(HSLColor.toRGB(hsl), hsv);
                    hsv[0] = hsl[0] * 360;
                    setGamma(getColor());
                    invalidate();
                }

                // Every down and move reports the in-progress color.
                if(listener != null){
                    listener.colorChanging(toneLock(getColor()));
                }

                break;
            case MotionEvent.ACTION_UP:
                // Release ends the drag and reports the final color once.
                clearFocus();
                inCenter = false;

                in = NONE;

                if(listener != null){
                    listener.colorChanged(toneLock(getColor()));
                }
                break;
        }
        // Every single-pointer event, whether or not the switch handled it, rebuilds the gradients
        // and redraws.
        updatePaints();
        invalidate();
        return true;
    }

    /**
     * Harmony marker toggles read by onDraw: split analogous at hue ± 30, split complementary at
     * 180 ± 30, triadic at +120 and +240, square at each further 90 degrees.
     */
    private boolean
            drawSplitAnalogous,
            drawSplitComplimentary,
            drawTriadic,
            drawSquare;

}
