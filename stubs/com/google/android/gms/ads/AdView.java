package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view: an amber 320 x 50 dp bar; a load answers loaded
 * on the main looper; once the loaded view is attached to a window it reports its impression and
 * the value it paid.
 */
public class AdView extends FrameLayout {
    /** Value in micros of USD that the stand-in reports for every impression. */
    private static final long IMPRESSION_VALUE_MICROS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private OnPaidEventListener paidListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        // What shows in place of the ad: a solid bar of a standard banner's size, Google's colour.
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(320 * density));
        setMinimumHeight(Math.round(50 * density));
        setBackgroundColor(0xFFF9A825);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public void destroy() {
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            return;
        }
        handler.post(() -> {
            listener.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(IMPRESSION_VALUE_MICROS));
            }
        });
    }
}
