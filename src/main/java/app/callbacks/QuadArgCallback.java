package app.callbacks;

import kotlin.Function;

public interface QuadArgCallback extends Function {
    /**
     * All four arguments and the result are untyped, so callers must cast.
     */
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
