/*
 * Holds a layout resource identifier as an integer constant for use from code.
 */
package resources;

public final class LayoutIds {
    public static final int primaryLayout = 2131427337;
}
