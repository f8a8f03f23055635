// Stand-in for MPAndroidChart: a chart's value axis (type only; the stand-in charts have no axes).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
