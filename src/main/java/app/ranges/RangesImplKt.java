/*
 * Package-private int range helpers: clamping, min and max, descending and half-open progressions,
 * and random picks from an IntRange.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.IntProgression;

class RangesImplKt {
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        // The range is checked before the value, so coerceIn(5, 10, 0) throws; coerceIn(15, 0, 10)
        // returns 10 and coerceIn(-3, 0, 10) returns 0.
        if (minimumValue > maximumValue) {
            throw  (new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.'));
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static IntProgression downTo(int from, int to) {
        // Step -1 gives a descending progression: downTo(5, 2) yields 5, 4, 3 and 2.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    /**
     * An IllegalArgumentException from RandomKt.nextInt is rethrown as NoSuchElementException with the same
     * message.
     */
    public static int random(IntRange range, Random random) {
        Intrinsics.checkNotNullParameter(range, "$this$random");
        Intrinsics.checkNotNullParameter(random, "random");
        try {
            return RandomKt.nextInt(random, new kotlin.ranges.IntRange(range.getFirst(), range.getLast()));
        } catch (IllegalArgumentException e) {
            throw new NoSuchElementException(e.getMessage());
        }
    }

    public static IntRange until(int from, int to) {
        // Excludes the upper end by using to - 1, which would wrap around for Integer.MIN_VALUE,
        // so that case returns the shared empty range; until(0, 3) is 0..2.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }

    public static int maxOf(int a, int b) {
        return a < b ? b : a;

    }

    public static int minOf(int a, int b) {
        return a > b ? b : a;
    }
}
