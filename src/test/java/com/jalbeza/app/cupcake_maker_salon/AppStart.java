package com.jalbeza.app.cupcake_maker_salon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.unity.AppAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start. The app lives inside the Unity engine, so this run plays the engine's part:
 * it launches OverridenActivity on a prepared device, then reads calls from the file named by the
 * system property "calls", one a line:
 *   method arg...                  a method of the activity, as Unity calls it (private ones too)
 *   AppAdsManager.method arg...    a static method of AppAdsManager; the activity goes in first
 *   type <view id> <text>          the person types into the dialog or activity in front
 *   click <view id>                the person taps a view there
 * After each line it prints the Unity messages, toasts, dialogs and started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final List<Activity> activities = new ArrayList<>();
    private Application app;
    private int unityMessagesShown;
    private int toastsShown;
    private Dialog dialogShown;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        activities.add(Robolectric.buildActivity(OverridenActivity.class).setup().get());
        System.out.println("started " + OverridenActivity.class.getSimpleName());
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            report();
        }
    }

    private void perform(String line) throws Exception {
        String[] words = line.split("\\s+");
        Activity front = activities.get(activities.size() - 1);
        if (words[0].equals("type") || words[0].equals("click")) {
            View root = dialogShown != null && dialogShown.isShowing() ? dialogShown.getWindow().getDecorView() : front.getWindow().getDecorView();
            View view = root.findViewById(app.getResources().getIdentifier(words[1], "id", app.getPackageName()));
            if (words[0].equals("type")) {
                ((TextView) view).setText(line.split("\\s+", 3)[2]);
            } else {
                view.performClick();
            }
            return;
        }
        boolean ads = words[0].startsWith("AppAdsManager.");
        String name = ads ? words[0].substring("AppAdsManager.".length()) : words[0];
        List<String> args = new ArrayList<>(Arrays.asList(words).subList(1, words.length));
        Class<?> type = ads ? AppAdsManager.class : OverridenActivity.class;
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (method.getName().equals(name) && parameters.length == args.size() + (ads ? 1 : 0)) {
                List<Object> values = new ArrayList<>();
                if (ads) {
                    values.add(activities.get(0));
                }
                for (int i = 0; i < args.size(); i++) {
                    Class<?> parameter = parameters[i + (ads ? 1 : 0)];
                    String arg = args.get(i);
                    values.add(parameter == boolean.class ? (Object) Boolean.parseBoolean(arg)
                            : parameter == int.class ? (Object) Integer.parseInt(arg) : arg);
                }
                method.setAccessible(true);
                Object result = method.invoke(ads ? null : activities.get(0), values.toArray());
                if (method.getReturnType() != void.class) {
                    System.out.println("  = " + result);
                }
                return;
            }
        }
        System.out.println("  no such call");
    }

    /** Lets the app and the server answer, then prints what a person and the engine would see. */
    private void report() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        for (; unityMessagesShown < messages.size(); unityMessagesShown++) {
            System.out.println("  unity: " + messages.get(unityMessagesShown).msg);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            System.out.println("  dialog: " + Device.texts(dialog.getWindow().getDecorView()));
        }
        for (Activity activity : new ArrayList<>(activities)) {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("  started " + intent.getComponent().getClassName());
                if (intent.getComponent().getPackageName().equals(app.getPackageName())
                        && intent.getComponent().getClassName().startsWith(app.getPackageName())) {
                    Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                    activities.add(started);
                    report();
                    System.out.println("  screen: " + Device.texts(started.getWindow().getDecorView()));
                }
            }
        }
    }
}
