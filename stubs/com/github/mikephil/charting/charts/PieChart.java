/*
 * Stand-in for the chart library (package com.github.mikephil.charting), which no registry here
 * serves. It holds only what the chart pages of this app call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * A ring of slices in their colours with the centre text in its hole. A tap on a slice reports
 * that slice's entry; a tap in the hole or outside the ring reports nothing selected. A drag turns
 * the ring while rotation is enabled.
 */
public class PieChart extends Chart<PieData> {
    // Radius of the hole, as a part of the ring's radius.
    private static final float HOLE = 0.5f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    // Degrees clockwise from three o'clock where the first slice starts.
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private boolean drawSliceText = true;
    private boolean drawSlicesUnderHole = true;

    private float downX, downY, lastAngle;
    private boolean moved;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setColor(Color.WHITE);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * With this off a tap selects nothing and reports nothing.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * Lines are split at "\n".
     */
    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    /**
     * Size in dp.
     */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
    }

    // Kept only; the stand-in draws no slice labels and always draws the hole over the slices.
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
        drawSlicesUnderHole = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        List<PieEntry> entries = data.getDataSet().getEntries();
        List<Integer> colors = data.getDataSet().getColors();
        float total = total();
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f;
            slicePaint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            start += sweep;
        }
        canvas.drawCircle(cx, cy, radius * HOLE, holePaint);

        if (drawCenterText && centerText != null) {
            centerPaint.setTextSize(dp(centerTextSize));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = centerPaint.getFontSpacing();
            // Baseline of the first line, so that the block of lines is centred.
            float y = cy - lineHeight * (lines.length - 1) / 2f
                    - (centerPaint.ascent() + centerPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, centerPaint);
                y += lineHeight;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        RectF content = getContentRect();
        float dx = event.getX() - content.centerX();
        float dy = event.getY() - content.centerY();
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastAngle = angle;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && rotationEnabled) {
                    rotationAngle += angle - lastAngle;
                    invalidate();
                }
                lastAngle = angle;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && highlightPerTapEnabled && selectionListener != null) {
                    float radius = Math.min(content.width(), content.height()) / 2f;
                    double distance = Math.hypot(dx, dy);
                    int index = -1;
                    if (distance <= radius && distance >= radius * HOLE) {
                        index = sliceAt(angle);
                    }
                    if (index < 0) {
                        selectionListener.onNothingSelected();
                    } else {
                        selectionListener.onValueSelected(data.getDataSet().getEntries().get(index),
                                new Highlight(index, 0));
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The index of the slice at the given angle (degrees clockwise from three o'clock), or -1.
     */
    private int sliceAt(float angle) {
        float a = ((angle - rotationAngle) % 360f + 360f) % 360f;
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total();
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getValue() / total * 360f;
            if (a < end) {
                return i;
            }
        }
        return -1;
    }

    private float total() {
        float total = 0;
        for (PieEntry entry : data.getDataSet().getEntries()) {
            total += entry.getValue();
        }
        return total;
    }
}
