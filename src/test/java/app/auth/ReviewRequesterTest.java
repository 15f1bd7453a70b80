/*
 * Checks that ReviewRequester.requestReview, run under Robolectric without the Play Store, reports
 * failure through onReviewError with code -1 and the screen name given to the constructor.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewRequesterTest {
    @Test
    public void playStoreMissingReachesOnReviewErrorWithItsCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> outcomes = new ArrayList<>();
        new ReviewRequester(activity, "level_end", new ReviewRequester.ReviewListener() {
            @Override
            public void onReviewSuccess(String screen) {
                outcomes.add("success " + screen);
            }

            @Override
            public void onReviewError(int error, String screen) {
                outcomes.add("error " + error + " " + screen);
            }
        }).requestReview();
        // Idling the main looper delivers any callback posted there before the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one outcome is expected, and it must be the error; onReviewSuccess is never
        // called.
        assertEquals(List.of("error -1 level_end"), outcomes);
    }
}
