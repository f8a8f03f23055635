/*
 * Public facade over the package-private RangesImplKt: each static method forwards its arguments
 * unchanged and returns the helper's result, so the behaviour, including the exceptions from
 * coerceIn and random, is defined there.
 */
package app.ranges;

import kotlin.random.Random;
import kotlin.ranges.IntProgression;

public final class RangesKt extends RangesImplKt{
    public static int maxOf(int a, int b) {
        return RangesImplKt.maxOf(a, b);
    }
    public static int minOf(int a, int b) {
        return RangesImplKt.minOf(a, b);
    }
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesImplKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static IntProgression downTo(int from, int to) {
        return RangesImplKt.downTo(from, to);
    }

    public static int random(IntRange range, Random random) {
        return RangesImplKt.random(range, random);
    }

    public static IntRange until(int from, int to) {
        return RangesImplKt.until(from, to);
    }
}
