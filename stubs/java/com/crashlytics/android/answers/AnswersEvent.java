/*
 * Stand-in for the attributes every Crashlytics Answers event carries.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {
    final Map<String, String> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }
}
