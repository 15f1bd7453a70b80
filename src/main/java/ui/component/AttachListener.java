/*
 * Declares the attach hook for an ad component and its result callback. The callback reports
 * either success with a banner adapter or an error with a reason string.
 */
package ui.component;

import android.content.Context;

import ads.request.AdRequest;

import models.AdUnit;

import R.BannerAdapter;

public interface AttachListener {
    void onAttach(Context context);

    public interface ResultCallback {
        void onSuccess(AdRequest adRequest, AdUnit adUnit, BannerAdapter bannerAdapter);

        void onError(AdRequest adRequest, AdUnit adUnit, String reason);
    }
}
