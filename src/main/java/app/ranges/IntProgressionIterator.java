/*
 * Int counterpart of CharProgressionIterator: it yields values from first toward last by step and
 * clears hasMore when it returns last.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private int next;
    private boolean hasMore;
    private final int step;
    private final int finalElement;

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int next = this.next;
        // Termination relies on equality with finalElement, so last must be reachable from first
        // in whole multiples of step.
        if (next == finalElement) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = step + next;
        }
        return next;
    }

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean notEmpty;
        if (this.step > 0) {
            if (first <= last) {
                notEmpty = true;
            } else {
                notEmpty = false;
            }
        } else if (first >= last) {
            notEmpty = true;
        } else {
            notEmpty = false;
        }

        this.hasMore = notEmpty;
        // An empty progression parks next on last with hasMore false, so nextInt throws at once;
        // for 5 to 1 with step 1 the iterator is empty.
        this.next = !this.hasMore ? last : first;
    }
}
