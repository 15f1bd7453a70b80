package com.miui.referrer.api;

/**
 * Stand-in for the Xiaomi GetApps install referrer library (not on Maven Central), which the
 * AppsFlyer SDK calls when it is present: told how the connection setup ended.
 */
public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
