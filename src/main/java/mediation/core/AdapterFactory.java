/*
 * Maps each ad unit's platform string to a concrete loader for the interstitial, rewarded and
 * banner formats. It also lists the SDK presenters to initialize and the vendor package prefixes.
 * Each create method switches on data.getPlatform() and falls back to a delayed or not-adapted
 * placeholder for any platform it does not recognise. Platform strings are matched exactly, so a
 * difference in spelling or case selects the fallback.
 */
package mediation.core;

import models.AdUnit;

import ads.request.AdRequest;

import ads.api.AdNetworkFactory;
import ads.api.AdPresenter;

import ads.adapter.Adapter;
import ads.adapter.Adapter.AdapterListener;
import ads.adapter.NotAdaptedAdapter;

import ads.loader.AdLoader;
import ads.loader.AdLoader.AdLoadListener;
import ads.loader.DelayedAdLoader;

import ads.interstitial.AppLovinInterstitialAdapter;
import ads.rewarded.RewardedAdapter;

import app.ads.applovin.AppLovinSdkInitializer;
import app.ads.banner.MaxBannerAdapter;
import app.init.PangleInitializer;
import app.interstitial.load.InterstitialLoader;

import pangle.PangleAdapter;

import mediation.admob.AdMobBannerAdapter;

import ui.component.AttachListener;
import ui.component.AttachListener.ResultCallback;
import ui.component.DelayedComponent;

import network.NetworkInitializer;

import java.util.ArrayList;
import java.util.List;

public class AdapterFactory implements AdNetworkFactory {

	// Package prefixes of the supported ad SDKs.
	@Override
	public List<String> getVendorPackages() {
		// AdapterInitializer.isVendorClass checks whether a package name contains any of these
		// prefixes as a substring.
		List<String> units = new ArrayList<>();
		units.add("com.unity3d");
		units.add("com.bytedance.sdk");
		units.add("com.mbridge.msdk");
		units.add("com.applovin");
		units.add("com.ironsource");
		units.add("com.google.android.gms");
		return units;
	}

	@Override
	public List<AdPresenter> getNetworks() {
		// AdapterInitializer matches each presenter's getNetworkName() against the configured ad
		// types, so a presenter here is initialized only when the keys contain a matching entry. A
		// new list and new presenters are built on every call.
		List<AdPresenter> list = new ArrayList<>();
		list.add(new AppLovinSdkInitializer());
		list.add(new PangleInitializer());
		list.add(new NetworkInitializer());
		return list;
	}

	@Override
	public AdLoader createInterstitialAd(AdRequest adConfig, AdUnit data, AdLoadListener listener) {
        // A null platform makes a String switch throw NullPointerException instead of reaching
        // default. "ad_mob" has no interstitial case here, so AdMob units get a DelayedAdLoader.
        return switch (data.getPlatform()) {
			case "applovin_max" -> new AppLovinInterstitialAdapter(adConfig, data, listener);
			case "pangle" -> new InterstitialLoader(adConfig, data, listener);
			default -> new DelayedAdLoader(adConfig, data, listener);
		};
	}


	@Override
	public Adapter createRewardedAd(String accountId, AdRequest adConfig, AdUnit data, AdapterListener listener) {
		// Only Pangle and AppLovin MAX have rewarded adapters. The account id is forwarded
		// unchanged to whichever adapter is chosen.
		return switch (data.getPlatform()) {
			case "pangle" -> new PangleAdapter(accountId, adConfig, data, listener);
			case "applovin_max" -> new RewardedAdapter(accountId, adConfig, data, listener);
			default -> new NotAdaptedAdapter(accountId, adConfig, data, listener);
		};
	}

	@Override
	public AttachListener createBannerAd(AdRequest adConfig, AdUnit data, ResultCallback listener) {
		// Banner is the only format here that maps "ad_mob" to its own adapter. Its load starts in
		// AdMobBannerAdapter.onAttach.
		return switch (data.getPlatform()) {
			case "pangle" -> new app.banner.load.BannerLoader(adConfig, data, listener);
			case "ad_mob" -> new AdMobBannerAdapter(adConfig, data, listener);
			case "applovin_max" -> new MaxBannerAdapter(adConfig, data, listener);
			default -> new DelayedComponent(adConfig, data, listener);
		};
	}
}
