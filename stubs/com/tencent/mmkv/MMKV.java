package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Stand-in for MMKV (its native store cannot load on the JVM): a key-value store kept in Android
 * SharedPreferences, one store per name, with only the members that preferences.PreferencesManager
 * calls.
 */
public class MMKV {

    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Must run before the first store is opened. Returns the folder the stores live in.
     */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        return appContext.getFilesDir().getParent() + "/shared_prefs";
    }

    /**
     * Opens the store with this name. The mode (single or multi process) does not matter here.
     */
    public static MMKV mmkvWithID(String name, int mode) {
        if (appContext == null) {
            throw new IllegalStateException("MMKV is not initialized");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv_" + name, Context.MODE_PRIVATE));
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }

    /**
     * Returns 0 for an absent key.
     */
    public long decodeLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }

    /**
     * Returns null when the store holds no key.
     */
    public String[] allKeys() {
        Set<String> keys = prefs.getAll().keySet();
        return keys.isEmpty() ? null : keys.toArray(new String[0]);
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }
}
