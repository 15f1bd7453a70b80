/*
 * Initializes the AppLovin SDK singleton for MAX mediation from an activity, using the SDK key
 * carried by the config, and names its network applovin_max. The context-based entry point does
 * nothing.
 */
package app.ads.applovin;

import models.AdLoadCallback;

import ads.api.AdPresenter;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

/**
 * AppLovin MAX SDK 初始化
 */
public class AppLovinSdkInitializer implements AdPresenter {

    // 初始化完成后无额外处理
    private static void onSdkInitialized(AppLovinSdkConfiguration configuration) {
    }

    @Override
    public void initializeWithActivity(Activity activity, AdLoadCallback config, boolean isDebug) {
        // The SDK is initialized here from the activity; initializeWithContext does nothing.
        AppLovinSdkInitializationConfiguration sdkConfig = AppLovinSdkInitializationConfiguration
                .builder(config.getSdkKey(), activity).setMediationProvider("max").build();

        // The completion callback ignores the configuration it receives, so nothing here reports
        // when initialization ends. MaxBannerAdapter instead checks isInitialized before each
        // load.
        AppLovinSdk.getInstance(activity).initialize(sdkConfig, configuration -> onSdkInitialized(configuration));
    }

    @Override
    public void initializeWithContext(Context context, AdLoadCallback config, boolean isDebug) {

    }

    @Override
    public String getNetworkName() {
        return "applovin_max";
    }

}
