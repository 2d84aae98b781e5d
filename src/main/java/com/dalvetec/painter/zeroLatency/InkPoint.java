/*
 * Holds one sampled stroke point: position, pressure, an opaque tag and two times, the event's own
 * time and the uptime at which this object was created.
 */
package com.dalvetec.painter.zeroLatency;

import android.os.SystemClock;

/**
 * Represents a point being added to a stroke's path
 */
public class InkPoint {
    public float mX, mY;
    public float mPressure;
    public long mEventTime, mReceivedTime;
    public Object mTag;

    public InkPoint(long eventTime, float x, float y, float pressure, Object tag) {
        mEventTime = eventTime;
        mReceivedTime = SystemClock.uptimeMillis();

        mX = x;
        mY = y;
        mPressure = pressure;
        mTag = tag;
    }
}
