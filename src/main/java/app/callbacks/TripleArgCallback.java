package app.callbacks;

import kotlin.Function;

public interface TripleArgCallback extends Function {
    /**
     * All three arguments and the result are untyped, so callers must cast.
     */
    Object invoke(Object obj, Object obj2, Object obj3);
}
