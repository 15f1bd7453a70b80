package network;

import models.AdLoadCallback;

import ads.api.AdPresenter;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Google Mobile Ads ("ad_mob") initializer. Like Pangle, the SDK is started from a context;
 * initializeWithActivity has nothing to do.
 */
public class NetworkInitializer implements AdPresenter {

    @Override
    public String getNetworkName() {
        return "ad_mob";
    }

    @Override
    public void initializeWithContext(Context context, AdLoadCallback config, boolean debug) {
        // The init result is not needed: AdMob banners load whether or not it has finished.
        MobileAds.initialize(context, status -> {
        });
    }

    @Override
    public void initializeWithActivity(Activity activity, AdLoadCallback config, boolean debug) {
    }
}
