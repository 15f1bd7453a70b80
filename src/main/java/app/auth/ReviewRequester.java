/*
 * Asks the Play in-app review API for review info and, once it arrives, launches the review flow,
 * reporting to the listener under flowName. The activity is held weakly and checked before each
 * step. If it has been collected or destroyed, the flow stops and the listener gets no call.
 */
package app.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.ref.WeakReference;

public class ReviewRequester {
    public interface ReviewListener {
        void onReviewSuccess(String screen);
        void onReviewError(int error, String screen);
    }

    private final WeakReference<Activity> activityRef;
    private final String flowName;
    private final ReviewListener listener;

    public ReviewRequester(Activity activity, String flowName, ReviewListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.flowName = flowName;
        this.listener = listener;
    }

    /**
     * Success is reported whenever the launch task completes; the task's own outcome is not
     * inspected.
     */
    private void onReviewFlowComplete(Task task) {
        listener.onReviewSuccess(flowName);
    }

    private void onReviewInfoReady(ReviewManager manager, Task<ReviewInfo> task) {
        if (activityRef.get() == null || activityRef.get().isDestroyed()) {
            return;
        }
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activityRef.get(), task.getResult())
                    .addOnCompleteListener(t -> onReviewFlowComplete(t));
        } else {
            // A null exception, or one that is not a ReviewException, is reported as error code
            // -1.
            int errorCode = task.getException() instanceof ReviewException
                    ? ((ReviewException) task.getException()).getErrorCode() : -1;
            listener.onReviewError(errorCode, flowName);
        }
    }

    public void requestReview() {
        if (activityRef.get() == null || activityRef.get().isDestroyed()) {
            return;
        }
        ReviewManager manager = ReviewManagerFactory.create(activityRef.get());
        manager.requestReviewFlow()
                .addOnCompleteListener(task -> onReviewInfoReady(manager, task));
    }
}
