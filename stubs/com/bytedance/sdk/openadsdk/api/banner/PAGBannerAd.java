package com.bytedance.sdk.openadsdk.api.banner;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in for a Pangle banner: a load answers on the main looper (an error before PAGSdk.init);
 * the banner view, a red 320 x 50 dp bar, reports showed once it is attached to a window.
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
        // What shows in place of the ad: a solid bar of a standard banner's size, Pangle's colour.
        float density = bannerView.getResources().getDisplayMetrics().density;
        bannerView.setMinimumWidth(Math.round(320 * density));
        bannerView.setMinimumHeight(Math.round(50 * density));
        bannerView.setBackgroundColor(0xFFC62828);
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
