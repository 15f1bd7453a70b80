package com.bytedance.sdk.openadsdk.api.reward;

/**
 * Stand-in for the reward a Pangle rewarded ad grants; callers only receive it.
 */
public class PAGRewardItem {
}
