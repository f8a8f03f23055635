/*
 * Holds a color resource identifier as an integer constant for use from code.
 */
package resources;

public final class ColorIds {
    public static final int primaryColor = 2131099837;
}
