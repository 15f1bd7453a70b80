package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX revenue listener, told once per paid impression.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
