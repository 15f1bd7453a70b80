package app.tracking;

import logging.Logger;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import preferences.CommonPreferencesManager;

/**
 * Reads the Google advertising id (GAID) off the main thread and stores it. The listener hears
 * the id, or null when it could not be read (no Play services, or the call failed).
 */
public class TokenManager {

    public interface GaidListener {
        void onResult(String gaid);
    }

    private final Context context;
    private final TaskExecutor executor;
    private final CommonPreferencesManager preferences;

    public TokenManager(Context context, TaskExecutor executor,
                        CommonPreferencesManager preferences) {
        this.context = context;
        this.executor = executor;
        this.preferences = preferences;
    }

    public void fetch(GaidListener listener) {
        executor.execute(new FetchTask(context, this, listener));
    }

    private void onGaid(String gaid, GaidListener listener) {
        preferences.setGaid(gaid);
        listener.onResult(gaid);
    }

    private static class FetchTask extends ApiTask<String> {

        private final TokenManager owner;
        private final GaidListener listener;

        private FetchTask(Context context, TokenManager owner, GaidListener listener) {
            super(context);
            this.owner = owner;
            this.listener = listener;
        }

        /**
         * A failure gives null, which ApiTask reports to onFailure as an empty result.
         */
        @Override
        protected String fetch() throws ApiException {
            try {
                return AdvertisingIdClient.getAdvertisingIdInfo(getContext()).getId();
            } catch (Exception e) {
                Logger.log(e);
                return null;
            }
        }

        @Override
        protected void onResult(String result) {
            owner.onGaid(result, listener);
        }

        @Override
        protected void onFailure(ApiException error) {
            listener.onResult(null);
        }
    }
}
