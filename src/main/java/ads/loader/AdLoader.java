/*
 * Contract for a loader that starts with a Context and reports, through an AdLoadListener, either
 * an AdResult or an error string for a request and its ad unit.
 */
package ads.loader;

import ads.request.AdRequest;
import models.AdUnit;
import ads.result.AdResult;

import android.content.Context;

public interface AdLoader {
    void start(Context context);

    interface AdLoadListener {
        void onSuccess(AdRequest request, AdUnit adConfig, AdResult result);
        void onError(AdRequest request, AdUnit adConfig, String error);
    }
}
