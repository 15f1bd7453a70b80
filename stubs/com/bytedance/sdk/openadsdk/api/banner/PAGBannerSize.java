package com.bytedance.sdk.openadsdk.api.banner;

/**
 * Stand-in for a Pangle banner size; the stand-in's banner view is a 320 x 50 dp bar.
 */
public class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize();
}
