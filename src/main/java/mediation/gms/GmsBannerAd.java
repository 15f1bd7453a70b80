/*
 * Wraps a loaded AdView so the mediation layer can place it into a container and receive click,
 * impression and revenue events. show stores the listener, sets up paid-event reporting and moves
 * the view into the given layout. AdMobBannerAdapter forwards SDK clicks and impressions through
 * notifyClicked and notifyImpression, which reach a listener only after show has stored one. After
 * destroy, isReady is false and show returns false.
 */
package mediation.gms;

import models.AdUnit;

import ads.request.AdRequest;

import logging.Logger;

import R.BaseBannerAdapter;
import R.BannerAdapter.BannerAdListener;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;

public class GmsBannerAd extends BaseBannerAdapter {

    private AdView adView;
    /**
     * Set only by a successful show, so clicks and impressions reported before that are dropped.
     */
    private BannerAdListener listener;

    public GmsBannerAd(AdRequest adConfig, AdUnit data, AdView adView) {
        super(adConfig, data);
        this.adView = adView;
    }

    @Override
    public boolean show(Activity activity, FrameLayout layout, BannerAdListener listener) {
        try {
            if (isReady()) {
                this.listener = listener;
                adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                adView.setOnPaidEventListener(value -> {
                    onPaidEvent(listener, value);
                });

                // Detach the ad view from any previous parent before adding it to the container.
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Clears the container so the banner ends up as its only child.
                layout.removeAllViews();
                layout.addView(adView);
                return true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Any exception while showing is logged and reported as false rather than rethrown.
        return false;
    }

    @Override
    public void destroy() {
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public void notifyClicked() {
        if(listener != null) {
            listener.onClicked(session, adConfig);
        }
    }

    public void notifyImpression() {
        if(listener != null) {
            listener.onDisplayed(session, adConfig);
        }
    }

    @Override
    public boolean isReady() {
        return adView != null;
    }

    private void onPaidEvent(BannerAdListener listener, AdValue value) {
        // Converts the paid value from micros to currency units and reports it as revenue.
        double revenue = value.getValueMicros() / 1000000.0;
        listener.onRevenue(session, adConfig, revenue);
    }
}
