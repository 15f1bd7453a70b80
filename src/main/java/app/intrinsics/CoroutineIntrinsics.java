package app.intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsics {

    /**
     * Creates a coroutine that runs fn with receiver and completes to completion, not yet started
     * and not yet intercepted.
     */
    public static Continuation createUnintercepted(Function2 fn, Object receiver, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(fn, receiver, completion);
    }

    /**
     * The continuation wrapped by its context's interceptor, or itself when there is none.
     */
    public static Continuation intercepted(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
