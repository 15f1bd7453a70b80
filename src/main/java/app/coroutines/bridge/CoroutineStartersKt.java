/*
 * Starts coroutines and routes any failure during startup to their completion. Each starter wraps
 * creating, intercepting and resuming in a try. On a throw, resumeWithException resumes the
 * completion with a failure result and then rethrows the same exception to the caller.
 */
package app.coroutines.bridge;

import app.result.Outcome;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.coroutines.CancellableResumer;

public abstract class CoroutineStartersKt {
    public static final void startCoroutineWithReceiver(Function2 fn, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation created = IntrinsicsKt.createCoroutineUnintercepted(fn, receiver, completion);
            Continuation intercepted = IntrinsicsKt.intercepted(created);
            // The coroutine is resumed with Unit, and onCancellation is passed through to
            // CancellableResumer.
            CancellableResumer.resumeCancellableWith(intercepted, Outcome.wrap(Unit.INSTANCE), onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static void startCoroutineWithOptionalCallback(Function2 fn, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object obj) {
        // Bit value 4 in mask drops onCancellation to null. Masks 4 and 6 give null, while 0 and 2
        // keep it; other bits and obj are not read.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineWithReceiver(fn, receiver, completion, onCancellation);
    }

    public static final void startCoroutineSafely(Continuation block, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(block);
            CancellableResumer.resumeCancellable(intercepted, Outcome.wrap(Unit.INSTANCE), null, 2, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * The failure result goes to completion before th is rethrown. If resumeWith itself throws,
     * that exception propagates instead of th.
     */
    private static final void resumeWithException(Continuation completion, Throwable th) {
        try {
            completion.resumeWith(Outcome.wrap(ResultKt.createFailure(th)));
            throw th;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The erased cast lets a checked Throwable leave without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
