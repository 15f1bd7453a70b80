/*
 * Static helper that builds a JobInfo.TriggerContentUri from a content URI and trigger flags.
 */
package app.jobs;

import android.app.job.JobInfo;
import android.net.Uri;

public abstract class JobTriggerFactory {

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri addedTriggerUri, int triggerFlags) {
        return new JobInfo.TriggerContentUri(addedTriggerUri, triggerFlags);
    }
}
