/*
 * Abstract base that stores the request, unit and listener given at construction, so subclasses
 * only have to implement start; each field is final and set once.
 */
package ads.loader;

import ads.request.AdRequest;
import models.AdUnit;

public abstract class BaseAdLoader implements AdLoader {
    protected final AdRequest request;
    protected final AdUnit adUnit;
    protected final AdLoadListener listener;

    public BaseAdLoader(AdRequest request, AdUnit adUnit, AdLoadListener listener) {
        this.request = request;
        this.adUnit = adUnit;
        this.listener = listener;
    }
}
