/*
 * Checks two preference stores. CommonPreferencesManager keeps a cache of notification ids holding
 * the 50 most recent, shared across instances. BasePreferencesManager keeps timers that count
 * whole seconds of SystemClock uptime. The timer test advances time by idling Robolectric's main
 * looper, which moves the uptime clock.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationIdCacheKeepsNewest50() {
        CommonPreferencesManager common = new CommonPreferencesManager(context);
        assertFalse(common.isNotificationIdCached("id1"));
        // Adding id1 through id51 is 51 ids, one past the limit, so only the oldest, id1, is
        // dropped.
        for (int i = 1; i <= 51; i++) {
            common.addNotificationId("id" + i);
        }
        assertFalse(common.isNotificationIdCached("id1"));
        assertTrue(common.isNotificationIdCached("id2"));
        assertTrue(common.isNotificationIdCached("id51"));
        // A new store instance reads the same cache.
        assertTrue(new CommonPreferencesManager(context).isNotificationIdCached("id51"));
    }

    @Test
    public void timersCountWholeSecondsAndClearOnlyTagMarks() {
        BasePreferencesManager timers = new BasePreferencesManager(context);
        timers.clearExpiredStartTimes();
        timers.markAppStart();
        long appStart = timers.getAppStartTime();
        assertEquals(SystemClock.uptimeMillis(), appStart);

        timers.markStart("level");
        // Idling for 2500 ms advances uptime, and finishTimer rounds down to whole seconds, giving
        // 2. It also removes the mark, so a second call gives 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, timers.finishTimer("level"));
        assertEquals(0, timers.finishTimer("level"));

        timers.markStart("level");
        // clearExpiredStartTimes drops the tag's mark but leaves the app start time as it was.
        timers.clearExpiredStartTimes();
        assertEquals(0, timers.finishTimer("level"));
        assertEquals(appStart, timers.getAppStartTime());

        timers.resetAppStartTime();
        assertEquals(0, timers.getAppStartTime());
    }
}
