/*
 * Base class for color-picker views that keeps the current color in three parallel forms: hsv for
 * Android's Color helpers, hsl through HSLColor, and rgb as 0 to 255 channel ints. Each setter
 * changes one form and derives the other two. It then calls update(), so the subclass's
 * updatePaints() rebuilds its paints before a redraw, and reports the result to the
 * OnColorChangeListener. Tone lock is static, so gamma and the on/off flag are shared by every
 * picker instance. Long presses from a finger go to a kept long-click listener, while the other
 * gesture callbacks are empty defaults.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.sketchbook.Pointer;
import com.dalvetec.infinitestudio.ui.CornerCircleDrawable;

public abstract class ColorPickerView extends View implements GestureDetector.OnGestureListener {

    /**
     * On Initialize Can Use
     */
    public ColorPickerView(Context context) {
        super(context);
        // Field initializers such as knobSize and the color arrays have already run when super
        // returns, so setup() can size the main knob from knobSize.
        setup();
        // init() runs before any subclass field initializers, so an override must not rely on
        // fields the subclass sets in their declarations.
        init();
    }

    /**
     * In XML Layout Can Use
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
        init();
    }

    protected GestureDetectorCompat mDetector;

    /**
     * Generic Initialization Step
     */
    private void setup() {
        setId(R.id.color_square);
        int radius = (int)getResources().getDimension(R.dimen.knob_size);
        hueControl = new CornerCircleDrawable();
        // The hue knob is sized from the knob_size dimension and the main knob from knobSize; both
        // bounds are centred on the origin, extending the radius out on each side.
        hueControl.setBounds(-radius, -radius, radius, radius);
        hueControl.setColor(Color.WHITE);

        control = new CornerCircleDrawable();
        control.setBounds(-knobSize, -knobSize, knobSize, knobSize);
        control.setColor(Color.WHITE);
    }

    public interface OnColorChangeListener {
        void colorChanged(int color);
        void colorChanging(int color);
    }

    public OnColorChangeListener listener;

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void init() {}

    protected int w, h;

    /**
     * Seven stops run red, yellow, green, cyan, blue, magenta and back to red; the first and last
     * match so a wrapping gradient closes without a seam.
     */
    protected final int[] hueColors = {
            Color.argb(0xFF, 0xFF, 0x00, 0x00),
            Color.argb(0xFF, 0xFF, 0xFF, 0x00),
            Color.argb(0xFF, 0x00, 0xFF, 0x00),
            Color.argb(0xFF, 0x00, 0xFF, 0xFF),
            Color.argb(0xFF, 0x00, 0x00, 0xFF),
            Color.argb(0xFF, 0xFF, 0x00, 0xFF),
            Color.argb(0xFF, 0xFF, 0x00, 0x00) };

    /**
     * Holds a reference, not a copy; setRingColors swaps it and resetRingColors points it back at
     * hueColors.
     */
    protected int[] ringColors = hueColors;

    protected CornerCircleDrawable control;
    protected CornerCircleDrawable hueControl;

    protected int knobSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

    /**
     * The three forms must describe the same color, so every setter below rewrites all of them
     * before calling update().
     */
    protected float[] hsv = new float[3], hsl = new float[3];
    protected int[] rgb = new int[3];
    protected float[] downHSV = new float[3];

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Only setPreviousColor assigns this here.
     */
    protected int prevColor;

    /**
     * Rebuilds the color from the three channels, then refreshes hsv and hsl from it; the listener
     * receives the raw color, without tone lock.
     */
    public void setRed(int r) {
        rgb[0] = r;
        int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
        Color.colorToHSV(color, hsv);
        HSLColor.fromRGB(color, hsl);
        update();
        if(listener != null) {
            listener.colorChanged(color);
        }
    }

    public void setGreen(int g) {
        rgb[1] = g;
        int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
        Color.colorToHSV(color, hsv);
        HSLColor.fromRGB(color, hsl);
        update();
        if(listener != null) {
            listener.colorChanged(color);
        }
    }

    public void setBlue(int b) {
        rgb[2] = b;
        int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
        Color.colorToHSV(color, hsv);
        HSLColor.fromRGB(color, hsl);
        update();
        if(listener != null) {
            listener.colorChanged(color);
        }
    }

    /**
     * Stores h, s and b in the hsl slots, converts through HSLColor into hsv, then derives rgb
     * with updateRGB; unlike the channel setters, the listener gets the color after toneLock.
     */
    public void setHSB(float h, float s, float b) {
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = b;
        Color.colorToHSV(HSLColor.toRGB(h, s, b), hsv);
        updateRGB();
        update();
        if(listener != null)
            listener.colorChanged(toneLock(getColor()));
    }

    public void setHue(float h) {
        hsl[0] = h;
        Color.colorToHSV(HSLColor.toRGB(hsl), hsv);
        updateRGB();
        update();
        if(listener != null)
            listener.colorChanged(toneLock(getColor()));
    }

    public void setSaturation(float s) {
        hsl[1] = s;
        Color.colorToHSV(HSLColor.toRGB(hsl), hsv);
        updateRGB();
        update();
        if(listener != null)
            listener.colorChanged(toneLock(getColor()));
    }

    public void setBrightness(float b) {
        hsl[2] = b;
        Color.colorToHSV(HSLColor.toRGB(hsl), hsv);
        updateRGB();
        update();
        if(listener != null)
            listener.colorChanged(toneLock(getColor()));
    }

    /**
     * Reads rgb back from getColor(), so it must run after hsv has been rewritten.
     */
    private void updateRGB() {
        int color = getColor();
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
    }

    public int getRed() { return rgb[0]; }
    public int getGreen() { return rgb[1]; }
    public int getBlue() { return rgb[2]; }
    public float getHue() { return hsl[0]; }
    public float getSaturation() { return hsl[1]; }
    public float getBrightness() { return hsl[2]; }

    /**
     * Start and end colors give each channel slider its gradient: the current color with that one
     * channel forced to 0 or 255, e.g. rgb (100, 150, 200) gives getStartRed (0, 150, 200) and
     * getEndRed (255, 150, 200).
     */
    public int getStartRed() { return Color.rgb(0, rgb[1], rgb[2]); }
    public int getStartGreen() {
        return Color.rgb(rgb[0], 0, rgb[2]);
    }
    public int getStartBlue() {
        return Color.rgb(rgb[0], rgb[1], 0);
    }
    public int getEndRed() {
        return Color.rgb(255, rgb[1], rgb[2]);
    }
    public int getEndGreen() {
        return Color.rgb(rgb[0], 255, rgb[2]);
    }
    public int getEndBlue() {
        return Color.rgb(rgb[0], rgb[1], 255);
    }

    /**
     * Keeps the current saturation and lightness and steps hue through i/6 for i = 0 to 6, giving
     * seven stops from 0 to 1 whose ends meet like hueColors.
     */
    public int[] getHueColors() {
        int color = getColor();
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        int[] colors = new int[7];
        for(int i = 0; i < colors.length; i++) {
            hsl[0] = i * 360.0f / 6.0f / 360.0f;
            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    /**
     * Two stops, saturation 0 and 1, at the current hue and lightness.
     */
    public int[] getSaturationColors() {
        int color = getColor();
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        int[] colors = new int[2];
        for(int i = 0; i < colors.length; i++) {
            hsl[1] = (1.0f * i);
            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    /**
     * Three stops with lightness 0, 0.5 and 1, so the middle stop is the full-strength color at
     * the current hue and saturation.
     */
    public int[] getBrightnessColors() {
        int color = getColor();
        float[] hsl = new float[3];
        HSLColor.fromRGB(color, hsl);
        int[] colors = new int[3];
        for(int i = 0; i < colors.length; i++) {
            hsl[2] = (0.5f * i);
            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    //Tone Lock

    public static float gamma;

    /**
     * gamma is static, so setting it from any one picker changes what toneLock returns for all of
     * them.
     */
    public void setGamma(int color) {
        gamma = ColorHarmonizer.getGammaFromColor(color);
    }

    public static boolean toneLock = false;

    /**
     * Returns the color unchanged while the static flag is off; otherwise ColorHarmonizer adjusts
     * it using the stored gamma.
     */
    public static int toneLock(int color) {
        if(!toneLock)
            return color;
        return ColorHarmonizer.getHarmonizedColorFromGamma(color, gamma);
    }

    protected int[] getRingColors() {
        return ringColors;
    }

    public void setRingColors(int[] colors) {
        ringColors = colors;
        postInvalidate();
    }

    public void resetRingColors() {
        ringColors = hueColors;
        postInvalidate();
    }

    /**
     * Linear blend from a to b by u, rounded: u = 0.5 between 0 and 255 gives 0 + round(127.5) =
     * 128.
     */
    private int ave(int a, int b, float u) {
        return a + Math.round(u * (b - a));
    }

    /**
     * Positions at or beyond the ends return the end stops, which also keeps i + 1 inside the
     * array. With seven stops and position 0.25, p = 1.5, i = 1 and the fraction is 0.5, so each
     * channel lies halfway between colors[1] and colors[2].
     */
    protected int interpColor(int[] colors, float position) {
        if(position <= 0) {
            return colors[0];
        } else if(position >= 1) {
            return colors[colors.length - 1];
        }

        float p = position * (colors.length - 1);
        int i = (int)p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Loads a color from outside: sets all three forms, refreshes gamma from it, rebuilds paints,
     * notifies the listener with the tone-locked color and schedules a redraw.
     */
    public void update(int color) {
        Color.colorToHSV(color, hsv);
        HSLColor.fromRGB(color, hsl);
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
        setGamma(color);
        updatePaints();
        if(listener != null)
            listener.colorChanged(toneLock(color));
        postInvalidate();
    }

    /**
     * postInvalidate only schedules the redraw, so this can be called off the UI thread.
     */
    public void update() {
        updatePaints();
        postInvalidate();
    }

    public abstract void updatePaints();

    /**
     * Sets the same three forms as update(int) and remembers prevColor, but does not rebuild
     * paints, notify or redraw; update() must follow for it to show.
     */
    public void setPreviousColor(int color) {
        Color.colorToHSV(color, hsv);
        HSLColor.fromRGB(color, hsl);
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
        prevColor = color;
    }

    //@Inputs
    protected boolean moving;
    protected boolean set;
    protected float downX, downY;
    public static final int MIN_DISTANCE = 10;

    protected View.OnLongClickListener longListener;

    @Override
    public void setOnLongClickListener(OnLongClickListener longListener) {
        // A reference is kept besides registering it with View, because onLongPress calls the
        // listener directly.
        super.setOnLongClickListener(longListener);
        this.longListener = longListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return longListener;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Reads pointer index 0 from the event; the long-click listener fires only when that
        // pointer is a finger and moving is false.
        Pointer p = new Pointer(0);
        p.update(event, 0);
        if(p.isFinger()) {
            if(longListener != null && !moving) {
                longListener.onLongClick(this);
            }
        }
    }

    protected OnTwoDownListener twoDownListener;

    public interface OnTwoDownListener {
        void onTwoDown(float x, float y);
    }

    public void setOnTwoDownListener(OnTwoDownListener twoDownListener) {
        this.twoDownListener = twoDownListener;
    }

    public OnTwoDownListener getOnTwoDownListener() {
        return twoDownListener;
    }

    /**
     * These gesture callbacks do nothing and return false, leaving subclasses to override the ones
     * they need.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {
        return false;
    }

}
