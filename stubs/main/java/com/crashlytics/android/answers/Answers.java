/*
 * Hands out one shared instance whose logCustom drops every event, unlike the Answers kit, which
 * records custom events for its analytics.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers analytics client: custom events are dropped.
 */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}
