package resources;

/**
 * Compile-time constant inlined into callers, so a changed value requires recompiling them.
 */
public final class BoolIds {
    public static final int primaryBool = 2131755008;
}
