package mediation.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import ads.api.AdNetworkFactory;
import app.events.AnalyticsTracker;
import backend.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.ellazo.ApiClient;
import net.ellazo.TaskExecutor;
import net.ellazo.TaskRunner;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import preferences.AdPreferencesManager;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

/**
 * What the object graph builds for ads, against the backend stand-in serving
 * src/test/resources/ads-backend.json: preferences, ApiClient, TaskExecutor, AnalyticsTracker and
 * an AdapterInitializer given its factory and started with a context and with an activity, whose
 * content view is the banner container.
 */
public class AdGraph {
    public final Context context = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AdPreferencesManager adPreferences = new AdPreferencesManager(context);
    public final TaskExecutor taskExecutor;
    public final AnalyticsTracker tracker;
    public final AdapterInitializer adapters;
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout container = new FrameLayout(activity);

    public AdGraph(AdNetworkFactory factory) throws Exception {
        server = BackendServer.start(0, new File("src/test/resources/ads-backend.json"));
        ApiPreferencesManager api = new ApiPreferencesManager(context, true);
        api.setBaseUrl(server.getBaseUrl());
        AuthPreferencesManager auth = new AuthPreferencesManager(context);
        ApiClient client = new ApiClient(context, new OkHttpClient(), api, auth);
        taskExecutor = new TaskExecutor(executor, client);
        tracker = new AnalyticsTracker(context, new CommonPreferencesManager(context),
                new TaskRunner(executor, client));
        adapters = new AdapterInitializer(auth, taskExecutor, adPreferences, false);
        adapters.setAdapter(factory);
        activity.setContentView(container);
        adapters.initializeWithContext(context);
        adapters.initializeWithActivity(activity);
        settle();
    }

    /** Runs background requests and the main-looper work they post until both are quiet. */
    public void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Payloads of the events of this name that reached the server, for one placement. */
    public List<JSONObject> events(String name, String placement) throws JSONException {
        List<JSONObject> payloads = new ArrayList<>();
        for (JSONObject event : server.received("events")) {
            JSONObject payload = new JSONObject(event.getString("payload"));
            if (name.equals(event.getString("event")) && placement.equals(payload.optString("placement"))) {
                payloads.add(payload);
            }
        }
        return payloads;
    }

    /** The flow_step of each ad_flow event, or the event of each ad_event, in arrival order. */
    public List<String> steps(String name, String placement) throws JSONException {
        List<String> steps = new ArrayList<>();
        for (JSONObject payload : events(name, placement)) {
            steps.add(payload.optString(name.equals("ad_flow") ? "flow_step" : "event"));
        }
        return steps;
    }

    public void close() {
        server.stop();
        executor.shutdownNow();
    }
}
