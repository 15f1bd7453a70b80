/*
 * Wraps a loaded MAX rewarded ad as an AdAdapter. show stores the caller's listener and passes the
 * session's placement and the encoded session params to the SDK. The notify methods, called by
 * RewardedAdapter's SDK listener, pass events on to that listener. Events that arrive before show
 * are dropped, because no listener is stored yet.
 */
package ads.rewarded.controller;

import models.AdUnit;

import ads.core.AdAdapter;
import ads.core.BaseAdAdapter;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;

import ads.request.AdRequest;
import logging.Logger;

public class RewardedAdController extends BaseAdAdapter {
    private AdAdapter.AdAdapterListener listener;
    private final MaxRewardedAd rewardedAd;
    /**
     * Set by markRewarded and read when the ad is hidden; it is never reset, so once true it stays
     * true for the life of this object.
     */
    private boolean rewarded;

    public RewardedAdController(String accountId, AdRequest session, AdUnit adConfig, MaxRewardedAd rewardedAd) {
        super(accountId, session, adConfig);
        this.rewardedAd = rewardedAd;
    }

    @Override
    public boolean show(Activity activity, AdAdapter.AdAdapterListener listener) {
        try {
            this.listener = listener;
            // The listener is assigned before showAd, so callbacks fired during the call already
            // reach it; exceptions are logged.
            rewardedAd.showAd(session.getPlacement(), encodeSessionParams(), activity);
        } catch (Exception e) {
            Logger.log(e);
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return rewardedAd.isReady();
    }

    @Override
    public void destroy() {
        rewardedAd.destroy();
    }

    public void notifyRevenue(double revenue) {
        if (listener != null) {
            listener.onRevenue(session, adConfig, revenue);
        }
    }

    public void notifyDisplayFailed(String message) {
        if (listener != null) {
            listener.onError(session, adConfig, message);
        }
    }

    public void notifyClicked() {
        if (listener != null) {
            listener.onClicked(session, adConfig);
        }
    }

    public void markRewarded() {
        rewarded = true;
    }

    public void notifyHidden() {
        if (listener != null) {
            listener.onHidden(session, adConfig, rewarded);
        }
    }

    public void notifyDisplayed() {
        if (listener != null) {
            listener.onDisplayed(session, adConfig);
        }
    }
}
