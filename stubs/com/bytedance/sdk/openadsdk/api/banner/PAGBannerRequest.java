package com.bytedance.sdk.openadsdk.api.banner;

/**
 * Stand-in for a Pangle banner request; the size it is built with is not used by the stand-in.
 */
public class PAGBannerRequest {

    public PAGBannerRequest(PAGBannerSize size) {
    }
}
