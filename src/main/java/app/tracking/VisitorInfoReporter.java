/*
 * Gathers the stored GAID, install referrer and conversion data from the common preferences into
 * one params map and sends it as the visitor_info event through an ApiTask on the TaskExecutor.
 * When the task reaches onResult the report is marked done in the preferences; a failure changes
 * nothing, so a later report call sends the event again.
 */
package app.tracking;

import android.content.Context;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import preferences.CommonPreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends what is known of a visitor's install (GAID, install referrer, AppsFlyer conversion data)
 * as the visitor_info event, which needs no account yet, and marks it reported once the server
 * has taken it.
 */
public class VisitorInfoReporter {

    private final Context context;
    private final TaskExecutor executor;
    private final CommonPreferencesManager preferences;

    public VisitorInfoReporter(Context context, TaskExecutor executor,
                               CommonPreferencesManager preferences) {
        this.context = context;
        this.executor = executor;
        this.preferences = preferences;
    }

    /**
     * Values are read when report is called, not when the task runs, so a GAID or referrer stored
     * afterwards is missing from this event and needs another call.
     */
    public void report() {
        Map<String, Object> params = new HashMap<>();
        params.put("gaid", preferences.getGaid());
        params.put("install_referrer", preferences.getInstallReferrer());
        params.put("af_conversion", preferences.getConversionData());
        executor.execute(new ReportTask(context, preferences, params));
    }

    private static class ReportTask extends ApiTask<Boolean> {

        private final CommonPreferencesManager preferences;
        private final Map<String, Object> params;

        private ReportTask(Context context, CommonPreferencesManager preferences,
                           Map<String, Object> params) {
            super(context);
            this.preferences = preferences;
            this.params = params;
        }

        @Override
        protected Boolean fetch() throws ApiException {
            return getClient().logEvent("visitor_info", params);
        }

        @Override
        protected void onResult(Boolean result) {
            // The returned Boolean is not checked: a false result marks the info reported just as
            // true does.
            preferences.markVisitorInfoReported();
        }

        /**
         * Nothing is marked here, so the report stays outstanding for a later call.
         */
        @Override
        protected void onFailure(ApiException error) {
        }
    }
}
