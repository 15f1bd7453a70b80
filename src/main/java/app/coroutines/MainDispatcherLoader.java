/*
 * Finds the Main dispatcher once, during class initialization. It loads every
 * MainDispatcherFactory service and creates the dispatcher from the one with the highest
 * loadPriority. If no factory exists, creation returns null or anything throws, loading throws
 * instead of returning. Class initialization then fails and the class cannot be used.
 */
package app.coroutines;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import app.core.MainDispatcher;

import kotlin.sequences.SequencesKt;

public final class MainDispatcherLoader {

    public static final MainDispatcherLoader instance;
    public static final MainDispatcher mainDispatcher;

    static {
        // instance is assigned first because loadMainDispatcher is an instance method called on
        // it.
        instance = new MainDispatcherLoader();
        // The flag is set before the dispatcher is loaded.
        SystemProps.setBoolean("kotlinx.coroutines.fast.service.loader", true);
        mainDispatcher = instance.loadMainDispatcher();
    }

    private MainDispatcherLoader() {
    }

    private MainDispatcher loadMainDispatcher() {
        MainDispatcher dispatcher = null;
        try {
            // All factories are collected into a list because the full list is passed to
            // createDispatcher as well as searched.
            List allFactories = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
            Iterator iterator = allFactories.iterator();
            Object factory;
            if (!iterator.hasNext()) {
                factory = null;
            } else {
                factory = iterator.next();
                // Only a strictly higher priority replaces the current pick, so ties keep the
                // earlier factory. For example, priorities 0, 2, 2 select the second factory.
                if (iterator.hasNext()) {
                    int maxValue = ((MainDispatcherFactory) factory).loadPriority();
                    do {
                        Object candidate = iterator.next();
                        int priority = ((MainDispatcherFactory) candidate).loadPriority();
                        if (maxValue < priority) {
                            factory = candidate;
                            maxValue = priority;
                        }
                    } while (iterator.hasNext());
                }
            }
            MainDispatcherFactory chosen = (MainDispatcherFactory) factory;
            if (chosen != null) {
                MainDispatcher created = MainDispatchersKt.tryCreateDispatcher(chosen, allFactories);
                if (created != null) {
                    return created;
                }
            }
            // Reached with no factory or a null dispatcher. With a null cause, this throws the
            // missing Main dispatcher IllegalStateException.
            MainDispatchersKt.throwDispatcherError(null, null);
        } catch (Throwable e) {
            // Any throw from inside the try, including the one above, is caught here and rethrown
            // unchanged.
            MainDispatchersKt.throwDispatcherError(e, null);
        }
        return dispatcher;
    }
}
