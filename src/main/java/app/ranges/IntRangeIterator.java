/*
 * Steps through ints from first to last, inclusive, by step, ending when next equals last. So last
 * must be reachable exactly: first 1, last 7, step 3 yields 1, 4, 7. A negative step walks
 * downward, so 5, 1, -2 yields 5, 3, 1.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {

    private final int step;
    private final int last;
    private boolean hasRemaining;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // A positive step needs first <= last, and a zero or negative step needs first >= last;
        // otherwise the range is empty.
        if (step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.hasRemaining = z;
        // For an empty range, next starts at last, so the first nextInt hits the last branch and
        // throws.
        this.next = !z ? last : first;
    }

    @Override
    public boolean hasNext() {
        return hasRemaining;
    }

    @Override
    public int nextInt() {
        int i = this.next;
        // Reaching last clears hasRemaining, so this value is returned once and a later call
        // throws.
        if (i == this.last) {
            if (!hasRemaining) {
                throw new NoSuchElementException();
            }
            hasRemaining = false;
            return i;
        }
        this.next = this.step + i;
        return i;
    }
}
