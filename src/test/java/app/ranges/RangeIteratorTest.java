/*
 * Checks that IntRangeIterator and LongRangeIterator, built from first, last and step, yield
 * first, first + step and so on up to and including last in either direction, then report hasNext
 * false and throw NoSuchElementException. A range whose step points away from last is empty from
 * the start.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.NoSuchElementException;

import org.junit.Test;

public class RangeIteratorTest {

    @Test
    public void intRangeYieldsFirstToLastByStepThenThrows() {
        // From 1 to 7 by 3 gives 1, 4, 7; last is included when a step lands on it exactly.
        IntRangeIterator up = new IntRangeIterator(1, 7, 3);
        assertEquals(1, up.nextInt());
        assertEquals(4, up.nextInt());
        assertEquals(7, up.nextInt());
        assertFalse(up.hasNext());
        try {
            up.nextInt();
            fail("past the end");
        } catch (NoSuchElementException expected) {
        }
        // A negative step counts down: 2, 0, -2.
        IntRangeIterator down = new IntRangeIterator(2, -2, -2);
        assertEquals(2, down.nextInt());
        assertEquals(0, down.nextInt());
        assertEquals(-2, down.nextInt());
        assertFalse(down.hasNext());
    }

    @Test
    public void longRangeYieldsFirstToLastByStepThenThrows() {
        LongRangeIterator it = new LongRangeIterator(10L, 30L, 10L);
        assertEquals(10L, it.nextLong());
        assertEquals(20L, it.nextLong());
        assertEquals(30L, it.nextLong());
        assertFalse(it.hasNext());
        try {
            it.nextLong();
            fail("past the end");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void emptyRangesThrowAtOnce() {
        // With first 5 above last 1 and a positive step there is no element at all.
        IntRangeIterator ints = new IntRangeIterator(5, 1, 1);
        assertFalse(ints.hasNext());
        try {
            ints.nextInt();
            fail("empty int range");
        } catch (NoSuchElementException expected) {
        }
        // With first 1 below last 5 and step -1 the range is also empty.
        LongRangeIterator longs = new LongRangeIterator(1L, 5L, -1L);
        assertFalse(longs.hasNext());
        try {
            longs.nextLong();
            fail("empty long range");
        } catch (NoSuchElementException expected) {
        }
    }
}
