/*
 * Tests AppLifecycleTracker inside the object graph that LauncherApp builds at start, checking the
 * requests that reach LauncherApp.server(). setUp swaps the AppsFlyer SDK singleton for a new
 * instance and stops it, so each test starts from an SDK that has not been initialised. pump idles
 * the main looper and sleeps so background requests can finish, and await uses it to collect the
 * server's "events" bodies with a given name. The tests cover foreground time slices, a single
 * visitor-info report without a GAID, and storing and sending conversion data.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.di.AppComponent;
import app.events.Events;

import backend.BackendServer;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import game.buzzbreak.tileworld.App;
import game.buzzbreak.tileworld.LauncherApp;
import game.buzzbreak.tileworld.ShadowReviewManagerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import models.Visitor;

import net.ellazo.ApiClient;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

/** The tracker in the object graph that the App builds and starts, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApp.class, shadows = ShadowReviewManagerFactory.class)
public class AppLifecycleTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppComponent component = ((App) app).getAppComponent();
    private final BackendServer server = LauncherApp.server();
    private final CommonPreferencesManager common = new CommonPreferencesManager(app);

    @Before
    public void setUp() throws Exception {
        // The real AppsFlyer SDK takes init once a process: each test gets a fresh one, kept from
        // calling its own servers.
        Object sdk = AppsFlyerLib.getInstance();
        // Every static field whose type is the SDK's own class is set to a new instance made with
        // its public no-argument constructor, so getInstance then returns the fresh one.
        for (Field field : sdk.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == sdk.getClass()) {
                field.setAccessible(true);
                field.set(null, sdk.getClass().getConstructor().newInstance());
            }
        }
        AppsFlyerLib.getInstance().stop(true, app);
    }

    @Test
    public void foregroundTimeIsSentInMinuteSlices() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The activity stays resumed for 150 s of looper time before it is paused and stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        activity.pause().stop();

        List<String> slices = new ArrayList<>();
        for (JSONObject event : await("user_time", 3)) {
            JSONObject payload = new JSONObject(event.getString("payload"));
            slices.add(payload.getInt("duration_in_seconds") + " "
                    + payload.getBoolean("is_triggered_by_user"));
        }
        // Sorting makes the check independent of the order in which the slices arrived.
        Collections.sort(slices);
        // 150 s splits into two full 60 s slices sent by the timer plus a 30 s remainder marked as
        // triggered by the user when the activity stops: 60 + 60 + 30.
        assertEquals(Arrays.asList("30 true", "60 false", "60 false"), slices);
        assertEquals(1, await("app_open", 1).size());
    }

    /**
     * Without Play services there is no GAID: visitor info is still reported, once, and script
     * hears of the GAID result each time.
     */
    @Test
    public void visitorInfoIsReportedOnceWithoutGaid() throws Exception {
        // An array holds the count so the subscriber lambda can increment it.
        int[] gaidResults = {0};
        Events.subscribe("on_get_gaid_result", (name, bundle) -> gaidResults[0]++);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        AppLifecycleTracker tracker = component.getAppLifecycleTracker();
        // onActivityCreated is called directly twice; the first pump waits for a GAID result and
        // the visitor-info flag, the second only for another GAID result.
        tracker.onActivityCreated(activity, null);
        pump(() -> gaidResults[0] == 1 && common.hasReportedVisitorInfo());
        tracker.onActivityCreated(activity, null);
        pump(() -> gaidResults[0] == 2);

        assertEquals(2, gaidResults[0]);
        assertNull(common.getGaid());
        // After two GAID results only one visitor_info event reached the server, and no GAID was
        // stored.
        assertEquals(1, await("visitor_info", 1).size());
    }

    @Test
    public void conversionDataIsStoredAndSent() throws Exception {
        ApiPreferencesManager api = new ApiPreferencesManager(app, true);
        AuthPreferencesManager auth = new AuthPreferencesManager(app);
        // A visitor is created directly through ApiClient so that its account id can be stored
        // before the initializer runs.
        Visitor visitor = new ApiClient(app, new OkHttpClient(), api, auth).createVisitor("device-1",
                "brand", "model", null, "main", "0", 1, false, "", null);
        auth.setAccountId(visitor.getAccountId());
        component.getAnalyticsInitializer().initialize(app);
        // initialize refreshes the token first; wait for it so the next call uses the new one.
        pump(() -> !visitor.getToken().equals(api.getToken()));

        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "ads_net");
        data.put("is_first_launch", true);
        // The test calls the listener directly, as the SDK would after conversion data arrives.
        conversionListener().onConversionDataSuccess(data);

        pump(() -> !server.received("account-profile").isEmpty());
        assertEquals("ads_net",
                new JSONObject(common.getConversionData()).getString("media_source"));
        // The conversion map is sent under "af_conversion", and the boolean arrives as a JSON
        // boolean.
        JSONObject sent = server.received("account-profile").get(0).getJSONObject("af_conversion");
        assertEquals("ads_net", sent.getString("media_source"));
        assertEquals("Non-organic", sent.getString("af_status"));
        assertTrue(sent.getBoolean("is_first_launch"));
    }

    /** The listener that the code gave AppsFlyer's init, as the SDK holds it. */
    private static AppsFlyerConversionListener conversionListener() throws Exception {
        Object sdk = AppsFlyerLib.getInstance();
        // getFields sees only public fields; the first one typed as the conversion listener is
        // returned.
        for (Field field : sdk.getClass().getFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                return (AppsFlyerConversionListener) field.get(sdk);
            }
        }
        throw new AssertionError("AppsFlyer holds no conversion listener");
    }

    /** Runs posted work and waits for background requests until the condition holds (10 s). */
    private static void pump(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of idle plus 20 ms of sleep (about 10 s) and returns quietly on
        // timeout, leaving the later assertions to fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns every matching event once at least count have arrived; on timeout it returns fewer,
     * and the caller's assertion fails.
     */
    private List<JSONObject> await(String name, int count) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        pump(() -> {
            // Each round rescans server.received("events") from scratch, so the list is cleared
            // first to avoid counting an event again.
            found.clear();
            for (JSONObject event : server.received("events")) {
                if (name.equals(event.optString("event"))) {
                    found.add(event);
                }
            }
            return found.size() >= count;
        });
        return found;
    }
}
