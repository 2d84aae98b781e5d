/*
 * Pointer holds one touch pointer's sample from a MotionEvent: position, pressure capped at 1,
 * contact and tool sizes, orientation, tilt, distance and timing. update reads the current sample
 * and updateFromHistory a batched older one; both gate fields on the SDK level and, on devices
 * whose manufacturer name starts with the checked prefix, read extra axes and set pen-type flags
 * by matching fixed codes. The tool-type predicates and getToolTypeString report what kind of
 * input produced the sample, and copy snapshots the values so a caller such as Pressure can keep
 * the previous sample while this one is refreshed.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Matrix;
import android.os.Build;
import android.view.MotionEvent;

public class Pointer {
    /**
     * Cached once at construction so each update compares against a fixed SDK level.
     */
    private int androidVersion;
    /**
     * Lower-cased before the prefix test, so the match ignores letter case.
     */
    private boolean isWacomDevice;
    public MotionEvent event;
    public int id;
    public float x, y, pressure, tilt, rotation, distance, size, touchMajor, touchMinor, toolMajor, toolMinor;
    /**
     * Set only by update on API 14 and above; updateFromHistory never changes it, so historical
     * samples keep the tool type from the last update.
     */
    public int tool = MotionEvent.TOOL_TYPE_UNKNOWN;
    public long eventTime = 0;
    public boolean primaryPressed, secondaryPressed, tertiaryPressed; //for mouse/pen presses other than contact

    //Wacom pen types
    public boolean isGripPen, isArtPen, isClassicPen, isAirbrushPen, isInkingPen, isEraser;

    //Specific hardware values
    public float serialNumber, artRotation, airbrushWheel;

    /**
     * Pen-type codes compared with the float read from the extra axis; all are below 2^24, so each
     * converts to float exactly and the equality tests on them are exact.
     */
    private static final int GRIP_PEN_ID_1 = 395266;
    private static final int GRIP_PEN_ID_2 = 2050;
    private static final int GRIP_PEN_ERASER_ID_1 = 395274;
    private static final int GRIP_PEN_ERASER_ID_2 = 2058;
    private static final int ART_PEN_ID = 2052;
    private static final int ART_PEN_ERASER_ID = 2060;
    private static final int CLASSIC_PEN_ID = 264194;
    private static final int CLASSIC_PEN_ERASER_ID = 264202;
    private static final int AIRBRUSH_PEN_ID = 2306;
    private static final int AIRBRUSH_PEN_ERASER_ID = 2314;
    private static final int INKING_PEN_ID = 133122;

    public boolean alive = true; // Did the pointer die during touch events

    public Pointer(int id) {
        this.id = id;
        androidVersion = Build.VERSION.SDK_INT;
        isWacomDevice = Build.MANUFACTURER.toLowerCase().startsWith("wacom");
    }

    //Used to update data for this pointer from a MotionEvent
    public void update(MotionEvent event, int pointerIndex)
    {
        // Clearing the pen flags first keeps a previous sample's pen type from carrying over when
        // the manufacturer check fails.
        this.event = event;

        //Reset state
        isGripPen = false;
        isArtPen = false;
        isClassicPen = false;
        isAirbrushPen = false;
        isInkingPen = false;
        isEraser = false;

        //Standard touch data
        x = event.getX(pointerIndex);
        y = event.getY(pointerIndex);
        pressure = event.getPressure(pointerIndex);
        // Only the upper end is clamped: 1.3 becomes 1.0, while values below 1 pass through
        // unchanged.
        if(pressure > 1.0f) pressure = 1.0f;
        size = event.getSize(pointerIndex);
        eventTime = event.getEventTime();

        //API Level 9
        if(androidVersion >= Build.VERSION_CODES.GINGERBREAD) // API 9
        {
            // Fields behind the version checks are not reset on older systems, so they keep
            // earlier values or their 0 defaults.
            touchMajor = event.getTouchMajor(pointerIndex);
            touchMinor = event.getTouchMinor(pointerIndex);
            toolMajor = event.getToolMajor(pointerIndex);
            toolMinor = event.getToolMinor(pointerIndex);
            rotation = event.getOrientation(pointerIndex);
        }

        //API Level 14
        if(androidVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            tool = event.getToolType(pointerIndex);
            tilt = event.getAxisValue(MotionEvent.AXIS_TILT, pointerIndex);
            distance = event.getAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex);
        }

        //Wacom specific fuckery
        if(isWacomDevice)
        {
            // The raw int bits of this axis value are kept, widened back into the float field.
            serialNumber = Float.floatToRawIntBits(event.getAxisValue(32, pointerIndex));
            float penType = event.getAxisValue(33, pointerIndex);

            // Each code is distinct, so at most one pen flag or the eraser flag ends up set:
            // GRIP_PEN_ID_2 sets only isGripPen, while GRIP_PEN_ERASER_ID_2 sets only isEraser.
            isGripPen = isGripPen(penType);
            isArtPen = isArtPen(penType);
            isClassicPen = isClassicPen(penType);
            isAirbrushPen = isAirbrushPen(penType);
            isInkingPen = isInkingPen(penType);
            isEraser = isEraser(penType);

            if(isArtPen)
            {
                // For this pen type, rotation is overwritten by the extra axis instead of keeping
                // the orientation read above.
                rotation = event.getAxisValue(34, pointerIndex);
            }
            if(isAirbrushPen)
            {
                event.getAxisValue(35, pointerIndex);
            }
        }
    }

    //Used if we have to pull historical data from a MotionEvent
    public void updateFromHistory(MotionEvent event, int pointerIndex, int pointerHistorySubIndex)
    {
        // Mirrors update for a batched sample; pointerHistorySubIndex must be below
        // event.getHistorySize(), as MotionEvent requires for historical reads.
        this.event = event;

        //Reset state
        isGripPen = false;
        isArtPen = false;
        isClassicPen = false;
        isAirbrushPen = false;
        isInkingPen = false;

        //Standard touch data
        x = event.getHistoricalX(pointerIndex, pointerHistorySubIndex);
        y = event.getHistoricalY(pointerIndex, pointerHistorySubIndex);
        pressure = event.getHistoricalPressure(pointerIndex, pointerHistorySubIndex);
        if(pressure > 1.0f) pressure = 1.0f;
        size = event.getHistoricalSize(pointerIndex, pointerHistorySubIndex);
        // Historical event times are indexed by sample only, since every pointer in a batch shares
        // them.
        eventTime = event.getHistoricalEventTime(pointerHistorySubIndex);

        //API Level 9
        if(androidVersion >= Build.VERSION_CODES.GINGERBREAD) // API 9
        {

            touchMajor = event.getHistoricalTouchMajor(pointerIndex, pointerHistorySubIndex);
            touchMinor = event.getHistoricalTouchMinor(pointerIndex, pointerHistorySubIndex);
            toolMajor = event.getHistoricalToolMajor(pointerIndex, pointerHistorySubIndex);
            toolMinor = event.getHistoricalToolMinor(pointerIndex, pointerHistorySubIndex);
            rotation = event.getHistoricalOrientation(pointerIndex, pointerHistorySubIndex);
        }

        //API Level 14
        if(androidVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            tilt = event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, pointerIndex, pointerHistorySubIndex);
            distance = event.getHistoricalAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex, pointerHistorySubIndex);
        }

        if(isWacomDevice)
        {
            serialNumber = Float.floatToRawIntBits(event.getHistoricalAxisValue(32, pointerIndex, pointerHistorySubIndex));
            float penType = event.getHistoricalAxisValue(33, pointerIndex, pointerHistorySubIndex);

            isGripPen = isGripPen(penType);
            isArtPen = isArtPen(penType);
            isClassicPen = isClassicPen(penType);
            isAirbrushPen = isAirbrushPen(penType);
            isInkingPen = isInkingPen(penType);
            isEraser = isEraser(penType);

            if(isArtPen)
            {
                rotation = event.getHistoricalAxisValue(34, pointerIndex, pointerHistorySubIndex);
            }
            if(isAirbrushPen)
            {
                event.getHistoricalAxisValue(35, pointerIndex, pointerHistorySubIndex);
            }
        }
    }

    /**
     * The tool-type checks read the tool field, so before API 14, where tool is never set, only
     * isUnknown returns true.
     */
    public boolean isFinger()
    {
        return tool == MotionEvent.TOOL_TYPE_FINGER;
    }

    public boolean isStylus()
    {
        return tool == MotionEvent.TOOL_TYPE_STYLUS;
    }

    public boolean isMouse()
    {
        return tool == MotionEvent.TOOL_TYPE_MOUSE;
    }

    public boolean isUnknown()
    {
        return tool == MotionEvent.TOOL_TYPE_UNKNOWN;
    }

    /**
     * Reports the platform tool type, unlike the isEraser field, which comes from the pen-type
     * code.
     */
    public boolean isEraser()
    {
        return tool == MotionEvent.TOOL_TYPE_ERASER;
    }

    public boolean isGripPen(float penType)
    {
        return penType == GRIP_PEN_ID_1 || penType == GRIP_PEN_ID_2;
    }

    public boolean isArtPen(float penType)
    {
        return penType == ART_PEN_ID;
    }

    public boolean isClassicPen(float penType)
    {
        return penType == CLASSIC_PEN_ID;
    }

    public boolean isAirbrushPen(float penType)
    {
        return penType == AIRBRUSH_PEN_ID;
    }

    public boolean isInkingPen(float penType)
    {
        return penType == INKING_PEN_ID;
    }

    /**
     * Matches the eraser code of every named pen except the inking pen, which has no eraser
     * constant.
     */
    public boolean isEraser(float penType)
    {
        return (penType == GRIP_PEN_ERASER_ID_1)
                || (penType == GRIP_PEN_ERASER_ID_2)
                || (penType == ART_PEN_ERASER_ID)
                || (penType == CLASSIC_PEN_ERASER_ID)
                || (penType == AIRBRUSH_PEN_ERASER_ID);
    }

    /**
     * Pen-type flags win over the platform tool type, with the eraser flag checked first; a mouse
     * pointer has no case here and reports "Unknown".
     */
    public String getToolTypeString()
    {
        if(isEraser)
        {
            return "Wacom Eraser";
        }
        if(isGripPen)
        {
            return "Wacom Grip Pen";
        }
        if(isArtPen)
        {
            return "Wacom Art Pen";
        }
        if(isClassicPen)
        {
            return "Wacom Classic Pen";
        }
        if(isAirbrushPen)
        {
            return "Wacom Airbrush Pen";
        }
        if(isInkingPen)
        {
            return "Wacom Inking Pen";
        }
        if(isEraser())
        {
            return "Eraser";
        }
        if(isStylus())
        {
            return "Stylus";
        }
        if(isFinger())
        {
            return "Finger";
        }
        return "Unknown";
    }

    /**
     * The clone redoes the SDK level and manufacturer check in its constructor and shares the same
     * MotionEvent reference; alive is not copied, so the clone starts alive.
     */
    public Pointer copy() {
        Pointer clone = new Pointer(id);
        clone.event = this.event;
        clone.eventTime = this.eventTime;
        clone.x = this.x;
        clone.y = this.y;
        clone.pressure = this.pressure;
        clone.tool = this.tool;
        clone.size = this.size;
        clone.touchMajor = this.touchMajor;
        clone.touchMinor = this.touchMinor;
        clone.toolMajor = this.toolMajor;
        clone.toolMinor = this.toolMinor;
        clone.rotation = this.rotation;
        clone.tilt = this.tilt;
        clone.distance = this.distance;
        clone.primaryPressed = this.primaryPressed;
        clone.secondaryPressed = this.secondaryPressed;
        clone.tertiaryPressed = this.tertiaryPressed;
        clone.serialNumber = this.serialNumber;
        clone.isGripPen = this.isGripPen;
        clone.isArtPen = this.isArtPen;
        clone.isClassicPen = this.isClassicPen;
        clone.isAirbrushPen = this.isAirbrushPen;
        clone.isInkingPen = this.isInkingPen;
        clone.isEraser = this.isEraser;
        clone.artRotation = this.artRotation;
        clone.airbrushWheel = this.airbrushWheel;
        return clone;
    }

    /**
     * Maps only x and y through the matrix in place; a translation by (10, 20) moves (5, 5) to
     * (15, 25), while sizes, tilt and rotation stay as sampled.
     */
    public void transform(Matrix matrix)
    {
        float[] coords = new float[]{x, y};
        matrix.mapPoints(coords);
        x = coords[0];
        y = coords[1];
    }
}
