package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for the AppLovin MAX banner view: a blue 320 x 50 dp bar; a load answers loaded on the
 * main looper; once the loaded view is attached to a window it reports displayed and its revenue.
 * It never refreshes.
 */
public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        // What shows in place of the ad: a solid bar of a standard banner's size, MAX's colour.
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(320 * density));
        setMinimumHeight(Math.round(50 * density));
        setBackgroundColor(0xFF1565C0);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        // No parameter changes how the stand-in behaves.
    }

    public void stopAutoRefresh() {
        // The stand-in never refreshes, so there is nothing to stop.
    }

    public void loadAd() {
        handler.post(() -> {
            ad = new MaxAd();
            listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaxAd shown = ad;
        if (shown == null) {
            return;
        }
        handler.post(() -> {
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
        });
    }
}
