/*
 * Raw-typed public entry that forwards to the package-private SequenceIterables conversion.
 */
package util.sequences;

import kotlin.sequences.Sequence;

public final class Sequences extends SequenceIterables {
    public static Iterable asIterable(Sequence sequence){
        return SequenceIterables.asIterable(sequence);
    }
}
