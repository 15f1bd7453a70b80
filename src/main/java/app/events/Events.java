/*
 * Gives static access to one shared EventBus. emit and emitWithData deliver on the main thread,
 * blocking callers on other threads. subscribe registers a listener for a name.
 */
package app.events;

import android.os.Bundle;

public abstract class Events {

    private static final EventBus bus = new EventBus();

    public static void emit(String eventName) {
        bus.emitEvent(eventName);
    }

    public static void emitWithData(String eventName, Bundle bundle) {
        bus.emitEventWithData(eventName, bundle);
    }

    public static synchronized void subscribe(String eventName, EventListener listener) {
        bus.addListener(eventName, listener);
    }
}
