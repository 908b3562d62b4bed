/*
 * Stand-in for the chart library (package com.github.mikephil.charting), which no registry here
 * serves. It holds only what the chart pages of this app call.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart. The stand-in draws none, so its setters only keep their values.
 */
public class Legend {
    /**
     * The shape drawn beside each label.
     */
    public enum LegendForm {
        LINE
    }

    private boolean enabled = true;
    private LegendForm form;
    private float textSize;
    private float formSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }
}
