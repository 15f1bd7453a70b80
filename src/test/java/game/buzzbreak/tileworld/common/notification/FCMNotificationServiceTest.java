package game.buzzbreak.tileworld.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

/**
 * A push delivered to the service, through the real poster, throttle and tracker, against a local
 * server that serves the large icon and records what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMNotificationServiceTest {

    private final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;
    private Application app;
    private FCMNotificationService service;

    @Before
    public void setUp() throws Exception {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                body = png.toByteArray();
            } else {
                try {
                    requests.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)).put("path", exchange.getRequestURI().getPath()));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // The setting that points the app at this machine; read when the component is built.
        new ApiPreferencesManager(app, false).setBaseUrl(base);
        service = Robolectric.buildService(FCMNotificationService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String payload(String notificationId, String extra) {
        return "{\"push_id\":\"p1\"," + (notificationId == null ? "" : "\"notification_id\":\""
                + notificationId + "\",") + extra + "\"data\":{\"title\":\"Hi\",\"body\":\"Play now\","
                + "\"large_icon\":\"" + base + "/icon.png\"}}";
    }

    private void push(String data) {
        service.onMessageReceived(new RemoteMessage.Builder("app")
                .setData(Collections.singletonMap("data", data)).build());
    }

    private List<Notification> posted() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    private JSONObject nextRequest() throws InterruptedException {
        JSONObject request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    @Test
    public void pushIsShownOnceAndReportedEachTime() throws Exception {
        push(payload("n1", ""));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        JSONObject received = nextRequest();
        assertEquals("notification_received", received.getString("event_name"));
        assertEquals("p1", received.getString("push_id"));
        assertTrue(new JSONObject(received.getString("payload")).getBoolean("is_displayed"));

        push(payload("n1", ""));
        assertEquals(1, posted().size());
        received = nextRequest();
        assertFalse(new JSONObject(received.getString("payload")).getBoolean("is_displayed"));
    }

    @Test
    public void throttleRefusesOverLimitAndExpiredPushes() {
        String limited = "\"type\":\"daily\",\"max_count_in_1_minute\":2,";
        push(payload(null, limited));
        push(payload(null, limited));
        push(payload(null, limited));
        assertEquals(2, posted().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        push(payload(null, limited));
        assertEquals(3, posted().size());

        push(payload("n2", "\"stopped_timestamp\":1000000000,"));
        assertEquals(3, posted().size());
    }

    @Test
    public void openingTheNotificationStartsTheAppAndReportsTheClick() throws Exception {
        push(payload("n3", ""));
        nextRequest();

        Intent open = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(FCMNotificationOpenedReceiver.class, open).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("game.buzzbreak.tileworld.MainActivity", started.getComponent().getClassName());
        assertEquals("notification_click", nextRequest().getString("event_name"));
    }

    @Test
    public void newTokenIsStoredAndSentOnlyWithAnAccount() throws Exception {
        service.onNewToken("token-1");
        assertEquals("token-1", new CommonPreferencesManager(app).getFcmToken());

        new AuthPreferencesManager(app).setAccountId("42");
        service.onNewToken("token-2");
        assertEquals("token-2", new CommonPreferencesManager(app).getFcmToken());
        JSONObject sent = nextRequest();
        assertEquals("/user/fcm-token", sent.getString("path"));
        assertEquals("token-2", sent.getString("fcm_token"));
    }
}
