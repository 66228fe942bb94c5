/*
 * Stand-in for Crashlytics Answers' content view event.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }
}
