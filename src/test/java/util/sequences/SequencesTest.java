/*
 * Checks that SequenceIterables.asIterable and Sequences.asIterable both view a Kotlin Sequence
 * lazily, asking it for a new iterator on each pass.
 */
package util.sequences;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequencesTest {

    @Test
    public void asIterableIsALazyViewThatAsksTheSequenceEachTime() {
        List<String> source = new ArrayList<>(List.of("a", "b"));
        // Each call gives a fresh iterator over the live list, so "c", added after wrapping, still
        // shows up.
        Sequence<String> sequence = source::iterator;
        Iterable<String> view = SequenceIterables.asIterable(sequence);
        source.add("c");

        List<String> seen = new ArrayList<>();
        view.forEach(seen::add);
        Sequences.asIterable(sequence).forEach(seen::add);
        assertEquals(List.of("a", "b", "c", "a", "b", "c"), seen);
    }
}
