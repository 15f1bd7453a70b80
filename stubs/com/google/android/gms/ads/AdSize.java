package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for a Google Mobile Ads banner size; the stand-in's banner is a 320 x 50 dp bar.
 */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
