// Stand-in for MPAndroidChart: the axis an axis-value formatter is given (type only; the stand-in charts have no axes).
package com.github.mikephil.charting.components;

public abstract class AxisBase {
}
