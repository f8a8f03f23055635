// Stand-in for MPAndroidChart: the chart area a value formatter is given (type only; the stand-in charts draw nothing).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
