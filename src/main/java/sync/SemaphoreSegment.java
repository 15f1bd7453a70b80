/*
 * Holds one fixed-size block of semaphore slots in an atomic reference array. It sits on the
 * generic Segment linkage, which receives the id, the previous segment and the pointer count.
 */
package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import app.coroutines.Segment;

final class SemaphoreSegment extends Segment {
    private final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment previous, int pointers) {
        super(id, previous, pointers);
        // The array length and getMaxSlots both come from SemaphoreConstants, so the two always
        // agree.
        this.slots = new AtomicReferenceArray(SemaphoreConstants.getMaxSlots());
    }

    @Override
    public int getMaxSlots() {
        return SemaphoreConstants.getMaxSlots();
    }

    @Override
    public void clearSlot(int index, Throwable cause, CoroutineContext context) {
        // Clearing writes the shared cleared marker into the slot and ignores the cause and
        // context. It then notifies the base class through onSlotCleaned.
        getSlots().set(index, SemaphoreConstants.getClearedSlot());
        onSlotCleaned();
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
