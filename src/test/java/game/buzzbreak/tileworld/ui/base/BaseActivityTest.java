/*
 * Checks that BaseActivity requests portrait orientation before it calls setupScreen, using a
 * subclass that records the requested orientation inside setupScreen.
 */
package game.buzzbreak.tileworld.ui.base;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class PlainActivity extends BaseActivity {
        /**
         * -100 is no ActivityInfo orientation constant, so if setupScreen never ran, the second
         * assertion fails.
         */
        int orientationAtSetup = -100;

        @Override
        protected void setupScreen() {
            orientationAtSetup = getRequestedOrientation();
        }
    }

    @Test
    public void subclassIsPortraitBeforeSetupScreen() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.orientationAtSetup);
    }
}
