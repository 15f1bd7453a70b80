/*
 * A loader that never produces an ad: start posts to a main-looper handler, and after 500 ms the
 * listener gets the error "not_adapted" for its request and unit.
 */
package ads.loader;

import ads.request.AdRequest;
import models.AdUnit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DelayedAdLoader extends BaseAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedAdLoader(AdRequest request, AdUnit adUnit, AdLoadListener listener) {
        super(request, adUnit, listener);
    }

    @Override
    public void start(Context context) {
        // The context is ignored, and each start call posts its own callback, so calling start
        // twice reports the error twice.
        handler.postDelayed(() -> {
            notifyNotAdapted();
        }, 500L);
    }

    private void notifyNotAdapted() {
        listener.onError(request, adUnit, "not_adapted");
    }
}
