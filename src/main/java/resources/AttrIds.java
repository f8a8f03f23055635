/*
 * Holds attribute resource identifiers as integer constants for use from code.
 */
package resources;

public final class AttrIds {
    public static final int primaryAttr = 2130772001;
    public static final int secondaryAttr = 2130772002;
}
