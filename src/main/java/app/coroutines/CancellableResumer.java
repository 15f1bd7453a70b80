package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public abstract class CancellableResumer {

    /**
     * Resumes continuation with result, an outcome as Outcome and ResultKt.createFailure make it. A plain
     * continuation has no job that could be cancelled on the way, so onCancellation is not called.
     */
    public static void resumeCancellableWith(Continuation continuation, Object result, Function1 onCancellation) {
        continuation.resumeWith(result);
    }

    /**
     * Bit 2 of mask means the caller left onCancellation out, so it becomes null. obj is not read.
     */
    public static void resumeCancellable(Continuation continuation, Object result, Function1 onCancellation, int mask, Object obj) {
        if ((mask & 2) != 0) {
            onCancellation = null;
        }
        resumeCancellableWith(continuation, result, onCancellation);
    }
}
