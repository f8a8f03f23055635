/*
 * Inclusive int range built on kotlin.ranges.IntProgression with step 1, exposing boxed bounds
 * through ClosedRange. Equality and hashing use first and last only, with all empty ranges treated
 * as one value. A shared empty instance is reachable through getEMPTY and through the Companion.
 */
package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression implements ClosedRange<Integer> {
    public static final Companion Companion = new Companion(null);
    /**
     * Start 1 above end 0 makes this range empty; getEMPTY and Companion.getEmpty both return this
     * same instance.
     */
    private final static IntRange EMPTY = new IntRange(1, 0);

    /**
     * getFirst() and getLast() are the values that getStart and getEndInclusive return. Empty ranges all
     * compare equal regardless of their bounds.
     */
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if ( !this.isEmpty() || !((IntRange)other).isEmpty() ) {
                int first = this.getFirst();
                IntRange otherRange = (IntRange)other;
                if ( first != otherRange.getFirst() || getLast() != otherRange.getLast()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public Integer getEndInclusive() {
        return getLast();
    }

    @Override
    public Integer getStart() {
        return getFirst();
    }

    public int hashCode() {
        // Returns -1 for any empty range so that hashing agrees with equals; 1..3 hashes to 31 * 1
        // + 3 = 34.
        return this.isEmpty() ? -1 : (31 * getFirst() + getLast());
    }

    public boolean isEmpty() {
        // Empty exactly when first exceeds last, as in 1..0.
        return this.getFirst() > getLast();
    }

    public static final IntRange getEMPTY()  {
        return IntRange.EMPTY;
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final class Companion {

        public final IntRange getEmpty() {
            return EMPTY;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
