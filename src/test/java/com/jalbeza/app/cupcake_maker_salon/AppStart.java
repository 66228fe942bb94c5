package com.jalbeza.app.cupcake_maker_salon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tellato.unity.AppAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start. The app lives inside the Unity engine, so this run plays the engine's part:
 * it launches OverridenActivity on a prepared device, then reads calls from the file named by the
 * system property "calls", one a line:
 *   method arg...                  a method of the activity, as Unity calls it (private ones too)
 *   AppAdsManager.method arg...    a static method of AppAdsManager; the activity goes in first
 *                                  where the method's first parameter is an Activity
 *   keyboard <action> <clear> [text]   the engine's keyboard reports to SoftInputTask
 *   type <view id> [text]          the person types into the dialog or activity in front
 *   click <view id or text>        the person taps a view there (a row's view without a click of
 *                                  its own taps the row)
 *   back                           the person presses Back
 *   accept                         the gallery's moderator accepts every waiting painting
 * After each line it prints the Unity messages, the analytics events, toasts, dialogs and started
 * activities. The screen is tall enough for three gallery rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1700dp")
public class AppStart {
    private static final List<String> SHOWN_TAGS = Arrays.asList("Unity", "Answers", "FirebaseAnalytics", "EventGrabber");

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;
    private int logsShown;
    private int toastsShown;
    private Dialog dialogShown;
    private boolean activityStarted;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        activities.add(Robolectric.buildActivity(OverridenActivity.class).setup());
        System.out.println("started " + OverridenActivity.class.getSimpleName());
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            Activity front = front();
            List<String> screen = Device.texts(front.getWindow().getDecorView());
            activityStarted = false;
            try {
                perform(line);
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            report();
            List<String> now = Device.texts(front().getWindow().getDecorView());
            if ((line.startsWith("click") || line.equals("back")) && !activityStarted && (front() != front || !now.equals(screen))) {
                System.out.println("  screen: " + now);
            }
        }
    }

    private Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    private View frontRoot() {
        return dialogShown != null && dialogShown.isShowing() ? dialogShown.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    private void perform(String line) throws Exception {
        String[] words = line.split("\\s+");
        if (words[0].equals("type")) {
            View view = frontRoot().findViewById(app.getResources().getIdentifier(words[1], "id", app.getPackageName()));
            ((TextView) view).setText(words.length > 2 ? line.split("\\s+", 3)[2] : "");
            return;
        }
        if (words[0].equals("click")) {
            String target = line.split("\\s+", 2)[1];
            int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
            tap(id != 0 ? frontRoot().findViewById(id) : findShownText(frontRoot(), target));
            return;
        }
        if (words[0].equals("back")) {
            if (dialogShown != null && dialogShown.isShowing()) {
                dialogShown.onBackPressed();
            } else {
                front().onBackPressed();
            }
            return;
        }
        if (words[0].equals("accept")) {
            acceptWaitingPaintings();
            return;
        }
        if (words[0].equals("keyboard")) {
            String text = words.length > 3 ? line.split("\\s+", 4)[3] : null;
            ((OverridenActivity) activities.get(0).get()).getUnityPlayer()
                    .reportSoftInputStr(text, Integer.parseInt(words[1]), Boolean.parseBoolean(words[2]));
            return;
        }
        boolean ads = words[0].startsWith("AppAdsManager.");
        String name = ads ? words[0].substring("AppAdsManager.".length()) : words[0];
        List<String> args = new ArrayList<>(Arrays.asList(words).subList(1, words.length));
        Class<?> type = ads ? AppAdsManager.class : OverridenActivity.class;
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            int first = ads && parameters.length > 0 && Activity.class.isAssignableFrom(parameters[0]) ? 1 : 0;
            if (method.getName().equals(name) && parameters.length == args.size() + first) {
                List<Object> values = new ArrayList<>();
                if (first == 1) {
                    values.add(activities.get(0).get());
                }
                for (int i = 0; i < args.size(); i++) {
                    Class<?> parameter = parameters[i + first];
                    String arg = args.get(i);
                    values.add(parameter == boolean.class ? (Object) Boolean.parseBoolean(arg)
                            : parameter == int.class ? (Object) Integer.parseInt(arg) : arg);
                }
                method.setAccessible(true);
                Object result = method.invoke(ads ? null : activities.get(0).get(), values.toArray());
                if (method.getReturnType() != void.class) {
                    System.out.println("  = " + result);
                }
                return;
            }
        }
        System.out.println("  no such call");
    }

    /** The first view on screen that shows this text. */
    private static View findShownText(View root, String text) {
        for (TextView shown : Device.shownTextViews(root)) {
            if (shown.getText().toString().equals(text)) {
                return shown;
            }
        }
        return null;
    }

    /** A tap goes to the view's click, or to the row's item click in a list, or to a parent's click. */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    /** The moderator's part: every painting waiting (status 1) on the gallery's server is accepted (status 2). */
    private void acceptWaitingPaintings() throws Exception {
        String server = app.getString(R.string.public_gallery_server_url);
        JsonElement root;
        try (InputStreamReader reader = new InputStreamReader(new URL(server + ".json").openStream(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader);
        }
        int accepted = 0;
        for (Map.Entry<String, JsonElement> table : root.getAsJsonObject().entrySet()) {
            JsonElement paintings = table.getValue().getAsJsonObject().get("paintings");
            if (paintings == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> painting : paintings.getAsJsonObject().entrySet()) {
                if (painting.getValue().getAsJsonObject().get("projectStatusId").getAsInt() == 1) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + table.getKey() + "/paintings/"
                            + painting.getKey() + "/projectStatusId.json").openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write("2".getBytes(StandardCharsets.UTF_8));
                    }
                    connection.getResponseCode();
                    accepted++;
                }
            }
        }
        System.out.println("  accepted " + accepted);
    }

    /** Lets the app and the server answer, then prints what a person and the engine would see. */
    private void report() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A frame is drawn, as the device does, so that scrolls (a pager's page) move on.
            View screen = front().getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (SHOWN_TAGS.contains(item.tag)) {
                System.out.println("  " + (item.tag.equals("Unity") ? "unity" : item.tag) + ": " + item.msg);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            System.out.println("  dialog: " + Device.texts(dialog.getWindow().getDecorView()));
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Intent intent;
            while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                activityStarted = true;
                if (intent.getComponent() == null) {
                    System.out.println("  started " + intent.getAction() + " " + intent.getData());
                    continue;
                }
                System.out.println("  started " + intent.getComponent().getClassName());
                if (intent.getComponent().getPackageName().equals(app.getPackageName())
                        && intent.getComponent().getClassName().startsWith(app.getPackageName())) {
                    launch(intent);
                }
            }
        }
        boolean closed = false;
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                close(i);
                closed = true;
            }
        }
        if (closed) {
            report();
        }
    }

    /**
     * Starts the activity above the one in front; an open singleTask activity is brought back with
     * the new intent instead, and the activities above it close.
     */
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < activities.size(); i++) {
            if (activities.get(i).get().getClass() == type) {
                ActivityController<? extends Activity> existing = activities.get(i);
                if (i < activities.size() - 1) {
                    ActivityController<? extends Activity> top = activities.remove(activities.size() - 1);
                    top.pause();
                    existing.restart();
                    existing.newIntent(intent);
                    existing.resume();
                    top.stop().destroy();
                    while (activities.size() > i + 1) {
                        activities.remove(i + 1).destroy();
                    }
                } else {
                    existing.newIntent(intent);
                }
                report();
                System.out.println("  screen: " + Device.texts(existing.get().getWindow().getDecorView()));
                return;
            }
        }
        ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
        below.pause();
        activities.add(Robolectric.buildActivity(type, intent).setup());
        below.stop();
        report();
        System.out.println("  screen: " + Device.texts(front().getWindow().getDecorView()));
    }

    /** Closes a finished activity; when it was in front, the one below resumes. */
    private void close(int index) {
        ActivityController<? extends Activity> closed = activities.remove(index);
        if (index < activities.size()) {
            closed.destroy();
            return;
        }
        closed.pause();
        activities.get(index - 1).restart().resume();
        closed.stop().destroy();
        System.out.println("  closed " + closed.get().getClass().getSimpleName() + ", back to " + front().getClass().getSimpleName());
    }
}
