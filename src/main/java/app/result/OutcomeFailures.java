package app.result;

import kotlin.ResultKt;

public abstract class OutcomeFailures {

    /**
     * The failed outcome holding exception, in the form kotlin's Continuation.resumeWith reads.
     */
    public static Object create(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
