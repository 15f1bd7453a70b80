package game.buzzbreak.tileworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import game.buzzbreak.tileworld.common.notification.FCMNotificationOpenedReceiver;
import game.buzzbreak.tileworld.common.notification.FCMNotificationService;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part: boots the App and the main activity in Robolectric, with the backend stand-in
 * on this machine, then runs the lines of the file named by -Dcalls. A line is a script call,
 * the name of a MainActivity entry point and its arguments separated by " | ", or a host action:
 * "wait N" (N ms pass), "pause", "resume", "destroy", "push PAYLOAD" (a push arrives with PAYLOAD,
 * a JSON text, as its "data" entry) and "tap" (the last notification is tapped). ${server} in a
 * line stands for the backend stand-in's address. Events to script and the server's requests are printed
 * by their stand-ins as they happen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApp.class, shadows = ShadowReviewManagerFactory.class)
public class Launcher {

    private ActivityController<MainActivity> controller;
    private Dialog lastDialog;
    private boolean finishing;

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("Name the file of calls with -Dcalls=FILE");
        }
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            line = line.trim().replace("${server}", LauncherApp.server.getBaseUrl());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            runLine(name, rest);
            settle();
            reportScreen();
        }
        LauncherApp.server.stop();
    }

    private void runLine(String name, String rest) throws Exception {
        switch (name) {
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                return;
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            case "destroy":
                controller.pause().stop().destroy();
                return;
            case "push":
                push(rest);
                return;
            case "tap":
                tap();
                return;
            default:
                call(name, rest.isEmpty() ? new String[0] : rest.split(" \\| ", -1));
        }
    }

    /** Calls the entry point the engine's script would call, converting the arguments. */
    private static void call(String name, String[] args) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = method.getParameterTypes()[i] == int.class
                            ? Integer.valueOf(args[i]) : "null".equals(args[i]) ? null : args[i];
                }
                Object result = method.invoke(null, values);
                if (result != null) {
                    System.out.println(name + " returned " + result);
                }
                return;
            }
        }
        System.out.println("no entry point " + name + " with " + args.length + " arguments");
    }

    private static void push(String payload) {
        Robolectric.buildService(FCMNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("local@fcm")
                        .addData("data", payload).build());
    }

    private static void tap() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            System.out.println("no notification to tap");
            return;
        }
        Intent intent = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        Robolectric.buildActivity(FCMNotificationOpenedReceiver.class, intent).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            System.out.println("started " + started.getComponent());
        }
    }

    /** Prints what the player would see change: a new dialog, the activity finishing. */
    private void reportScreen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog shown: " + dialog.getClass().getSimpleName());
        }
        if (!finishing && controller.get().isFinishing()) {
            finishing = true;
            System.out.println("activity finishing");
        }
    }

    /** Lets background requests finish and the main looper run what they post. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
