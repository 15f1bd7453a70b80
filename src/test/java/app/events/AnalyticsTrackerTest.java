/*
 * Checks that an event from LifecycleTracker.track and one from AnalyticsTracker.logEventJson both
 * reach a local BackendServer on its "events" endpoint, each with the experiment bucket stored in
 * CommonPreferencesManager. The bucket is changed before each event is sent. The server's bodies
 * are then read back, and each event's "payload" string is parsed as JSON.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.BackendServer;

import java.util.List;
import java.util.concurrent.Executors;

import net.ellazo.ApiClient;
import net.ellazo.TaskRunner;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

import tracker.LifecycleTracker;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Script's custom event (a map) and script's logEvent (JSON) both reach the server with the
     * bucket set by setUserProperty: nested when it is JSON, as text when it is not.
     */
    @Test
    public void eventsCarryTheExperimentBucket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        ApiPreferencesManager api = new ApiPreferencesManager(context, true);
        api.setBaseUrl(server.getBaseUrl());
        ApiClient client = new ApiClient(context, new OkHttpClient(), api,
                new AuthPreferencesManager(context));
        CommonPreferencesManager common = new CommonPreferencesManager(context);
        AnalyticsTracker tracker = new AnalyticsTracker(context, common,
                new TaskRunner(Executors.newSingleThreadExecutor(), client));

        // The JSON bucket should arrive nested as an object, while "b2" below should arrive as
        // plain text; each event must carry the bucket set just before it.
        common.setExpBucket("{\"group\":\"b\"}");
        new LifecycleTracker(tracker).track("level_done", "win", 3);
        common.setExpBucket("b2");
        tracker.logEventJson("tap", new JSONObject().put("x", 1));

        // Waits up to 5000 ms for two bodies on "events"; the order they arrive in is not relied
        // on.
        List<JSONObject> events = server.awaitReceived("events", 2, 5000);
        assertEquals(2, events.size());
        JSONObject custom = payloadOf(events, "level_done");
        assertEquals("b", custom.getJSONObject("exp_bucket").getString("group"));
        assertEquals("win", custom.getString("value"));
        assertEquals(3, custom.getInt("level"));
        JSONObject tap = payloadOf(events, "tap");
        assertEquals("b2", tap.getString("exp_bucket"));
        assertEquals(1, tap.getInt("x"));
    }

    /**
     * Returns the parsed payload of the first event with this name; when none matches, the
     * AssertionError lists every event received, so a failure shows what actually arrived.
     */
    private static JSONObject payloadOf(List<JSONObject> events, String name) throws Exception {
        for (JSONObject event : events) {
            if (name.equals(event.getString("event"))) {
                return new JSONObject(event.getString("payload"));
            }
        }
        throw new AssertionError("No event " + name + " in " + events);
    }
}
