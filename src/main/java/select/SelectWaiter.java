/*
 * Describes a suspended select party that can be resumed directly, through a dispatched action, or
 * conditionally by token.
 */
package select;

import kotlin.coroutines.CoroutineContext;

import app.dispatch.ResumeAction;

public interface SelectWaiter {
    void resume(Object value);

    void dispatch(ResumeAction resumeAction);

    boolean tryResume(Object token, Object value);

    CoroutineContext getContext();
}
