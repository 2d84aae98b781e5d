/*
 * Compile-time debug switches and a log tag for the zero latency package; all switches are off.
 */
package com.dalvetec.painter.zeroLatency;

public class DebugConfig {
    static final boolean DEBUG = false;
    static final boolean DEBUG_LATENCY = false;
    static final boolean DEBUG_ROTATION = false;

    static final String TAG_ZL = "ZeroLatency";
}
