package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (no crash reports can be sent from here): keeps the user id
 * it is given and prints it to the log.
 */
public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseCrashlytics", "user id " + id);
    }
}
