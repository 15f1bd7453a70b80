package app.callbacks;

import support.Callback;

/**
 * Declares no methods of its own; the type alone distinguishes it.
 */
public interface AdShowListener extends Callback {
}
