/*
 * Base for attachable ad components. It holds the request, the ad unit and the result callback so
 * that subclasses can report an outcome from onAttach.
 */
package ui.component;

import ads.request.AdRequest;

import models.AdUnit;

public abstract class BaseComponent implements AttachListener {
    protected final AdRequest config;
    protected final AdUnit data;
    protected final ResultCallback listener;

    public BaseComponent(AdRequest adRequest, AdUnit adUnit, ResultCallback resultCallback) {
        this.config = adRequest;
        this.data = adUnit;
        this.listener = resultCallback;
    }
}
