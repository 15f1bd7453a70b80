package app.callbacks;

import support.Callback;

public interface SixArgCallback extends Callback {
    /**
     * All six arguments and the result are untyped, so callers must cast.
     */
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6);
}
