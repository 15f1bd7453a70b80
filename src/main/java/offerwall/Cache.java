package offerwall;

import android.app.Activity;

import logging.Logger;
import models.OfferWallInfo;
import models.OfferwallItem;
import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;
import offerwall.sdk.OfferwallSdk;
import preferences.OfferwallPreferencesManager;

/**
 * Keeps the offerwall info of the signed-in account. attachActivity fetches it from the server and
 * stores it; open and show look an offerwall up by its type and hand the stored one to the
 * offerwall SDK.
 */
public class Cache {

    private final TaskExecutor executor;
    private final OfferwallPreferencesManager store;

    public Cache(TaskExecutor executor, OfferwallPreferencesManager store) {
        this.executor = executor;
        this.store = store;
    }

    public void attachActivity(Activity activity) {
        executor.execute(new ApiTask<OfferWallInfo>(activity) {
            @Override
            protected OfferWallInfo fetch() throws ApiException {
                return getClient().getOfferwallInfo();
            }

            @Override
            protected void onResult(OfferWallInfo info) {
                store.saveOfferwallInfo(info);
            }

            @Override
            protected void onFailure(ApiException error) {
                Logger.log(error);
            }
        });
    }

    public void open(Activity activity, String placement, String type) {
        OfferwallItem item = store.findOfferwallItem(type);
        if (item != null) {
            OfferwallSdk.show(activity, item.getAdType(), placement);
        }
    }

    /**
     * Returns false when no offerwall of that type is stored.
     */
    public boolean show(Activity activity, String placement, String origin, String type) {
        if (store.findOfferwallItem(type) == null) {
            return false;
        }
        open(activity, origin, type);
        return true;
    }
}
