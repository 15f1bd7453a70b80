/*
 * Sends analytics events to AppsFlyer, Firebase Analytics and a backend client. logAdImpression
 * logs a Firebase event and then widens the same parameter map before passing it to logEvent.
 * logEvent and logEventJson both add the experiment bucket from preferences when one is set. They
 * then hand an ApiTask to the TaskRunner, and the task's fetch calls the client. Both task classes
 * leave their result and failure callbacks empty, so the outcome of a send is dropped.
 */
package app.events;

import models.AdUnit;

import logging.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskRunner;

import preferences.CommonPreferencesManager;

import org.json.JSONObject;

public class AnalyticsTracker {

    private final Context context;
    private final CommonPreferencesManager experiments;
    private final TaskRunner taskRunner;

    public AnalyticsTracker(Context context,
                            CommonPreferencesManager experiments,
                            TaskRunner taskRunner) {
        this.context = context;
        this.experiments = experiments;
        this.taskRunner = taskRunner;
    }

    public void logLogin() {
        AppsFlyerLib.getInstance().logEvent(context, "af_login", null);
    }

    public void logAdImpression(String placement,
                                String adFormat,
                                String adSessionId,
                                int adInfoIndex,
                                AdUnit adUnit,
                                double value) {
        // Firebase only sees the five keys put before its call; the backend event also carries the
        // placement, session and index keys added afterwards.
        Map params = new HashMap();
        params.put("ad_platform", adUnit.getPlatform());
        params.put("ad_format", adFormat);
        params.put("ad_unit_name", adUnit.getUnitId());
        params.put("currency", "USD");
        params.put("value", value);

        FirebaseAnalytics.getInstance(context).logEvent("ad_impression",
                AppUtils.toBundle(params));

        // These keys are added after the Firebase call, so they reach only the backend event
        // through logEvent.
        params.put("placement", placement);
        params.put("ad_session_id", adSessionId);
        params.put("ad_info_index", adInfoIndex);

        logEvent("firebase_ad_impression", params);
    }

    public void logEvent(String eventName, Map params) {
        // A null or empty bucket leaves params untouched, so a null map reaches the task as null.
        String bucket = experiments.getExpBucket();
        if (!TextUtils.isEmpty(bucket)) {
            if (params == null) {
                params = new HashMap();
            }
            try {
                // The bucket is first sent as a parsed JSON object; a bucket string that is not a
                // JSON object lands in the catch and is sent as the raw string instead.
                params.put("exp_bucket", new JSONObject(bucket));
            } catch (Exception e) {
                try {
                    params.put("exp_bucket", bucket);
                } catch (Exception e2) {
                    Logger.log(e2);
                }
                Logger.log(e);
            }
        }
        taskRunner.run(new LogEventTask(context, eventName, params));
    }

    public void logEventJson(String eventName, JSONObject params) {
        String bucket = experiments.getExpBucket();
        if (!TextUtils.isEmpty(bucket)) {
            if (params == null) {
                params = new JSONObject();
            }
            try {
                // put replaces any exp_bucket key the caller already set on the object.
                params.put("exp_bucket", new JSONObject(bucket));
            } catch (Exception e) {
                try {
                    params.put("exp_bucket", bucket);
                } catch (Exception e2) {
                    Logger.log(e2);
                }
                Logger.log(e);
            }
        }
        taskRunner.run(new LogJsonEventTask(context, eventName, params));
    }

    /**
     * Holds one map-based event; fetch sends it through the client's logEvent, and the empty
     * callbacks discard both the Boolean result and any ApiException.
     */
    private static class LogEventTask extends ApiTask {

        private final String eventName;
        private final Map params;

        @Override
        protected void onFailure(ApiException e) {
        }

        protected void onResult(Boolean bool) {
        }

        @Override
        protected Boolean fetch() throws ApiException {
            return getClient().logEvent(eventName, params);
        }

        private LogEventTask(Context context, String eventName, Map params) {
            super(context);
            this.eventName = eventName;
            this.params = params;
        }

        @Override
        protected void onResult(Object bool) {
            // The untyped callback casts to Boolean and forwards to the typed overload, which does
            // nothing.
            onResult((Boolean) bool);
        }
    }

    /**
     * Same as LogEventTask, but sends a JSONObject through the client's logEventObject.
     */
    private static class LogJsonEventTask extends ApiTask {

        private final String eventName;
        private final JSONObject params;

        @Override
        protected void onFailure(ApiException e) {
        }

        protected void onResult(Boolean bool) {
        }

        @Override
        protected Boolean fetch() throws ApiException {
            return getClient().logEventObject(eventName, params);
        }

        private LogJsonEventTask(Context context, String eventName, JSONObject params) {
            super(context);
            this.eventName = eventName;
            this.params = params;
        }

        @Override
        protected void onResult(Object bool) {
            onResult((Boolean) bool);
        }
    }
}
