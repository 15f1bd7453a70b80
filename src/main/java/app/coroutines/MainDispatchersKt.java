/*
 * Helpers for creating the Main dispatcher and failing when it cannot be created. Every failure
 * path ends by rethrowing a Throwable unchecked, so throwDispatcherError never returns normally to
 * its callers.
 */
package app.coroutines;

import java.util.List;

import kotlin.KotlinNothingValueException;

import app.core.MainDispatcher;

public abstract class MainDispatchersKt {
    public static final boolean isMissingDispatcher(MainDispatcher dispatcher) {
        // A dispatcher counts as missing when its delegate is a MissingMainDispatcher.
        return dispatcher.getDelegate() instanceof MissingMainDispatcher;
    }


    /**
     * A given cause is rethrown as is. A null cause produces the IllegalStateException from
     * missingMainDispatcher.
     */
    static final MissingMainDispatcher throwDispatcherError(Throwable e, String hint) {
        try {
            if (e != null) {
                throw e;
            }
            missingMainDispatcher();
            throw new KotlinNothingValueException();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final MainDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List list) {
        try {
            return factory.createDispatcher(list);
        } catch (Throwable e) {
            // throwDispatcherError rethrows the factory's exception, so this line ends in a throw
            // rather than a return.
            return throwDispatcherError(e, factory.hintOnError());
        }
    }

    public static final Void missingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, leaves without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
