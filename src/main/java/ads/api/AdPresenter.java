package ads.api;

import models.AdLoadCallback;

import android.app.Activity;
import android.content.Context;

/**
 * One ad network's presenter: load with a callback, then show on an activity.
 */
public interface AdPresenter {

    String getNetworkName();

    void load(Context context,
              AdLoadCallback callback,
              boolean autoShow);

    void show(Activity activity,
              AdLoadCallback callback,
              boolean destroyOnShow);
}
