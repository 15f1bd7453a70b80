/*
 * Loads a Google Mobile Ads banner when the component is attached and reports the result through
 * the callback held by the base component. onAttach builds an AdView sized to the current window
 * width, sets its listener and starts a load. On success it wraps the view in a GmsBannerAd and
 * passes that to listener.onSuccess. On failure it passes the SDK message to listener.onError.
 * Click and impression events reach the wrapper only after a load has created it.
 */
package mediation.admob;

import models.AdUnit;

import ads.request.AdRequest;

import ui.component.AttachListener.ResultCallback;
import ui.component.BaseComponent;

import mediation.gms.GmsBannerAd;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBannerAdapter extends BaseComponent {

    /**
     * Stays null until the first onAdLoaded, so click and impression events that arrive before a
     * successful load are dropped.
     */
    private GmsBannerAd bannerAd;

    public AdMobBannerAdapter(AdRequest adRequest, AdUnit data, ResultCallback listener) {
        super(adRequest, data, listener);
    }

    @Override
    public void onAttach(Context context) {
        // getAdSize reads an Activity's window manager, so any other context is reported through
        // onError with a fixed message rather than throwing.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            AdView adView = new AdView(context);
            adView.setAdSize(getAdSize(activity));
            adView.setAdUnitId(data.getUnitId());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    if(bannerAd != null) {
                        bannerAd.notifyClicked();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    listener.onError(config, data, error.getMessage());
                }

                @Override
                public void onAdImpression() {
                    if(bannerAd != null) {
                        bannerAd.notifyImpression();
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Each load callback builds a new wrapper around the same AdView and replaces
                    // any earlier one in this field.
                    bannerAd = new GmsBannerAd(config, data, adView);
                    listener.onSuccess(config, data, bannerAd);
                }
            });
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } else {
            listener.onError(config, data, "Context is not Activity");
        }
    }

    /**
     * Converts the available width in pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // On API 30 and above the current window bounds replace the display width, so a window
        // narrower than the screen, as in multi-window mode, gets a narrower banner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            width = bounds.width();
        }

        // The cast truncates toward zero, so the width is rounded down and the ad never exceeds
        // the window.
        int adWidth = (int) (width / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

}
