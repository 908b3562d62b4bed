/*
 * Stand-in for the chart library (package com.github.mikephil.charting), which no registry here
 * serves. It holds only what the chart pages of this app call.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Lines of each data set in their colours, with a dot on each point, scaled to the view, over the
 * x labels that the x axis formatter gives. After zoomToCenter a drag moves the lines sideways.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawGridBackground = true;
    private boolean drawBorders;

    // The lines are drawn zoomX times the plot width; pan 0 shows their left end, 1 their right end.
    private float zoomX = 1f;
    private float pan = 0.5f;
    private float plotWidth;
    private float lastX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Kept only; the stand-in draws no grid background, borders or y axes.
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /**
     * Widens the lines scaleX times and shows their middle. scaleY is not used by the stand-in.
     */
    public void zoomToCenter(float scaleX, float scaleY) {
        zoomX = scaleX;
        pan = 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        List<ILineDataSet> sets = data.getDataSets();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        // With one x value the points sit at the left; with one y value, at mid height.
        float spanX = maxX > minX ? maxX - minX : 1f;
        if (maxY == minY) {
            minY -= 1;
            maxY += 1;
        }

        labelPaint.setTextSize(dp(xAxis.getTextSize()));
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF plot = new RectF(content);
        if (xAxis.isEnabled()) {
            if (bottom) {
                plot.bottom -= labelPaint.getFontSpacing();
            } else {
                plot.top += labelPaint.getFontSpacing();
            }
        }
        // Room for the dots at the ends.
        plot.inset(dp(8), dp(8));
        plotWidth = plot.width();
        float width = plot.width() * zoomX;
        float left = plot.left - (width - plot.width()) * pan;

        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : sets) {
            List<Entry> entries = set.getEntries();
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            float px = 0, py = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (entries.get(i).getX() - minX) / spanX * width;
                float y = plot.bottom - (entries.get(i).getY() - minY) / (maxY - minY) * plot.height();
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, linePaint);
                }
                px = x;
                py = y;
            }
            for (Entry e : entries) {
                float x = left + (e.getX() - minX) / spanX * width;
                float y = plot.bottom - (e.getY() - minY) / (maxY - minY) * plot.height();
                dotPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(4), dotPaint);
                dotPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, dp(2), dotPaint);
            }
        }

        if (xAxis.isEnabled()) {
            // Labels at the multiples of the granularity within the points' x range.
            IAxisValueFormatter formatter = xAxis.getValueFormatter();
            float step = xAxis.getGranularity();
            float y = bottom ? content.bottom - labelPaint.descent() : content.top - labelPaint.ascent();
            float first = (float) Math.ceil(minX / step) * step;
            for (int i = 0; first + i * step <= maxX; i++) {
                float value = first + i * step;
                String text = formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value, xAxis);
                canvas.drawText(text, left + (value - minX) / spanX * width, y, labelPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || data == null || zoomX <= 1f) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && plotWidth > 0) {
            // Dragging right shows more of the left end.
            pan -= (event.getX() - lastX) / (plotWidth * (zoomX - 1f));
            pan = Math.max(0f, Math.min(1f, pan));
            invalidate();
        }
        lastX = event.getX();
        return true;
    }
}
