/*
 * Supplies shared state for banner adapters: a replaceable request session, a fixed ad unit and a
 * stored slot index, plus empty pause and resume hooks. Subclasses still provide show, isReady and
 * destroy.
 */
package R;

import models.AdUnit;

import ads.request.AdRequest;

public abstract class BaseBannerAdapter implements BannerAdapter {
    protected AdRequest session;
    protected final AdUnit adConfig;
    /**
     * Stays 0 until setAdInfoIndex is called.
     */
    private int adInfoIndex;

    public BaseBannerAdapter(AdRequest session, AdUnit adConfig) {
        this.session = session;
        this.adConfig = adConfig;
    }

    @Override
    public void setSession(AdRequest session) {
        this.session = session;
    }

    @Override
    public AdUnit getAdConfig() {
        return adConfig;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void setAdInfoIndex(int adInfoIndex) {
        this.adInfoIndex = adInfoIndex;
    }

    @Override
    public int getAdInfoIndex() {
        return adInfoIndex;
    }
}
