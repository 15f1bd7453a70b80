/*
 * Shows a loaded Pangle rewarded ad and relays its lifecycle to the caller's adapter listener,
 * using the session and ad config inherited from the base adapter. The reward callback and the
 * dismiss callback arrive separately, so the class keeps a flag between them. The reward callback
 * sets it, and dismissal reports it through onHidden, so the listener learns about the reward only
 * once the ad has closed.
 */
package app.reward;

import ads.request.AdRequest;

import models.AdUnit;

import ads.core.BaseAdAdapter;
import ads.core.AdAdapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;

public class RewardedDisplay extends BaseAdAdapter {

    /**
     * False until the SDK reports an earned reward; the reward callback is the only place that
     * sets it.
     */
    private boolean rewardEarned;
    private final PAGRewardedAd rewardedAd;

    public RewardedDisplay(String placementId, AdRequest session, AdUnit adConfig, PAGRewardedAd rewardAdFullScreenCallback) {
        super(placementId, session, adConfig);
        this.rewardedAd = rewardAdFullScreenCallback;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean show(Activity activity, AdAdapter.AdAdapterListener listener) {

        rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {

            @Override
            public void onUserEarnedRewardFail(int code, String message) {
            }

            @Override
            public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                rewardEarned = true;
            }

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
                listener.onHidden(session, adConfig, rewardEarned);
            }
        });
        rewardedAd.show(activity);
        return true;
    }
}
