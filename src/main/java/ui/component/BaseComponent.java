package ui.component;

import ads.request.AdRequest2;

import models.AdUnit;

/**
 * Holds the request, ad unit and result callback shared by subclasses, all fixed at construction.
 */
public abstract class BaseComponent implements AttachListener {
    protected final AdRequest2 config;
    protected final AdUnit data;
    protected final ResultCallback listener;

    public BaseComponent(AdRequest2 adRequest2, AdUnit adUnit, ResultCallback resultCallback) {
        this.config = adRequest2;
        this.data = adUnit;
        this.listener = resultCallback;
    }
}
