package com.bytedance.sdk.openadsdk.api.banner;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in for a Pangle banner: a load answers on the main looper (an error before PAGSdk.init);
 * the banner view reports showed once it is attached to a window.
 */
public class PAGBannerAd {
    private FrameLayout bannerView;
    private PAGBannerAdInteractionListener listener;

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(-1, "PAGSdk is not initialized");
                return;
            }
            listener.onAdLoaded(new PAGBannerAd());
        });
    }

    private PAGBannerAd() {
        bannerView = new FrameLayout(PAGSdk.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) {
                        listener.onAdShowed();
                    }
                });
            }
        };
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        bannerView = null;
        listener = null;
    }
}
