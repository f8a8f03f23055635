package app.ranges;

import u4.f_2;
import app.ranges.e_2;

public final class IntRange extends e_2 implements ClosedRange<Integer> {
    public static final Companion Companion = new Companion(null);
    /**
     * Shared empty range returned by both getEMPTY and Companion.getEmpty. Any start above end is
     * empty.
     */
    private final static IntRange EMPTY = new IntRange(1, 0);

    /**
     * a() and b() are the values that getStart and getEndInclusive return. Empty ranges all
     * compare equal regardless of their bounds.
     */
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if ( !this.isEmpty() || !((IntRange)other).isEmpty() ) {
                int first = this.a();
                IntRange otherRange = (IntRange)other;
                if ( first != otherRange.a() || b() != otherRange.b()) {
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
        return b();
    }

    @Override
    public Integer getStart() {
        return a();
    }

    /**
     * Returning -1 for all empty ranges keeps this consistent with equals. 1..3 hashes to 31*1+3 =
     * 34.
     */
    public int hashCode() {
        return this.isEmpty() ? -1 : (31 * a() + b());
    }

    public boolean isEmpty() {
        return this.a() > b();
    }

    public static final IntRange getEMPTY()  {
        return IntRange.EMPTY;
    }

    @Override
    public String toString() {
        return a() + ".." + b();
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

        public Companion(f_2 $constructor_marker) {
            this();
        }
    }
}
