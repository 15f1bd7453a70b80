package app.callbacks;

import support.Callback;

public interface TripleArgCallback extends Callback {
    /**
     * All three arguments and the result are untyped, so callers must cast.
     */
    Object invoke(Object obj, Object obj2, Object obj3);
}
