package app.callbacks;

import support.Callback;

public interface QuadArgCallback extends Callback {
    /**
     * All four arguments and the result are untyped, so callers must cast.
     */
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
