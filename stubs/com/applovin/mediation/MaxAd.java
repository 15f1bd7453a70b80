package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad: the revenue one impression paid.
 */
public class MaxAd {
    /** Revenue in USD that the stand-in reports for every impression. */
    private static final double IMPRESSION_REVENUE = 0.001;

    public double getRevenue() {
        return IMPRESSION_REVENUE;
    }
}
