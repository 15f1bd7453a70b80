/*
 * Loading is asynchronous: load hands the unit id to the Pangle SDK and returns, and the SDK later
 * calls back once with either a loaded ad or an error.
 */
package pangle;

import ads.adapter.BaseAdapter;
import ads.request.AdRequest;

import app.reward.RewardedDisplay;

import models.AdUnit;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

/**
 * Loads a Pangle rewarded ad for the unit; a loaded ad is handed on wrapped in a RewardedDisplay,
 * which shows it.
 */
public class PangleAdapter extends BaseAdapter {

    public PangleAdapter(String accountId, AdRequest session, AdUnit adConfig, AdapterListener listener) {
        super(accountId, session, adConfig, listener);
    }

    @Override
    public void load(Context context) {
        PAGRewardedAd.loadAd(adConfig.getUnitId(), new PAGRewardedRequest(), new PAGRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(PAGRewardedAd rewardedAd) {
                // Session and unit go back with the result so the listener can match it to its
                // request.
                listener.onLoaded(session, adConfig, new RewardedDisplay(accountId, session, adConfig, rewardedAd));
            }

            @Override
            public void onError(int code, String message) {
                // Pangle's numeric code is dropped; only the message reaches the listener.
                listener.onError(session, message, adConfig);
            }
        });
    }
}
