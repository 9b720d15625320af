/*
 * Runs a scripted session against the real MainActivity and PullService and prints what happens.
 * Each line of the calls file either drives the activity's lifecycle, builds an Intent for
 * PullService, or calls a method found by name through reflection. Any intent goes to one
 * ServiceController, created by the first intent and reused, so later starts reach the same
 * running service, as they would on Android. The notifications are listed only after the last line
 * has run.
 */
package com.lanbevex.xmb.u8sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import com.obtedex.xmb.PullService;

/**
 * The start: does Unity's part, with Robolectric as the Android host. It launches MainActivity from the
 * manifest, then runs the calls file named by -Dcalls (by default src/test/resources/calls.txt), one line a call:
 * <pre>
 * Method [argument]         called by name on MainActivity, or else on the running PullService
 * home                      the player leaves the game (MainActivity paused and stopped)
 * PullService key=value ... starts PullService with those extras, as the game does
 * alarm                     starts PullService with the intent of the alarm it set, as Android does
 * </pre>
 * It prints the app's log as it goes, then the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Echoes every Log call to standard output as it happens, so the output mixes the app's
        // log with the echoed call lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Stays null until the first line that yields an intent.
        ServiceController<PullService> push = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/calls.txt")))) {
            // Splits at the first space only, so the argument keeps its own spaces: "Pay 600 gems
            // A12" calls Pay with "600 gems A12". A blank line gives an empty name, and no branch
            // acts on it.
            String[] call = line.trim().split(" ", 2);
            String arg = call.length > 1 ? call[1] : "";
            System.out.println("> " + line);
            Intent intent = null;
            if (call[0].equals("home")) {
                game.pause().stop();
            } else if (call[0].equals("PullService")) {
                intent = new Intent(app, PullService.class);
                // A key is a run of word characters. Its value runs lazily up to the next
                // whitespace-and-key= or the end of the line, so "msg=hi there mainActivityName=X"
                // gives msg "hi there" and mainActivityName "X". Every extra is put in as a
                // String.
                Matcher extra = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(arg);
                while (extra.find()) {
                    intent.putExtra(extra.group(1), extra.group(2));
                }
            } else if (call[0].equals("alarm")) {
                AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
                // Replays the saved intent of the next scheduled alarm.
                intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            } else if (!call[0].isEmpty()) {
                Object target = game.get();
                // MainActivity's public methods, inherited ones included, come first, then those
                // of PullService's running instance. A name found in neither leaves method null,
                // and the next line throws.
                Method method = find(MainActivity.class, call[0]);
                if (method == null) {
                    target = PullService.GetInstance();
                    method = find(PullService.class, call[0]);
                }
                Class<?>[] types = method.getParameterTypes();
                // Only the first parameter is converted. An int goes through Integer.valueOf, so
                // "UpdateLevel 7" passes 7. For a boolean, anything other than "true" in any case
                // gives false, and any other type gets the raw string.
                Object value = types.length == 0 ? null : types[0] == int.class ? Integer.valueOf(arg)
                        : types[0] == boolean.class ? Boolean.valueOf(arg) : arg;
                // A method with more than one parameter gets a single argument, and invoke throws
                // IllegalArgumentException.
                method.invoke(target, types.length == 0 ? new Object[0] : new Object[] {value});
            }
            if (intent != null) {
                // The first intent also goes to buildService, but only startCommand delivers it,
                // for the first start and every later one.
                push = push != null ? push : Robolectric.buildService(PullService.class, intent).create();
                push.withIntent(intent).startCommand(0, 0);
            }
        }
        NotificationManager bar = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(bar).getAllNotifications()) {
            System.out.println("Notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText()
                    + " -> opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * getMethods gives no set order, so which of several overloads with this name is returned is
     * not fixed.
     */
    static Method find(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }
}
