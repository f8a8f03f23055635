/*
 * Inclusive character range with step 1 that exposes its bounds through ClosedRange; equality,
 * hashing and emptiness depend only on first and last.
 */
package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CharRange extends CharProgression implements ClosedRange<Character> {
    public static final Companion Companion = new Companion(null);
    /**
     * Start 1 and end 0 make first greater than last, so isEmpty holds.
     */
    private final static CharRange EMPTY = new CharRange((char) 1, (char) 0);

    @Override
    public Character getEndInclusive() {
        return getLast();
    }

    @Override
    public Character getStart() {
        return getFirst();
    }

    public boolean equals(Object other) {
        if (other instanceof CharRange) {
            // Bounds are compared only when at least one side is non-empty; two empty ranges are
            // equal whatever their bounds.
            if ( !this.isEmpty() || !((CharRange)other).isEmpty() ) {
                CharRange otherRange = (CharRange)other;
                if ( getFirst() != otherRange.getFirst() || getLast() != otherRange.getLast() ) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Every empty range hashes to -1, which matches equals; 'a'..'c' gives 31 * 97 + 99 =
        // 3106.
        return this.isEmpty() ? -1 : (31 * getFirst() + getLast());
    }

    public boolean isEmpty() {
        return Intrinsics.compare(this.getFirst(), this.getLast()) > 0;
    }

    public String toString() {
        return this.getFirst() + ".." + this.getLast();
    }

    public CharRange(char start, char endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
