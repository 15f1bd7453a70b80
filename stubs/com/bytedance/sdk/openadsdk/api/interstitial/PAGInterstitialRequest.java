package com.bytedance.sdk.openadsdk.api.interstitial;

/**
 * Stand-in for a Pangle interstitial request; it carries nothing.
 */
public class PAGInterstitialRequest {
}
