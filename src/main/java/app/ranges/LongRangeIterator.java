/*
 * Does for longs what IntRangeIterator does for ints. It yields first, first + step and so on,
 * through last inclusive, and stops only when next equals last exactly. For example, first 10,
 * last 0, step -5 yields 10, 5, 0. A range whose direction disagrees with the sign of step is
 * empty from the start.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
    private final long step;
    private final long last;
    private boolean hasRemaining;
    private long next;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        if (step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.hasRemaining = z;
        // For an empty range, next is set to last with hasRemaining false, so the first nextLong
        // throws NoSuchElementException.
        this.next = !z ? last : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public long nextLong() {
        long j = this.next;
        // Returning last clears hasRemaining, so a further call throws instead of stepping past
        // the end.
        if (j == this.last) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }
            this.hasRemaining = false;
            return j;
        }
        this.next = this.step + j;
        return j;
    }
}
