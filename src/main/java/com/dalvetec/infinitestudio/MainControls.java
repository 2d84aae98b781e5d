/*
 * Holds the default control mappings and event hooks that Main reads through getMainControls. All
 * the default functions are 0, and the gesture and volume handlers do nothing, so subclasses have
 * to override them to give the controls any behaviour.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;

public class MainControls {

    public Context context;

    public MainControls(Context context) {
        this.context = context;
    }

    public int getDefaultVolumeFunction() {
        return 0;
    }

    public int getDefaultExpressFunction() {
        return 0;
    }

    public int getDefaultFingerFunction() {
        return 0;
    }

    public int getDefaultStylusButton1Function() {
        return 0;
    }

    public int getDefaultStylusButton2Function() {
        return 0;
    }

    protected void handleGestureEvent(int gestureFunction) {
    }

    public void handleVolumeUp(int volumeFunction) {
    }

    public void handleVolumeDown(int volumeFunction) {
    }
}
