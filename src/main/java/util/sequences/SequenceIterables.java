package util.sequences;

import java.util.Iterator;

import intrinsics.IntrinsicsUtils;

import markers.ConvertibleIterable;

class SequenceIterables extends SequenceBase {
    public static <T> Iterable<T> asIterable(final Sequence<? extends T> sequence) {
        IntrinsicsUtils.checkNotNullParameter(sequence, "$this$asIterable");
        // A lazy view: each iterator() call asks the sequence for a new iterator, so repeated
        // iteration depends on the sequence.
        final class IterableView implements Iterable<T>, ConvertibleIterable {
            @Override // java.lang.Iterable
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        }
        return new IterableView();
    }
}
