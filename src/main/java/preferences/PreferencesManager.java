/*
 * Base class that wraps one MMKV key-value store per instance, opened under the name the subclass
 * passes in. Each typed getter and setter delegates to the store's decode or encode calls, and
 * each setter returns the store's success flag.
 */
package preferences;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public abstract class PreferencesManager {

    private final MMKV store;

    public PreferencesManager(Context context, String name) {
        // Subclasses that pass no mode get mode 1.
        this(context, name, 1);
    }

    public PreferencesManager(Context context, String name, int mode) {
        // MMKV is initialized before the store is opened. This runs on every construction, once
        // for each manager instance.
        MMKV.initialize(context);
        store = MMKV.mmkvWithID(name, mode);
    }

    public String getString(String key, String defaultValue) {
        return store.decodeString(key, defaultValue);
    }

    public String getStringOrNull(String key) {
        return store.decodeString(key, null);
    }

    public boolean putString(String key, String value) {
        return store.encode(key, value);
    }

    public boolean contains(String key) {
        return store.containsKey(key);
    }

    public long getLong(String key) {
        // Without an explicit default, decodeLong returns 0 for a missing key, and callers treat 0
        // as unset.
        return store.decodeLong(key);
    }

    public boolean putLong(String key, long value) {
        return store.encode(key, value);
    }

    public boolean putBoolean(String key, boolean value) {
        return store.encode(key, value);
    }

    public void remove(String key) {
        store.removeValueForKey(key);
    }

    public String[] getAllKeys() {
        return store.allKeys();
    }

    public void clear() {
        store.clearAll();
    }
}
