/*
 * Keeps only the event's name, unlike Answers' CustomEvent, which also takes custom attributes.
 */
package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers custom analytics event: a named event that is never sent.
 */
public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
