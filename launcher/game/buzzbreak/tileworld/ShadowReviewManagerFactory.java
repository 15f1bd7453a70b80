package game.buzzbreak.tileworld;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play Store app, which the review library's manager talks to and which is not
 * on this host: ReviewManagerFactory answers the review library's own FakeReviewManager, whose
 * review flow completes at once. Registered on the launcher and on the tests that boot LauncherApp.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {

    @Implementation
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
