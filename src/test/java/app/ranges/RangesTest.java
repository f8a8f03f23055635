/*
 * Checks the char and int ranges and progressions: their iteration order, step, emptiness,
 * equality, hashing and the RangesKt helper functions.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlin.random.RandomKt;

import org.junit.Test;

public class RangesTest {

    /**
     * Copies any Iterable into a list, so a whole sequence is compared with one assertEquals.
     */
    private static <T> List<T> list(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    @Test
    public void charProgressionsAndRanges() {
        assertEquals(List.of('a', 'c', 'e'), list(new CharProgression('a', 'f', 2)));
        // A negative step walks downward from 'e' and still stops at 'a'.
        assertEquals(List.of('e', 'c', 'a'), list(new CharProgression('e', 'a', -2)));
        CharRange range = new CharRange('a', 'c');
        assertEquals(List.of('a', 'b', 'c'), list(range));
        assertEquals("a..c", range.toString());
        assertTrue(ClosedRange.ClosedRangesKt.contains(range, 'c'));
        assertFalse(ClosedRange.ClosedRangesKt.contains(range, 'd'));
        // Empty ranges are all equal whatever their bounds, so 'z'..'a' equals 'c'..'b'.
        assertEquals(new CharRange('z', 'a'), new CharRange('c', 'b'));
        assertTrue(new CharRange('c', 'b').isEmpty());
    }

    @Test
    public void intRangesAndTheirFunctions() {
        assertEquals(List.of(10, 9, 8), list(RangesKt.downTo(10, 8)));
        assertEquals(List.of(0, 1, 2), list(RangesKt.until(0, 3)));
        // Since no int lies below Integer.MIN_VALUE, until with it as the end gives the shared
        // EMPTY range.
        assertEquals(IntRange.getEMPTY(), RangesKt.until(5, Integer.MIN_VALUE));
        assertEquals(new IntRange(1, 3), new IntRange(1, 3));
        // The hash is 31 * first + last: 31 * 1 + 3 = 34.
        assertEquals(34, new IntRange(1, 3).hashCode());
        assertEquals(10, RangesKt.coerceIn(15, 0, 10));
        assertEquals(3, RangesKt.maxOf(2, 3));
        assertEquals(2, RangesKt.minOf(2, 3));
        // The seeded Random makes the run repeatable, but only the bounds 4 to 6 are asserted.
        int picked = RangesKt.random(new IntRange(4, 6), RandomKt.Random(1));
        assertTrue(picked >= 4 && picked <= 6);
        // The lambda lets the iterator serve as an Iterable; from 10 down to 4 by -3 it yields 10,
        // 7, 4.
        assertEquals(List.of(10, 7, 4), list(() -> new IntProgressionIterator(10, 4, -3)));
    }
}
