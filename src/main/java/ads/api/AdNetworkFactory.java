package ads.api;

import models.AdUnit;

import ads.adapter.NativeAdAdapter;

import ads.request.AdRequest;

import java.util.List;

import ui.component.AttachListener;

import ads.loader.AdLoader;

public interface AdNetworkFactory {

    /**
     * These return raw lists, so this interface does not fix their element types.
     */
    List getNetworks();

    List getAdUnits();

    /**
     * Only native ads take a network name; interstitial and app-open ads are built from the
     * request and unit alone.
     */
    NativeAdAdapter createNativeAd(String network,
                                   AdRequest adRequest,
                                   AdUnit adUnit,
                                   NativeAdAdapter.AdapterListener callback);

    AttachListener createInterstitialAd(AdRequest adRequest,
                                        AdUnit adUnit,
                                        AttachListener.ResultCallback listener);

    AdLoader createAppOpenAd(AdRequest request,
                             AdUnit adUnit,
                             AdLoader.AdLoadListener listener);
}
