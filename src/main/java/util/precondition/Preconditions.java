/*
 * Inline argument and state checks that throw IllegalArgumentException, with ref in the message,
 * when they fail. The value-taking checks return that value on success, so they can sit inside
 * assignments.
 */
package util.precondition;

public final class Preconditions {
    public static <T extends Object> T requireStateValue(String ref, T value, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("state should be: " + ref);
        }
        return value;
    }

    public static void requireState(String ref, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("state should be: " + ref);
        }
    }

    public static <T extends Object> T requireNonNull(String ref, T value) {
        if (value == null) {
            throw new IllegalArgumentException(ref + " can not be null");
        }
        return value;
    }
}
