package sync;

import app.coroutines.SlotMarker;

abstract class SemaphoreConstants {
    private static final int MAX_SLOTS = 16;
    private static final SlotMarker CLEARED_SLOT = new SlotMarker("CLEARED");

    /**
     * The number of slots in each semaphore segment.
     */
    static int getMaxSlots() {
        return MAX_SLOTS;
    }

    /**
     * The marker left in a slot whose waiter was cancelled.
     */
    static SlotMarker getClearedSlot() {
        return CLEARED_SLOT;
    }
}
