/*
 * Stand-in for the maker's event collector: it logs each event under the tag "EventGrabber".
 */
package com.tellato.android.event_grabber;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Each method only logs its arguments under one tag; no event is stored or sent.
 */
public class EventGrabber {
    private static final String TAG = "EventGrabber";
    private static final EventGrabber INSTANCE = new EventGrabber();

    public static EventGrabber getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String version, boolean testDevice) {
        Log.i(TAG, "init " + version + " test device: " + testDevice);
    }

    public void setPremiumUser(boolean premium) {
        Log.i(TAG, "premium user: " + premium);
    }

    public void sendAppEvent(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }

    public void sendAppEvent(String event, Long value) {
        Log.i(TAG, event + ": " + value);
    }

    public void resume(Activity activity) {
        Log.i(TAG, "resume " + activity.getLocalClassName());
    }
}
