/*
 * Holds style resource identifiers as integer constants for use from code.
 */
package resources;

public final class StyleIds {
    public static final int firstStyle = 2130968818;
    public static final int secondStyle = 2130968967;
    public static final int thirdStyle = 2130969237;
}
