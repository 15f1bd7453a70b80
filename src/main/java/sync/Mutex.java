/*
 * Declares a lock that takes an owner and a continuation, plus a helper that calls unlock with the
 * owner defaulted.
 */
package sync;

import kotlin.coroutines.Continuation;

public interface Mutex {
    boolean isLocked();

    Object lock(Object owner, Continuation continuation);

    void unlock(Object owner);

    public abstract class DefaultImpls {
        public static void unlock$default(Mutex mutex, Object owner, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            }
            // Bit 1 of the mask marks the owner as omitted, so null is passed. For example, mask 1
            // unlocks with null and mask 0 unlocks with the given owner.
            mutex.unlock((mask & 1) != 0 ? null : owner);
        }
    }
}
