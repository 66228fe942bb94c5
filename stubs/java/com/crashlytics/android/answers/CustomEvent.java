/*
 * Stand-in for Crashlytics Answers' custom event.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        put("event", eventName);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        // Unlike Answers, neither the number of attributes nor their length is limited here.
        return put(key, value);
    }
}
