package app.coroutines;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;

/**
 * One segment of a list of fixed-size slot arrays. It holds its id, the segment before it and the
 * number of pointers that reference it, and counts its cleared slots: once every slot is cleared
 * and no pointer is left, the segment is removed and lets go of the one before it.
 */
public abstract class Segment {
    public final long id;
    private final int pointers;
    private final AtomicInteger cleanedSlots = new AtomicInteger();
    private volatile Segment prev;
    private volatile boolean removed;

    public Segment(long id, Segment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }

    public abstract int getMaxSlots();

    /**
     * Clears slot index, whose waiter was cancelled with cause in context.
     */
    public abstract void clearSlot(int index, Throwable cause, CoroutineContext context);

    /**
     * Called once for each slot after it is cleared.
     */
    public final void onSlotCleaned() {
        if (cleanedSlots.incrementAndGet() == getMaxSlots() && pointers == 0) {
            removed = true;
            prev = null;
        }
    }

    public final boolean isRemoved() {
        return removed;
    }
}
