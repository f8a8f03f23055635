/*
 * Exposes a Kotlin Sequence as a Java Iterable. The view keeps the sequence and asks it for a new
 * iterator on each iterator() call, so iteration follows the sequence's own rules.
 */
package util.sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

class SequenceIterables {
    public static <T> Iterable<T> asIterable(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "$this$asIterable");
        final class IterableView implements Iterable<T>, KMappedMarker {
            @Override // java.lang.Iterable
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        }
        return new IterableView();
    }
}
