package app.coroutines;

import java.util.List;

import app.core.MainDispatcher;

/**
 * Found through ServiceLoader. The factory with the highest loadPriority builds the Main
 * dispatcher; it receives every factory that was found.
 */
public interface MainDispatcherFactory {

    int loadPriority();

    MainDispatcher createDispatcher(List allFactories);

    /**
     * A hint to show when createDispatcher fails, or null.
     */
    String hintOnError();
}
