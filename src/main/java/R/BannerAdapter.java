/*
 * Defines the contract for a banner ad that is shown into a caller-supplied FrameLayout. It
 * reports display, error, revenue and click events through its listener, and carries its ad unit,
 * request session and slot index.
 */
package R;

import models.AdUnit;

import android.app.Activity;
import android.widget.FrameLayout;

import ads.request.AdRequest;

public interface BannerAdapter {

    boolean show(Activity activity, FrameLayout container, BannerAdListener listener);

    boolean isReady();

    void destroy();

    void onPause();

    void onResume();

    AdUnit getAdConfig();

    void setSession(AdRequest session);

    void setAdInfoIndex(int adInfoIndex);

    int getAdInfoIndex();

    interface BannerAdListener {
        void onDisplayed(AdRequest request, AdUnit adUnit);

        void onError(AdRequest request, AdUnit adUnit, String message);

        void onRevenue(AdRequest request, AdUnit adUnit, double revenue);

        void onClicked(AdRequest request, AdUnit adUnit);
    }
}
