package app.core;

/**
 * The dispatcher that runs work on the main thread. A dispatcher that forwards to another one
 * names it as its delegate; any other dispatcher is its own delegate.
 */
public abstract class MainDispatcher {

    public MainDispatcher getDelegate() {
        return this;
    }
}
