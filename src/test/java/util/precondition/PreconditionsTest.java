/*
 * Checks that requireStateValue and requireNonNull return the value they are given when the check
 * passes, and that each failure throws IllegalArgumentException with a message built from the name
 * passed in.
 */
package util.precondition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PreconditionsTest {

    @Test
    public void checksPassValuesOnAndFailWithTheirMessage() {
        assertEquals("v", Preconditions.requireStateValue("open", "v", true));
        assertEquals("v", Preconditions.requireNonNull("name", "v"));
        // requireState returns nothing, so passing means only that it does not throw.
        Preconditions.requireState("open", true);
        assertEquals("state should be: open",
                assertThrows(IllegalArgumentException.class, () -> Preconditions.requireState("open", false)).getMessage());
        assertEquals("state should be: open",
                assertThrows(IllegalArgumentException.class, () -> Preconditions.requireStateValue("open", 1, false)).getMessage());
        assertEquals("name can not be null",
                assertThrows(IllegalArgumentException.class, () -> Preconditions.requireNonNull("name", null)).getMessage());
    }
}
