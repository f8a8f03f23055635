/*
 * Describes a character sequence that runs from a start value toward an inclusive end, moving by a
 * signed int step, and hands out a fresh CharProgressionIterator over it on each iteration.
 */
package app.ranges;

import kotlin.collections.CharIterator;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.markers.KMappedMarker;

public class CharProgression implements Iterable<Character>, KMappedMarker {
    public static final Companion Companion = new Companion(null);
    private final char first;
    private final char last;
    private final int step;

    public CharProgression (char start, char endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        } else if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        } else {
            this.first = start;
            // getProgressionLastElement trims the end to the last value actually reached in whole
            // steps: 'a' to 'f' by 2 visits 97, 99 and 101, so last is 'e'. The iterator stops on
            // equality with last, so this alignment is required.
            this.last = (char) ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
            this.step = step;
        }
    }

    public final char getFirst() {
        return this.first;
    }

    public final char getLast() {
        return this.last;
    }

    public CharIterator iterator() {
        return new CharProgressionIterator(this.first, this.last, this.step);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
