/*
 * Holds string resource identifiers as integer constants for use from code.
 */
package resources;

public final class StringIds {
    public static final int invalidEmail = 2131951896;
    public static final int emptyField = 2131951914;
}
