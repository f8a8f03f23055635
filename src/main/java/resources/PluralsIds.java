/*
 * Holds a plurals resource identifier as an integer constant for use from code.
 */
package resources;

public final class PluralsIds {
    public static final int minLengthError = 2131755008;
}
