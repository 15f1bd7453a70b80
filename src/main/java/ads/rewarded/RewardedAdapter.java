/*
 * Loads an AppLovin MAX rewarded ad and, once it has loaded, wraps it in a RewardedAdController
 * that is handed to the listener. The SDK listener set here stays attached after loading. It
 * forwards display, hide, click, reward, revenue and display-failure events into that controller,
 * which passes them on to whoever showed the ad. Loading needs an Activity and an initialized SDK;
 * without them an error is reported and nothing loads.
 */
package ads.rewarded;

import models.AdUnit;

import ads.adapter.Adapter;
import ads.adapter.BaseAdapter;
import ads.rewarded.controller.RewardedAdController;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import ads.request.AdRequest;
import logging.Logger;

public class RewardedAdapter extends BaseAdapter {
    /**
     * Set only when the SDK reports a successful load; until then, forwarded events are dropped by
     * the null checks below.
     */
    private RewardedAdController rewardedAd;

    public RewardedAdapter(String accountId, AdRequest session, AdUnit adConfig, Adapter.AdapterListener listener) {
        super(accountId, session, adConfig, listener);
    }

    /**
     * Passes the ad's revenue amount to the controller; the value is ignored if no ad has loaded
     * yet.
     */
    private void onRevenue(MaxAd ad) {
        if (rewardedAd != null) {
            rewardedAd.notifyRevenue(ad.getRevenue());
        }
    }

    @Override
    public void load(Context context) {
        if (context instanceof Activity) {

            if (!AppLovinSdk.getInstance(context).isInitialized()) {
                listener.onError(session, "AppLovinSdk is not initialized", adConfig);
                return;
            }


            var activity = (Activity) context;
            try {
                var maxHandle = MaxRewardedAd.getInstance(adConfig.getUnitId(), activity);
                maxHandle.setRevenueListener(this::onRevenue);
                maxHandle.setListener(new MaxRewardedAdListener() {
                    @Override
                    public void onUserRewarded(MaxAd ad, MaxReward reward) {
                        // Only records the reward; the controller reports it later as the rewarded
                        // flag of onHidden.
                        if (rewardedAd != null) {
                            rewardedAd.markRewarded();
                        }
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        // Each successful load creates a new controller that replaces the previous
                        // one, so later events go to the newest ad.
                        rewardedAd = new RewardedAdController(accountId, session, adConfig, maxHandle);
                        listener.onLoaded(session, adConfig, rewardedAd);
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        if (rewardedAd != null) {
                            rewardedAd.notifyDisplayed();
                        }
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        if (rewardedAd != null) {
                            rewardedAd.notifyHidden();
                        }
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        if (rewardedAd != null) {
                            rewardedAd.notifyClicked();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        // Load failures go straight to the loader listener rather than the
                        // controller, because they report the load result.
                        listener.onError(session, error.getMessage(), adConfig);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        if (rewardedAd != null) {
                            rewardedAd.notifyDisplayFailed(error.getMessage());
                        }
                    }
                });
                maxHandle.loadAd();
            } catch (Exception e) {
                Logger.log(e);
                // Any exception during setup or loading is reported as an error, using "Unknown"
                // when the message is null.
                listener.onError(session, e.getMessage() != null ? e.getMessage() : "Unknown", adConfig);
            }
        } else {
            // A non-Activity context is rejected because the SDK handle is obtained from an
            // Activity.
            listener.onError(session, "Context is not Activity", adConfig);
        }
    }
}
