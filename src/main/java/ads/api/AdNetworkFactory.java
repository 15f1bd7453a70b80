package ads.api;

import models.AdUnit;

import ads.adapter.Adapter;

import ads.request.AdRequest;

import java.util.List;

import ui.component.AttachListener;

import ads.loader.AdLoader;

public interface AdNetworkFactory {

    List<AdPresenter> getNetworks();

    List<String> getVendorPackages();

    /**
     * Only rewarded ads take the account id; banner and interstitial ads are built from the
     * request and unit alone.
     */
    Adapter createRewardedAd(String accountId,
                                   AdRequest adRequest,
                                   AdUnit adUnit,
                                   Adapter.AdapterListener callback);

    AttachListener createBannerAd(AdRequest adRequest,
                                        AdUnit adUnit,
                                        AttachListener.ResultCallback listener);

    AdLoader createInterstitialAd(AdRequest request,
                             AdUnit adUnit,
                             AdLoader.AdLoadListener listener);
}
