/*
 * Stand-in for Crashlytics Answers: it logs each event under the tag "Answers".
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        log("content view", event);
    }

    public void logShare(ShareEvent event) {
        log("share", event);
    }

    public void logCustom(CustomEvent event) {
        log("custom", event);
    }

    private void log(String kind, AnswersEvent event) {
        // Only logged here; the real Answers uploads events to its analytics service.
        Log.i("Answers", kind + " " + event.attributes);
    }
}
