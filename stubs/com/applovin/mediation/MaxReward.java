package com.applovin.mediation;

/**
 * Stand-in for the reward an AppLovin MAX rewarded ad grants; callers only pass it on.
 */
public class MaxReward {
}
