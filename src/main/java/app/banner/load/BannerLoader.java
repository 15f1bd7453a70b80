/*
 * Requests a fixed 320x50 Pangle banner for the unit id held by the inherited ad data and reports
 * the outcome to the inherited listener. On success the loaded ad is wrapped in a BannerDisplay
 * built from the same config and data, so the display side reports against the same request.
 */
package app.banner.load;

import ads.request.AdRequest;

import models.AdUnit;

import ui.component.BaseComponent;
import ui.component.AttachListener;

import app.banner.show.BannerDisplay;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

public class BannerLoader extends BaseComponent {

    public BannerLoader(AdRequest session, AdUnit adConfig, AttachListener.ResultCallback loadCallback) {
        super(session, adConfig, loadCallback);
    }

    @Override
    public void onAttach(Context context) {

        PAGBannerAd.loadAd(data.getUnitId(), new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50),
                new PAGBannerAdLoadListener() {

            @Override
            public void onAdLoaded(PAGBannerAd bannerAd) {

                listener.onSuccess(config, data, new BannerDisplay(config, data, bannerAd));
            }

            @Override
            public void onError(int code, String message) {
                // The numeric error code is dropped, so listeners receive only the SDK's message
                // text.
                listener.onError(config, data, message);
            }
        });
    }

}
