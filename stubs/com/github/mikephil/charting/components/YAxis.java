/*
 * Stand-in for the chart library (package com.github.mikephil.charting), which no registry here
 * serves. It holds only what the chart pages of this app call.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis. The stand-in draws no y labels, so it only keeps what is set on it.
 */
public class YAxis extends AxisBase {
}
