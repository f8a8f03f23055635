/*
 * Walks a char progression by holding the next value as an int alongside a hasMore flag. nextChar
 * returns the current value and then either advances by step or, on reaching finalElement, clears
 * hasMore.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.CharIterator;
import kotlin.jvm.internal.Intrinsics;

public final class CharProgressionIterator extends CharIterator {
    private int next;
    private boolean hasMore;
    private final int step;
    private final char finalElement;

    @Override
    public char nextChar() {
        int next = this.next;
        // Reaching finalElement ends the walk: the last value is still returned once with hasMore
        // cleared, and any further call throws. For 'a' to 'c' by 1 the calls return a, b and c,
        // then throw.
        if (next == finalElement) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = step + next;
        }
        return (char) next;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    public CharProgressionIterator(char first, char last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean notEmpty;
        if (this.step > 0) {
            if (Intrinsics.compare(first, last) <= 0) {
                notEmpty = true;
            } else {
                notEmpty = false;
            }
        } else if (Intrinsics.compare(first, last) >= 0) {
            notEmpty = true;
        } else {
            notEmpty = false;
        }

        // An empty progression starts with hasMore false, so the first call to nextChar() throws.
        this.hasMore = notEmpty;
        this.next = !this.hasMore ? last : first;
    }
}
