/*
 * Holds a referrer, its times in seconds and a version; server-time getters return the plain-time
 * values.
 */
package com.miui.referrer.api;

/**
 * Stand-in for the Xiaomi GetApps install referrer library (not on Maven Central): the referrer
 * and its times as the store hands them over.
 */
public class GetAppsReferrerDetails {

    private final String installReferrer;
    private final long referrerClickSeconds;
    private final long installBeginSeconds;
    private final String installVersion;

    GetAppsReferrerDetails(String installReferrer, long referrerClickSeconds,
                           long installBeginSeconds, String installVersion) {
        this.installReferrer = installReferrer;
        this.referrerClickSeconds = referrerClickSeconds;
        this.installBeginSeconds = installBeginSeconds;
        this.installVersion = installVersion;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }
}
