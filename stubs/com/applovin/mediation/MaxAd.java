package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad: the ad unit it came from and the revenue one impression paid.
 */
public class MaxAd {
    /** Revenue in USD that the stand-in reports for every impression. */
    static final double IMPRESSION_REVENUE = 0.001;

    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return IMPRESSION_REVENUE;
    }
}
