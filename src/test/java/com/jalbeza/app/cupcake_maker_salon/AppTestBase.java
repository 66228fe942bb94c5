/*
 * Base for the Robolectric tests. Before each test it takes the application and prepares the
 * device through Device.prepare: it clears the logs, grants storage, installs Play services and
 * starts an empty gallery server. The app and server fields are set there, so every helper that
 * uses app works only after that step. The helpers read back logs, toasts and dialogs, run the
 * main looper, call activity methods by reflection as Unity would, and talk to the gallery server
 * over HTTP. The server's base URL comes from R.string.public_gallery_server_url.
 */
package com.jalbeza.app.cupcake_maker_salon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import firebase.server.FirebaseServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected FirebaseServer server;

    @Before
    public void prepareDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Device.prepare clears ShadowLog first, so logs() and unityMessages() see only messages
        // from the current test.
        server = Device.prepare(app);
    }

    protected OverridenActivity startApp() {
        // setup() drives the activity through create, start and resume, so Unity start-up work has
        // run when the activity is returned.
        return Robolectric.buildActivity(OverridenActivity.class).setup().get();
    }

    /** The preferences that Unity's PlayerPrefs read. */
    protected SharedPreferences playerPrefs() {
        // The file name is the package name followed by ".v2.playerprefs".
        return app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    /** A PNG of that size in the app's cache, as the game saves its pictures. */
    protected File picture(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            // The bitmap is a blank ARGB_8888 image compressed as PNG at quality 100. Tests
            // compare the uploaded bytes to this file byte for byte, so its exact content does not
            // matter.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return file;
    }

    protected void networkDown() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are reported as disconnected, so neither network type the app may
        // query shows a connection.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Every log message under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in logging order, and only the text is kept, not the level or the
        // throwable.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> unityMessages() {
        return logs("Unity");
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        // idle() runs the tasks already due on the main looper. It does not advance the clock, so
        // delayed posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the server answers on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds of wall-clock time. Each round runs the main looper, checks
        // the condition, then sleeps 20 ms so server threads can answer. A condition that holds on
        // the third check returns after about 40 ms of sleep; one that never holds ends in fail().
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static Intent nextStarted(Activity activity) {
        // The shadow hands out each started intent once, so a second call returns the next intent,
        // or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View root, int id) {
        // A missing id yields null here, and the click then throws a NullPointerException.
        root.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The dialog in front. */
    protected static View dialogView() {
        // This is the latest dialog shown, which may already be dismissed; tests check isShowing
        // on it for that reason. With no dialog ever shown it is null and this line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** Calls a method of the activity by name, private ones too, as Unity does. */
    protected static Object invoke(Object target, String name, Object... args) throws Exception {
        // Matching is by name and argument count only, without checking types, and only among
        // methods declared on the target's own class. An overload with the same count may be
        // picked in any order. The looper is run after the call so that the method's posted work
        // is done before the result is returned.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(target, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Writes on the gallery's server what is set outside the app. */
    protected String put(String path, String body) throws Exception {
        // path is relative to the server URL, as in "cupcake_public/users/someone.json".
        return request("PUT", path, body);
    }

    protected String get(String path) throws Exception {
        return request("GET", path, null);
    }

    /** The bytes of a file on the gallery's server. */
    protected static byte[] download(String url) throws Exception {
        // The URL is absolute, taken as it stands from a painting's stored templateUrl or
        // thumbnailUrl.
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private String request(String method, String path, String body) throws Exception {
        // path is appended to the server URL with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.public_gallery_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        // The body is sent only when given, so GET requests send no output stream.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(read(connection), StandardCharsets.UTF_8);
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // HttpURLConnection's getInputStream throws an IOException for an error status, so a
        // failed request fails the test instead of returning an error body.
        try (InputStream input = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            // The 8 KB buffer is refilled until read returns -1 at end of stream.
            while ((count = input.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
        }
        return answer.toByteArray();
    }
}
