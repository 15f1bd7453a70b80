/*
 * Fetches the ad key configuration on a task executor, saves it, and uses it to initialize each
 * network presenter supplied by the factory set through setAdapter. When the fetch fails, each
 * presenter is initialized from the configuration held in the ad preferences store instead. The
 * create methods delegate to the factory when one is set and otherwise return placeholder loaders,
 * so callers get an object even before setAdapter. Networks initialize only if setAdapter has been
 * called by the time the fetch completes. isVendorClass reads the factory without a null check.
 */
package mediation.core;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import models.AdKeyInfo;
import models.AdLoadCallback;
import models.AdUnit;

import preferences.AdPreferencesManager;
import preferences.AuthPreferencesManager;

import ads.request.AdRequest;

import ads.api.AdNetworkFactory;
import ads.api.AdPresenter;

import ads.adapter.Adapter;
import ads.adapter.Adapter.AdapterListener;
import ads.adapter.NotAdaptedAdapter;

import ads.loader.AdLoader;
import ads.loader.AdLoader.AdLoadListener;
import ads.loader.DelayedAdLoader;

import ui.component.AttachListener;
import ui.component.AttachListener.ResultCallback;
import ui.component.DelayedComponent;

import android.app.Activity;
import android.content.Context;


public class AdapterInitializer {
	/**
	 * Null until setAdapter; every method except isVendorClass checks for null before using it.
	 */
	private AdNetworkFactory adapter;
	private final TaskExecutor dispatcher;
	private final AuthPreferencesManager settings;
	private final AdPreferencesManager store;
	private final boolean testMode;

	/**
	 * Receives the outcome of one ConfigTask: the fetched keys on success, or only the exception
	 * message on failure.
	 */
	private interface InitCallback {
		void onSuccess(AdKeyInfo info);
		void onError(String error);
	}

	/**
	 * onResult hands the fetched data to the callback through deliver, and onFailure passes on
	 * only the exception message, so the error's type is not seen by the callers.
	 */
	private static class ConfigTask extends ApiTask<AdKeyInfo> {
		private final InitCallback callback;

		@Override
		protected void onResult(AdKeyInfo data) {
			deliver(data);
		}

		@Override
		protected void onFailure(ApiException e) {
			callback.onError(e.getMessage());
		}

		protected void deliver(AdKeyInfo data) {
			callback.onSuccess(data);
		}

		private ConfigTask(InitCallback callback) {
			super(null);
			this.callback = callback;
		}

		@Override
		protected AdKeyInfo fetch() throws ApiException {
			// getClient() is inherited from ApiTask, which performs the fetch and later calls
			// onResult or onFailure.
			return getClient().getAdKeys();
		}
	}

	/**
	 * Returns the first entry whose ad type equals the key, or null when none matches. A
	 * presenter's network name must therefore equal its configured ad type exactly, and a null key
	 * would throw.
	 */
	private AdLoadCallback findConfig(AdKeyInfo info, String key) {
		for(AdLoadCallback unit : info.getAdKeys()) {
			if(key.equals(unit.getAdType())) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Called on every successful fetch, before any presenter is initialized.
	 */
	private void storeConfig(AdKeyInfo info) {
		store.saveAdKeyInfo(info);
	}

	private void dispatch(InitCallback callback) {
		dispatcher.execute(new ConfigTask(callback));
	}

	public AdLoader createInterstitialAd(AdRequest adConfig, AdUnit data, AdLoadListener listener)  {
		// Without a factory the caller still gets a DelayedAdLoader, the same fallback the factory
		// uses for unknown platforms.
		return adapter != null? adapter.createInterstitialAd(adConfig, data, listener) : new DelayedAdLoader(adConfig, data, listener);
	}

	public Adapter createRewardedAd(AdRequest adConfig, AdUnit data, AdapterListener listener) {
		// The account id is passed in both branches.
		return adapter != null? adapter.createRewardedAd(settings.getAccountId() ,adConfig, data, listener) : new NotAdaptedAdapter(settings.getAccountId(), adConfig, data, listener);
	}

	public AttachListener createBannerAd(AdRequest adConfig, AdUnit data, ResultCallback listener) {
		return adapter != null? adapter.createBannerAd(adConfig, data, listener) : new DelayedComponent(adConfig, data, listener);
	}

	/**
	 * testMode is fixed here and passed to every presenter initialization.
	 */
	public AdapterInitializer(AuthPreferencesManager settings,TaskExecutor dispatcher, AdPreferencesManager store, boolean testMode){
		this.settings = settings;
		this.dispatcher = dispatcher;
		this.store = store;
		this.testMode = testMode;
	}

	/**
	 * Each call starts a new fetch, so calling it twice initializes the presenters twice.
	 */
	public void initializeWithActivity(Activity activity) {
		dispatch(new InitCallback() {
			@Override
			public void onSuccess(AdKeyInfo info) {
				storeConfig(info);
				// The fetch finishes asynchronously and the activity may have been destroyed
				// meanwhile. initializeWithActivity needs a live activity.
				if(adapter != null && !activity.isDestroyed()) {
					// Presenters with no matching entry in the fetched keys are skipped and never
					// initialized.
					for(AdPresenter ad: adapter.getNetworks()) {
						AdLoadCallback unit = findConfig(info, ad.getNetworkName());
						if(unit != null) {
							ad.initializeWithActivity(activity, unit, testMode);
						}
					}
				}
			}

			@Override
			public void onError(String error) {
				// Fall back to the stored configuration.
				if(adapter != null && !activity.isDestroyed()) {
					for(AdPresenter ad: adapter.getNetworks()) {
						AdLoadCallback unit = store.findAdUnit(ad.getNetworkName());
						if(unit != null) {
							ad.initializeWithActivity(activity, unit, testMode);
						}
					}
				}
			}
		});
	}

	/**
	 * Same flow as initializeWithActivity, but it calls initializeWithContext, so there is no
	 * destroyed check.
	 */
	public void initializeWithContext(Context context) {
		dispatch(new InitCallback() {
			@Override
			public void onSuccess(AdKeyInfo info) {
				storeConfig(info);
				// The callback keeps the context reference until the fetch returns.
				if(adapter != null) {
					for(AdPresenter ad: adapter.getNetworks()) {
						AdLoadCallback unit = findConfig(info, ad.getNetworkName());
						if(unit != null) {
							ad.initializeWithContext(context, unit, testMode);
						}
					}
				}
			}

			@Override
			public void onError(String error) {
				// Fall back to the stored configuration.
				if(adapter != null) {
					for(AdPresenter ad: adapter.getNetworks()) {
						AdLoadCallback unit = store.findAdUnit(ad.getNetworkName());
						if(unit != null) {
							ad.initializeWithContext(context, unit, testMode);
						}
					}
				}
			}
		});
	}

	/**
	 * May be replaced at any time; later create calls and initialization callbacks use whichever
	 * factory is set when they run.
	 */
	public void setAdapter(AdNetworkFactory adapter) {
		this.adapter = adapter;
	}

	/**
	 * Matching uses contains, so a prefix such as "com.applovin" also matches "com.applovin.sdk"
	 * and any name that merely includes it. Requires setAdapter to have been called first.
	 */
	public boolean isVendorClass(String packageName) {
		for(String vendor: adapter.getVendorPackages()) {
			if(packageName.contains(vendor)) {
				return true;
			}
		}
		return false;
	}
}
