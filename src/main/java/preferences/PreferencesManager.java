package preferences;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * Each manager wraps one named store, so subclasses need distinct names to keep their keys apart.
 */
public abstract class PreferencesManager {

    private final MMKV store;

    public PreferencesManager(Context context, String name) {
        // Mode 1 is the default. Only some managers pass another.
        this(context, name, 1);
    }

    public PreferencesManager(Context context, String name, int mode) {
        MMKV.initialize(context);
        store = MMKV.t(name, mode);
    }

    public String getString(String key, String defaultValue) {
        return store.f(key, defaultValue);
    }

    /**
     * Returns null for an absent key, unlike getString, which returns the caller's default.
     */
    public String getStringOrNull(String key) {
        return store.f(key, null);
    }

    public boolean putString(String key, String value) {
        return store.m(key, value);
    }

    public boolean contains(String key) {
        return store.d(key);
    }

    public long getLong(String key) {
        return store.e(key);
    }

    public boolean putLong(String key, long value) {
        return store.l(key, value);
    }

    public boolean putBoolean(String key, boolean value) {
        return store.o(key, value);
    }

    public void remove(String key) {
        store.u(key);
    }

    public String[] getAllKeys() {
        return store.a();
    }

    public void clear() {
        store.clearAll();
    }
}
