/*
 * Records SystemClock.uptimeMillis timestamps in the "base_preferences_manager" store. It keeps
 * one app start time and a per-tag timer under the key "<tag>_start_time". A timer is started with
 * markStart and read once by finishTimer.
 */
package preferences;

import android.content.Context;
import android.os.SystemClock;

public class BasePreferencesManager extends PreferencesManager {

    public BasePreferencesManager(Context context) {
        super(context, "base_preferences_manager");
    }

    public long getAppStartTime() {
        return getLong("app_start_time_in_millis");
    }

    public void clearExpiredStartTimes() {
        // Removes every per-tag timer. The app start key ends in "_in_millis", so it is kept.
        String[] allKeys = getAllKeys();
        if (allKeys == null) {
            return;
        }
        for (String key : allKeys) {
            if (key.endsWith("_start_time")) {
                remove(key);
            }
        }
    }

    public int finishTimer(String tag) {
        int performTimer = 0;
        long startTime = getLong(String.format("%s_start_time", tag));
        if (startTime != 0) {
            // The result is whole seconds, and the timer is then deleted. For example, a start at
            // 5000 ms and a current time of 12500 ms gives 7500 / 1000 = 7. A timer that was never
            // started reads as 0 and returns 0.
            performTimer = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
            remove(String.format("%s_start_time", tag));
        }
        return performTimer;
    }

    public void markAppStart() {
        putLong("app_start_time_in_millis", SystemClock.uptimeMillis());
    }

    public void markStart(String tag) {
        putLong(String.format("%s_start_time", tag), SystemClock.uptimeMillis());
    }

    public void resetAppStartTime() {
        putLong("app_start_time_in_millis", 0);
    }
}
