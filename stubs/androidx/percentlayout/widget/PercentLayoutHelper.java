// Stand-in for androidx.percentlayout (not served here): the percent sizes a child of a percent layout carries.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {
    public static class PercentLayoutInfo {
        /** Fraction of the parent's width, e.g. 0.5f; negative means "not set". */
        public float widthPercent = -1f;
    }
}
