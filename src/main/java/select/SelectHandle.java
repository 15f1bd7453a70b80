/*
 * Exposes the argument and the three callbacks of one select alternative.
 */
package select;

import app.callbacks.TripleArgCallback;

public interface SelectHandle {

    TripleArgCallback getOnRegister();

    TripleArgCallback getOnSelect();

    TripleArgCallback getOnCancel();

    Object getArg();
}
