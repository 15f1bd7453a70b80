/*
 * Runs LoginManager.signIn against a local BackendServer started for each test, with real
 * preference managers, ApiClient, thread pool, analytics and offerwall cache wired together.
 * createVisitor starts sign-in and polls until the listener answers; the tests then check the
 * returned Visitor or error string, what was stored, and what the server received. api.setBaseUrl
 * points all requests at that server, and tearDown stops it.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import app.analytics.AnalyticsInitializer;
import app.events.AnalyticsTracker;
import backend.BackendServer;
import models.Visitor;
import net.ellazo.ApiClient;
import net.ellazo.TaskExecutor;
import net.ellazo.TaskRunner;
import offerwall.Cache;
import okhttp3.OkHttpClient;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;
import preferences.OfferwallPreferencesManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    /**
     * Holds a Visitor on success or an error String on failure, so both outcomes share one list
     * and tests cast or compare as needed.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private BackendServer server;
    private ApiPreferencesManager api;
    private AuthPreferencesManager auth;
    private CommonPreferencesManager common;
    private LoginManager loginManager;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        api = new ApiPreferencesManager(app, false);
        api.setBaseUrl(server.getBaseUrl());
        auth = new AuthPreferencesManager(app);
        common = new CommonPreferencesManager(app);
        ApiClient client = new ApiClient(app, new OkHttpClient(), api, auth);
        // Requests run on real pool threads, so idling the main looper alone cannot finish them;
        // createVisitor therefore also sleeps between idles.
        ExecutorService pool = Executors.newCachedThreadPool();
        TaskExecutor tasks = new TaskExecutor(pool, client);
        // setup() takes the activity through create, start and resume before it is handed to
        // LoginManager and signIn.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loginManager = new LoginManager(activity, auth, tasks,
                new AnalyticsInitializer(app, api, auth, client, tasks, common, true), common,
                new AnalyticsTracker(app, common, new TaskRunner(pool, client)),
                new Cache(tasks, new OfferwallPreferencesManager(app)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void createVisitor(String placement) throws InterruptedException {
        loginManager.signIn(activity, placement, new LoginManager.LoginListener() {
            @Override
            public void onSuccess(Visitor visitor) {
                outcomes.add(visitor);
            }

            @Override
            public void onFailure(String error) {
                outcomes.add(error);
            }
        });
        // Loops at most 500 times, idling the main looper and sleeping 10 ms (about 5 s) so
        // callbacks posted from background threads get delivered, and stops early once an outcome
        // exists. On timeout the list stays empty and the test's get(0) fails.
        for (int i = 0; i < 500 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void visitorArrivesWithTheServersAccountAndTokenAndIsStored() throws Exception {
        // The FCM token is stored before sign-in; the test expects it to be sent for the new
        // account.
        common.setFcmToken("fcm-1");

        createVisitor("level_3");

        Visitor visitor = (Visitor) outcomes.get(0);
        assertEquals("100001", visitor.getAccountId());
        assertEquals(visitor.getAccountId(), auth.getAccountId());
        assertEquals(visitor.getToken(), api.getToken());
        // The stored FCM token goes out under the new account's token.
        JSONObject sent = server.awaitReceived("fcm-token", 1, 5000).get(0);
        assertEquals("fcm-1", sent.getString("fcm_token"));
        assertEquals("100001", sent.getString("account_id"));
    }

    @Test
    public void unreachableServerReachesTheListener() throws Exception {
        common.setGaid("gaid-1");
        // With the server stopped before sign-in the connection fails, and the listener must get
        // exactly this message, with no Visitor.
        server.stop();

        createVisitor("main");

        assertEquals(List.of("Failed to connect to the server"), outcomes);
    }
}
