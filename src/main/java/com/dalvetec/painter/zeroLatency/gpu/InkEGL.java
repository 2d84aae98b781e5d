/*
 * A single helper that reads one attribute of an EGL config through the EGL10 interface.
 */
package com.dalvetec.painter.zeroLatency.gpu;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL queries for the zero-latency ink path.
 */
public class InkEGL {

    /**
     * Returns the config's value for the attribute, or 0 when there is no config or EGL cannot
     * answer.
     */
    public static int eglGetConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        if (egl == null || config == null) {
            return 0;
        }
        // EGL writes its answer into this one-element array and reports success through its return
        // value.
        int[] value = new int[1];
        if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
            return value[0];
        }
        return 0;
    }
}
