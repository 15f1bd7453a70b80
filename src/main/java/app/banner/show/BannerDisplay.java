/*
 * Shows an already loaded Pangle banner inside a caller-supplied FrameLayout and forwards its show
 * and click events to the caller's listener, tagged with the session and ad config given at
 * construction. The held ad is the only state: show works while it is non-null, and destroy
 * releases and clears it, so after destroy every show returns false.
 */
package app.banner.show;

import ads.request.AdRequest;

import models.AdUnit;

import logging.Logger;

import R.BaseBannerAdapter;
import R.BannerAdapter;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;

public class BannerDisplay extends BaseBannerAdapter {

    private PAGBannerAd bannerAd;

    public BannerDisplay(AdRequest session, AdUnit adConfig, PAGBannerAd bannerAd) {
        super(session, adConfig);
        this.bannerAd = bannerAd;
    }

    @Override
    public boolean show(Activity activity, FrameLayout container, BannerAdapter.BannerAdListener listener) {
        try {
            if (isReady()) {
                bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        listener.onDisplayed(session, adConfig);
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onClicked(session, adConfig);
                    }

                    @Override
                    public void onAdDismissed() {
                    }
                });

                // Clearing the container first makes this banner its only child, replacing any
                // banner view added earlier.
                container.removeAllViews();
                container.addView(bannerAd.getBannerView());
                return true;
            }
        } catch (Exception e) {
            // Any exception while wiring the listener or attaching the view is logged and turned
            // into a false result.
            Logger.log(e);
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return bannerAd != null;
    }


    @Override
    public void destroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }
}
