package ads.api;

import models.AdLoadCallback;

import android.app.Activity;
import android.content.Context;

/**
 * Starts one ad network's SDK with its keys, from an activity or from a context.
 */
public interface AdPresenter {

    String getNetworkName();

    void initializeWithContext(Context context,
              AdLoadCallback callback,
              boolean testMode);

    void initializeWithActivity(Activity activity,
              AdLoadCallback callback,
              boolean testMode);
}
