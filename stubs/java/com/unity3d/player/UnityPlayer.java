/*
 * Stand-in for the Unity engine's player view (the engine is not on these machines). It logs every
 * message sent to the game under the tag "Unity" and keeps the keyboard text the engine would get.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public static final String TAG = "Unity";

    private String inputString = "";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i(TAG, object + "." + method + "(" + arg + ")");
    }

    /** The engine's keyboard: hands what was typed, closed or cleared to a SoftInputTask and runs it. */
    public void reportSoftInputStr(String text, int action, boolean clear) {
        new SoftInputTask(this, clear, text, action).run();
    }

    void nativeSetInputString(String text) {
        inputString = text;
        Log.i(TAG, "input text: " + inputString);
    }

    void nativeSoftInputClosed() {
        Log.i(TAG, "keyboard closed with text: " + inputString);
    }

    static void access$56700(UnityPlayer unityPlayer) {
        unityPlayer.nativeSetInputString("");
    }

    abstract class d implements Runnable {
        d(byte unused) {
        }

        public abstract void a();

        @Override
        public final void run() {
            a();
        }
    }
}
