package game.buzzbreak.tileworld;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import game.buzzbreak.tileworld.common.notification.FCMNotificationOpenedReceiver;
import game.buzzbreak.tileworld.common.notification.FCMNotificationService;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part: boots the App and the main activity in Robolectric, with the backend stand-in
 * on this machine, then runs the lines of the file named by -Dcalls. A line is a script call,
 * the name of a MainActivity entry point and its arguments separated by " | ", or a host action:
 * "wait N" (N ms pass), "pause", "resume", "destroy", "push PAYLOAD" (a push arrives with PAYLOAD,
 * a JSON text, as its "data" entry), "tap" (the last notification posted is tapped), "token TOKEN"
 * (the push service gets a new token), "account EMAIL" (a Google account is added on the device)
 * and "click NAME" (the view with that id is clicked on the dialog on screen, else on the
 * activity). ${server} in a line stands for the backend stand-in's address. Events to script and
 * the server's requests are printed by their stand-ins as they happen; each activity that the app
 * starts is printed here. The device has no framework credential service (under Robolectric it
 * never answers), so androidx.credentials asks the provider that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApp.class, shadows = ShadowReviewManagerFactory.class)
public class Launcher {

    private ActivityController<MainActivity> controller;
    private Dialog lastDialog;
    private boolean finishing;
    private final Set<Notification> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private Notification lastPosted;

    @Test
    public void run() throws Exception {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        reportScreen();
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
            case "token":
                pushService().onNewToken(rest);
                return;
            case "account":
                shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                        .addAccount(new Account(rest, "com.google"));
                return;
            case "click":
                click(rest);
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

    private static FCMNotificationService pushService() {
        return Robolectric.buildService(FCMNotificationService.class).create().get();
    }

    private static void push(String payload) {
        pushService().onMessageReceived(new RemoteMessage.Builder("local@fcm")
                .addData("data", payload).build());
    }

    /**
     * A player's tap on the view with id NAME (of the app's resources, else of Android's) on the
     * topmost dialog on screen, else on the activity.
     */
    private void click(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        Dialog onTop = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            onTop = dialog.isShowing() ? dialog : onTop;
        }
        View view = id == 0 ? null
                : onTop != null ? onTop.findViewById(id) : controller.get().findViewById(id);
        if (view == null) {
            System.out.println("no view " + name + " on screen");
            return;
        }
        view.performClick();
    }

    private void tap() throws Exception {
        if (lastPosted == null) {
            System.out.println("no notification to tap");
            return;
        }
        Intent intent = shadowOf(lastPosted.contentIntent).getSavedIntent();
        // The receiver finishes in onCreate, and the system takes such an activity straight to
        // onDestroy: it is never started, so the app's count of started activities stays right.
        Robolectric.buildActivity(FCMNotificationOpenedReceiver.class, intent).create().destroy();
    }

    /**
     * Notes the notification posted last, and prints what the player would see change: an
     * activity started, a new dialog, the activity finishing.
     */
    private void reportScreen() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (seen.add(notification)) {
                lastPosted = notification;
            }
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: action=" + started.getAction()
                    + " data=" + started.getDataString() + " package=" + started.getPackage()
                    + (started.getComponent() == null ? "" : " component=" + started.getComponent()));
        }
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
