/*
 * Abstract animator contract covering start, duration, interpolator, listeners and running state;
 * get() returns an Object whose concrete type each implementation decides.
 */
package com.dalvetec.infinitestudio.ui;

import android.view.animation.Interpolator;

public abstract class SupportAnimator {

    /**
     * Callbacks for the four lifecycle events; implementations choose when each fires.
     */
    public interface AnimatorListener {

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationStart();

        void onAnimationRepeat();
    }

    public abstract void start();

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator interpolator);

    public abstract Object get();

    public abstract void addListener(final AnimatorListener listener);

    public abstract boolean isRunning();

    public abstract boolean isNativeAnimator();
}
