/*
 * Generic inclusive range with comparable bounds, plus static helpers for membership and
 * emptiness.
 */
package app.ranges;

import kotlin.jvm.internal.Intrinsics;

public interface ClosedRange<T extends Comparable<? super T>> {
    T getEndInclusive();
    T getStart();

    final class ClosedRangesKt {
        /**
         * Both bounds are inclusive. When the start exceeds the end, no value satisfies both
         * comparisons, so an empty range contains nothing.
         */
        public static <T extends Comparable<? super T>> boolean contains(ClosedRange<T> range, T value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // T in this.start .. this.endInclusive
            return (value.compareTo(range.getStart()) >= 0 && value.compareTo(range.getEndInclusive()) <= 0);
        }

        public static <T extends Comparable<? super T>> boolean isEmpty(ClosedRange<T> range) {
            return range.getStart().compareTo(range.getEndInclusive()) > 0;
        }
    }
}
