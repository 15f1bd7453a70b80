/*
 * Keeps a registry that maps event names to listeners and calls the listeners on the main thread.
 * An emit from another thread posts the delivery to the main Handler and blocks until every
 * listener has returned. An emit on the main thread delivers inline. Each ListenerList ignores
 * duplicate listeners and dispatches from a snapshot.
 */
package app.events;

import logging.Logger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventBus {

    /**
     * One main-looper handler is shared by all bus instances, since it is static.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, ListenerList> listeners = new HashMap<>();

    // Runs the task on the main thread and blocks the caller until it has finished.
    private void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
            return;
        }
        // The caller holds the lock before posting, and runAndNotify needs that lock to notify. So
        // the notify cannot fire before wait has released the lock.
        final Object lock = new Object();
        synchronized (lock) {
            try {
                mainHandler.post(() -> runAndNotify(runnable, lock));
                lock.wait();
            } catch (Exception e) {
                // An interrupt while waiting stays set for the emitting thread.
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                Logger.log(e);
            }
        }
    }

    private static void runAndNotify(Runnable runnable, Object lock) {
        runnable.run();
        synchronized (lock) {
            lock.notify();
        }
    }

    private void deliverOnMain(final String eventName, final Bundle bundle) {
        deliver(eventName, bundle);
    }

    public void emitEvent(String eventName) {
        emitEventWithData(eventName, null);
    }

    public void addListener(String eventName, EventListener listener) {
        synchronized (listeners) {
            ListenerList list = listeners.get(eventName);
            if (list == null) {
                list = new ListenerList();
                listeners.put(eventName, list);
            }
            list.add(listener);
        }
    }

    /**
     * The list lookup is guarded by the map lock, but dispatch runs outside it, so other threads
     * can register while listeners run.
     */
    public void deliver(String eventName, Bundle bundle) {
        ListenerList list;
        synchronized (listeners) {
            list = listeners.get(eventName);
        }
        if (list != null) {
            list.dispatch(eventName, bundle);
        }
    }

    public void emitEventWithData(final String eventName, final Bundle bundle) {
        runOnMainThread(() -> deliverOnMain(eventName, bundle));
    }

    private static class ListenerList {

        private final List listeners = new ArrayList();

        void add(EventListener listener) {
            synchronized (this) {
                // Adding a listener already present (by equals) is ignored.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        void dispatch(String eventName, Bundle bundle) {
            int size;
            EventListener[] listenersArray;
            // The copy is taken under the list lock, so listeners added during dispatch are not
            // called in this round and the loop never sees the list change.
            synchronized (this) {
                size = listeners.size();
                listenersArray = new EventListener[size];
                listeners.toArray(listenersArray);
            }
            int i = 0;
            while (i < size) {
                listenersArray[i].onEvent(eventName, bundle);
                i++;
            }
        }
    }
}
