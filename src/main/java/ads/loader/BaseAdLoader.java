package ads.loader;

import ads.request.AdRequest2;
import models.AdUnit;

/**
 * Request, unit and listener are fixed for the loader's lifetime; subclasses only implement start.
 */
public abstract class BaseAdLoader implements AdLoader {
    protected final AdRequest2 request;
    protected final AdUnit adUnit;
    protected final AdLoadListener listener;

    public BaseAdLoader(AdRequest2 request, AdUnit adUnit, AdLoadListener listener) {
        this.request = request;
        this.adUnit = adUnit;
        this.listener = listener;
    }
}
