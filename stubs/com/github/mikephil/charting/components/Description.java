/*
 * Stand-in for the chart library (package com.github.mikephil.charting), which no registry here
 * serves. It holds only what the chart pages of this app call.
 */
package com.github.mikephil.charting.components;

/**
 * The description of a chart. The stand-in draws none, so it only keeps the switch.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
