/*
 * Stand-in for Answers' CustomEvent (an analytics service): a named event for the log.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String mEventName;

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return "CustomEvent " + mEventName;
    }
}
