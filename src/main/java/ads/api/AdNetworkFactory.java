package ads.api;

import models.AdUnit;

import ads.adapter.Adapter;

import ads.request.AdRequest;

import java.util.List;

import ui.component.AttachListener;

import ads.loader.AdLoader;

public interface AdNetworkFactory {

    List<AdPresenter> getNetworks();

    List<String> getAdUnits();

    /**
     * Only native ads take a network name; interstitial and app-open ads are built from the
     * request and unit alone.
     */
    Adapter createNativeAd(String network,
                                   AdRequest adRequest,
                                   AdUnit adUnit,
                                   Adapter.AdapterListener callback);

    AttachListener createInterstitialAd(AdRequest adRequest,
                                        AdUnit adUnit,
                                        AttachListener.ResultCallback listener);

    AdLoader createAppOpenAd(AdRequest request,
                             AdUnit adUnit,
                             AdLoader.AdLoadListener listener);
}
