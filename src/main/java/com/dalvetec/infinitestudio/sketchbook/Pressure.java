/*
 * Pressure turns each pointer sample of a stroke into a drawing pressure kept in shared static
 * state. init must run first to create the stylus and finger PressureCookers and the velocity
 * tracker; onDown then resets per-stroke state, onMove computes the pressure for each sample and
 * writes it back into the pointer, and onUp ends the stroke. FADE mode shapes the cooked device
 * pressure with a curve picked from curve at stroke start, while SPEED mode derives it from path
 * length over time.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.VelocityTracker;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;

public class Pressure {
    /**
     * Replaced from getPressureCurve at each onDown, so a change to curve applies from the next
     * stroke.
     */
    private static Interpolator interp = new DecelInterpolator(1.0f);
    public static int amp = 1;
    public static int mul = 1;
    public static float buffer;
    public static float intensity = 1.0f;
    public static Pointer prevPointer = new Pointer(0);
    public static float pressure = 0;
    public static boolean on = true;
    private static Path path = new Path();
    public static int x, y;
    public static int prevX, prevY;
    public static VelocityTracker velocityTracker;
    public static float speed;
    public static long then;

    //Relationship
    public static final int SIZE = 0;
    public static final int FADE = 1;
    public static final int SPEED = 2;
    public static final int BOTH = 2;
    public static int type = FADE;

    public static float prevLength = 0;

    //Pressure
    public static final int NONE = 0;
    public static final int SCREEN = 1;
    public static int mode = NONE;

    //The curve of the pressure-relationship
    public static float curve = 0;

    //Pressure Cooker objects
    private static PressureCooker stylusCooker, fingerCooker;

    //Sets the Pressure Cooker objects for stylus/other devices and obtains the velocity tracker
    public static void init(Context context)
    {
        stylusCooker = new PressureCooker(context, "STYLUS");
        fingerCooker = new PressureCooker(context, "FINGER");
        velocityTracker = VelocityTracker.obtain();
    }

    public static void onDown(Pointer p)
    {
        velocityTracker.clear();
        if(p.event != null){
            velocityTracker.addMovement(p.event);
        }
        interp = getPressureCurve();
        // Speed restarts at 0.5 and is not re-measured until the path has grown by more than 100
        // units.
        speed = 0.5f;
        then = System.currentTimeMillis();
        prevLength = 0;
        prevPointer = p.copy();
        // With pressure off the starting value is 1 before cooking; otherwise the device pressure
        // is used.
        pressure = on ? p.pressure : 1;
        pressure = getCooker(p).getAdjustedPressure(pressure);
        prevPointer.pressure = pressure;
        prevX = (int)p.x; prevY = (int)p.y;
        path = new Path();
        path.moveTo(p.x, p.y);
    }
    /**
     * Gets the PressureCooker object for the passed pointer. Whether the pointer is a stylus or not
     * @param p - Pointer in question
     * @return Pressure Cooker object for stylus if the Pointer is stylus
     */
    private static PressureCooker getCooker(Pointer p){
        return p.isStylus() ? stylusCooker : fingerCooker;
    }
    public static void onMove(Pointer p)
    {
        if(p.event != null) {
            velocityTracker.addMovement(p.event);
            velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);
        }
        path.lineTo(p.x, p.y);
        PathMeasure m = new PathMeasure(path, false);
        float l = m.getLength();
        float len = l - prevLength;
        // speed is only re-measured after every 100 units of path length
        if(len > 100)
        {
            long now = System.currentTimeMillis();
            // Speed is units per millisecond scaled by 0.8: 120 units in 60 ms gives 2, then 1.6,
            // which SPEED mode clamps to 1.
            speed = len / (int)(now - then);
            speed *= 0.8f;
            then = now;
            prevLength = l;
        }
        if(on)
        {
            Line line = new Line(prevX, prevY, p.x, p.y);

            // SIZE has no case, so pressure keeps its previous value for that type.
            switch(type)
            {
                case FADE:
                    pressure = getCooker(p).getAdjustedPressure(p.pressure);
                    pressure = interp.interpolate(1, pressure, 1);
                    if(pressure < 0) pressure = 0;
                    if(pressure > 1) pressure = 1;
                    break;
                case SPEED:
                    pressure = speed;
                    if(pressure < 0.2f) pressure = 0.2f;
                    if(pressure > 1) pressure = 1;
                    break;
            }
        }
        else
        {
            pressure = 1.0f;
        }
        prevPointer.pressure = pressure;
        // The copy is taken before p.pressure is overwritten, so prevPointer keeps the raw device
        // pressure while callers reading p get the computed one.
        prevPointer = p.copy();
        p.pressure = pressure;
        prevX = (int)p.x; prevY = (int)p.y;
    }

    public static void onUp()
    {
        path.rewind();
        // Halves the last pressure when pressure is on, for example 0.8 becomes 0.4.
        if(on) pressure *= 0.5f;
    }

    public static Interpolator getPressureCurve()
    {
        // Zero gives a linear curve, a negative value a decelerating curve of its magnitude (-0.5
        // gives strength 0.5), and a positive value an accelerating one.
        if(curve == 0)
        {
            return new LinearInterpolator();
        }
        else if(curve < 0)
        {
            return new DecelInterpolator(Math.abs(curve));
        }
        else
        {
            return new AccelInterpolator(curve);
        }
    }

    public static float getSpeed()
    {
        // Velocities are per second because onMove computes them over 1000 ms; 3000 and 4000 on
        // the two axes give (3000 + 4000) / 20000 = 0.35.
        float vX = Math.abs(velocityTracker.getXVelocity());
        float vY = Math.abs(velocityTracker.getYVelocity());
        float speed = (vX + vY) / 20000;
        return speed;
    }

    /**
     * Gets adjusted (cooked) pressure, clamped to [0, 1]
     * @param pointer - Pointer whose pressure is adjusted
     * @return the adjusted pressure
     */
    public static float getPressure(Pointer pointer){
        // Also overwrites the shared pressure field with the result.
        pressure = getCooker(pointer).getAdjustedPressure(pointer.pressure);
        if(pressure < 0) pressure = 0;
        if(pressure > 1) pressure = 1;
        return pressure;
    }
}
