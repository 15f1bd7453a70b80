package offerwall.sdk;

import android.app.Activity;

/**
 * Stand-in for the offerwall SDK (an ad service, not rebuilt): showing an offerwall prints one line
 * naming the offerwall's type and the placement it is shown for.
 */
public final class OfferwallSdk {

    private OfferwallSdk() {
    }

    public static void show(Activity activity, String type, String placement) {
        System.out.println("offerwall shown: type=" + type + " placement=" + placement);
    }
}
