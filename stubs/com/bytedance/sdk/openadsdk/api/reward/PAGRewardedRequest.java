package com.bytedance.sdk.openadsdk.api.reward;

/**
 * Stand-in for a Pangle rewarded request; it carries nothing.
 */
public class PAGRewardedRequest {
}
