/*
 * Connects to the Play install referrer service and, when setup reports OK, reads the referrer
 * string, stores it in the common preferences and sends it as install_referrer through a new
 * EventSender. Each fetch call opens its own connection and ends it inside the setup callback. An
 * exception while reading the referrer is logged, and then nothing is stored or sent.
 */
package app.tracking;

import logging.Logger;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import net.ellazo.TaskExecutor;

import preferences.CommonPreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Play Store where the install came from, stores the referrer and sends it to the device
 * profile. Without the Play Store the setup finishes with an error code and nothing is stored.
 */
public class InstallReferrerFetcher {

    private final Context context;
    private final TaskExecutor executor;
    private final CommonPreferencesManager preferences;

    public InstallReferrerFetcher(Context context, TaskExecutor executor,
                                  CommonPreferencesManager preferences) {
        this.context = context;
        this.executor = executor;
        this.preferences = preferences;
    }

    public void fetch() {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        onReferrer(client.getInstallReferrer().getInstallReferrer());
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                // Placed after the OK branch so the connection ends on every response code,
                // including after an exception in the read.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * The referrer is stored before the send, so it is kept even if the upload fails, and
     * VisitorInfoReporter later reads it back from the preferences.
     */
    private void onReferrer(String referrer) {
        preferences.setInstallReferrer(referrer);
        Map<String, Object> params = new HashMap<>();
        params.put("install_referrer", referrer);
        new EventSender(context, executor).send(params);
    }
}
