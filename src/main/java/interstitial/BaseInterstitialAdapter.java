package interstitial;

import ads.request.AdRequest;
import ads.result.AdResult;

import models.AdUnit;

/**
 * Shared state for interstitial adapters. The request is replaced by the one being shown, but the
 * ad unit is fixed.
 */
public abstract class BaseInterstitialAdapter implements AdResult {
    protected AdRequest request;
    protected final AdUnit unit;
    private int adInfoIndex;

    public BaseInterstitialAdapter(AdRequest request, AdUnit unit) {
        this.request = request;
        this.unit = unit;
    }

    @Override
    public AdUnit getAdUnit() {
        return unit;
    }

    @Override
    public void setRequest(AdRequest request) {
        this.request = request;
    }

    @Override
    public int getAdInfoIndex() {
        return adInfoIndex;
    }

    @Override
    public void setAdInfoIndex(int index) {
        adInfoIndex = index;
    }
}
