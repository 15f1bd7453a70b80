/*
 * Loads one AppLovin MAX banner for an ad unit and reports the outcome to the ResultCallback held
 * by BaseComponent. onAttach refuses to start unless the SDK is initialized. It then builds a
 * MaxAdView that fills the parent's width at the banner_height dimension, attaches a listener and
 * starts the load. A successful load hands the view on wrapped in a MaxBannerAd. A load failure,
 * or any exception during setup, becomes an error carrying a message.
 */
package app.ads.banner;

import ads.request.AdRequest;

import models.AdUnit;

import ui.component.AttachListener.ResultCallback;
import ui.component.BaseComponent;

import ads.applovin.MaxBannerAd;

import game.buzzbreak.tileworld.bridge.R;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;

/** Applovin max 聚合 banner Adapter */
public class MaxBannerAdapter extends BaseComponent {

    /**
     * Stays null until onAttach gets past the initialization check. The load listener and the
     * MaxBannerAd both use this same view.
     */
    private MaxAdView adView;

    public MaxBannerAdapter(AdRequest config, AdUnit data, ResultCallback listener) {
        super(config, data, listener);
    }

    /**
     * 将广告单元加载到视图中
     * 
     * @param context 用于创建 banner 视图的上下文
     */
    @Override
    public void onAttach(Context context) {
        // The error is reported synchronously, before any view exists, so the caller must accept
        // onError while onAttach is still running.
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            listener.onError(config, data, "AppLovinSdk is not initialized");
            return;
        }
        try {
            // 创建 MaxAdView 实例，设置宽高
            adView = new MaxAdView(this.data.getUnitId(), context);

            // 设置尺寸
            int heightPx = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
            // getDimensionPixelSize converts the dimension resource to whole pixels, so the height
            // follows screen density while the width spans the parent.
            adView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    heightPx));

            // 设置广告监听器：
            // onLoadFailed: 广告加载失败时回调，通知监听器
            // onLoaded: 广告加载成功时回调，包装广告视图并通知监听器
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // The loaded view goes to the listener inside a MaxBannerAd, together with the
                    // same request and unit that started the load.
                    listener.onSuccess(config, data, new MaxBannerAd(config, data, adView));
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Only the MAX error message is forwarded; the ad unit id argument is not
                    // used.
                    listener.onError(config, data, error.getMessage());
                }

                // Display, hide, click, expand and collapse events have no effect here; this
                // adapter reports only the load result.
                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }
            });
            // The result arrives later through the listener above, not from this call.
            adView.loadAd();
        } catch (Exception e) {
            // Any exception while building or loading the view becomes an error result with the
            // exception's message, which may be null.
            listener.onError(config, data, e.getMessage());
        }
    }
}
