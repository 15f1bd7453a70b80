/*
 * Feeds push messages to FCMNotificationService under Robolectric and checks what is posted to
 * NotificationManager and what LauncherApp's server records. payload builds each message with
 * push_id "p1", an optional notification_id, extra fields spliced before data, and a large icon
 * served by that server. A push with a notification id is shown once and reported each time.
 * Pushes with a per-minute limit are throttled. Opening a notification starts MainActivity and
 * reports a click. A new token is always stored but only sent once an account id is set.
 */
package game.buzzbreak.tileworld.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;

import game.buzzbreak.tileworld.LauncherApp;
import game.buzzbreak.tileworld.ShadowReviewManagerFactory;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import net.ellazo.ApiClient;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

/**
 * A push delivered to the service, through the real poster, throttle and tracker, against the
 * backend stand-in, which serves the large icon and records what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApp.class, shadows = ShadowReviewManagerFactory.class)
public class FCMNotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = LauncherApp.server();
    private FCMNotificationService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(FCMNotificationService.class).create().get();
    }

    /**
     * extra must end in a comma, since it is spliced right before "data". For example,
     * payload("n1", "") gives {"push_id":"p1","notification_id":"n1","data":{...}}; a null id
     * omits that field.
     */
    private String payload(String notificationId, String extra) {
        return "{\"push_id\":\"p1\"," + (notificationId == null ? "" : "\"notification_id\":\""
                + notificationId + "\",") + extra + "\"data\":{\"title\":\"Hi\",\"body\":\"Play now\","
                + "\"large_icon\":\"" + server.getBaseUrl() + "/static/icon.png\"}}";
    }

    private void push(String data) {
        // The JSON travels as the single data entry "data", which is what the service reads.
        service.onMessageReceived(new RemoteMessage.Builder("app")
                .setData(Collections.singletonMap("data", data)).build());
    }

    private List<Notification> posted() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    /** The nth request of a kind that reached the server (1 is the first), waiting up to 10 s. */
    private JSONObject received(String kind, int n) throws InterruptedException {
        // Returns once n requests of that kind arrive, or after 10 000 ms with fewer, which the
        // assertion then reports.
        List<JSONObject> received = server.awaitReceived(kind, n, 10_000);
        assertTrue("no request " + n + " of " + kind + " reached the server", received.size() >= n);
        return received.get(n - 1);
    }

    @Test
    public void pushIsShownOnceAndReportedEachTime() throws Exception {
        push(payload("n1", ""));
        // The count is read without waiting, so posting must finish inside onMessageReceived.
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        JSONObject received = received("push-events", 1);
        assertEquals("notification_received", received.getString("event_name"));
        assertEquals("p1", received.getString("push_id"));
        assertTrue(new JSONObject(received.getString("payload")).getBoolean("is_displayed"));

        // A second push with the same notification id is not posted again but is still reported,
        // with is_displayed false.
        push(payload("n1", ""));
        assertEquals(1, posted().size());
        received = received("push-events", 2);
        assertFalse(new JSONObject(received.getString("payload")).getBoolean("is_displayed"));
    }

    @Test
    public void throttleRefusesOverLimitAndExpiredPushes() {
        // With max_count_in_1_minute at 2, the third push inside the minute is refused. idleFor
        // then moves the clock 61 s, past the minute, so the fourth push is posted, making 3.
        String limited = "\"type\":\"daily\",\"max_count_in_1_minute\":2,";
        push(payload(null, limited));
        push(payload(null, limited));
        push(payload(null, limited));
        assertEquals(2, posted().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        push(payload(null, limited));
        assertEquals(3, posted().size());

        // The stopped_timestamp field is expected to mark the push expired, so the count stays at
        // 3.
        push(payload("n2", "\"stopped_timestamp\":1000000000,"));
        assertEquals(3, posted().size());
    }

    @Test
    public void openingTheNotificationStartsTheAppAndReportsTheClick() throws Exception {
        push(payload("n3", ""));
        // Waiting for the receipt report first makes the click the second push event.
        received("push-events", 1);

        // The PendingIntent's saved intent is used to launch FCMNotificationOpenedReceiver as an
        // activity.
        Intent open = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(FCMNotificationOpenedReceiver.class, open).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("game.buzzbreak.tileworld.MainActivity", started.getComponent().getClassName());
        assertEquals("notification_click", received("push-events", 2).getString("event_name"));
    }

    @Test
    public void newTokenIsStoredAndSentOnlyWithAnAccount() throws Exception {
        // A visitor on the server, its token stored for the app's requests, no account id yet.
        AuthPreferencesManager auth = new AuthPreferencesManager(app);
        // The visitor is created directly through ApiClient and its id is kept but not stored, so
        // the first onNewToken runs with no account id.
        String accountId = new ApiClient(app, new OkHttpClient(),
                new ApiPreferencesManager(app, true), auth).createVisitor("device-1", "brand",
                "model", null, "main", "0", 1, false, "", null).getAccountId();
        service.onNewToken("token-1");
        assertEquals("token-1", new CommonPreferencesManager(app).getFcmToken());

        auth.setAccountId(accountId);
        service.onNewToken("token-2");
        assertEquals("token-2", new CommonPreferencesManager(app).getFcmToken());
        JSONObject sent = received("fcm-token", 1);
        assertEquals("token-2", sent.getString("fcm_token"));
        assertEquals(accountId, sent.getString("account_id"));
        // Exactly one token request arrived, so token-1, stored without an account, was never
        // sent.
        assertEquals(1, server.received("fcm-token").size());
    }
}
