package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX banner listener.
 */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
