package app.callbacks;

import kotlin.Function;

public interface SixArgCallback extends Function {
    /**
     * All six arguments and the result are untyped, so callers must cast.
     */
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6);
}
