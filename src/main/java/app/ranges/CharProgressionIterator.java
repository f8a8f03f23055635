package app.ranges;

import java.util.NoSuchElementException;

import n4.i_2;
import u4.j_2;

/**
 * Stops only when next equals finalElement exactly, so last must lie on the step grid from first.
 * For example, 'a' to 'e' by 2 yields a, c, e.
 */
public final class CharProgressionIterator extends i_2 {
    private int next;
    private boolean hasMore;
    private final int step;
    private final char finalElement;

    /**
     * Returns the current element and advances. Once finalElement has been returned, hasMore turns
     * false, and a further call throws NoSuchElementException.
     */
    @Override
    public char b() {
        int next = this.next;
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
            if (j_2.g(first, last) <= 0) {
                notEmpty = true;
            } else {
                notEmpty = false;
            }
        } else if (j_2.g(first, last) >= 0) {
            notEmpty = true;
        } else {
            notEmpty = false;
        }

        // An empty progression starts with hasMore false, so the first call to b() throws.
        this.hasMore = notEmpty;
        this.next = !this.hasMore ? last : first;
    }
}
