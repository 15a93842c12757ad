package com.syrezo.opk.tasker.chartBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrezo.opk.tasker.chartBar.components.Description;
import com.syrezo.opk.tasker.chartBar.components.Legend;
import com.syrezo.opk.tasker.chartBar.components.XAxis;
import com.syrezo.opk.tasker.chartBar.components.YAxis;

/**
 * A bar chart view. Each entry is a bar centred on its x value, scaled between the left axis'
 * minimum and maximum (the data's highest value when no larger maximum is set), with its value
 * label over it and the x axis line and labels under the bars. Offsets and text sizes are in dp.
 * The chart does not react to touch, so pinch zoom is not kept; it draws no grid background, bar
 * shadow, x grid lines, legend or description.
 */
public class BarChart extends View {
    private BarData data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private float extraLeft, extraTop, extraRight, extraBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    /**
     * Shows the given data; the chart redraws itself.
     */
    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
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

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float gap = 4 * dp;
        boolean drawXLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float xLabelHeight = drawXLabels ? textHeight(xAxis.getTextSize() * dp) + gap : 0;
        float valueHeight = 0;
        if (data != null) {
            for (BarDataSet set : data.getDataSets())
                valueHeight = Math.max(valueHeight, textHeight(set.getValueTextSize() * dp) + gap);
        }
        viewPortHandler.setContentRect(
                getPaddingLeft() + extraLeft * dp,
                getPaddingTop() + extraTop * dp + valueHeight,
                getWidth() - getPaddingRight() - extraRight * dp,
                getHeight() - getPaddingBottom() - extraBottom * dp - xLabelHeight);
        RectF content = viewPortHandler.getContentRect();

        if (data == null || content.width() <= 0 || content.height() <= 0)
            return;

        // The x range runs half a step past the first and last entries, so the end bars fit.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, minY = Float.MAX_VALUE;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX)
            return;
        minX -= 0.5f;
        maxX += 0.5f;
        float bottomY = Math.min(axisLeft.getAxisMinimum(), minY);
        float topY = Float.isNaN(axisLeft.getAxisMaximum()) ? maxY : Math.max(axisLeft.getAxisMaximum(), maxY);
        if (topY <= bottomY)
            topY = bottomY + 1;
        float scaleX = content.width() / (maxX - minX);
        float scaleY = content.height() / (topY - bottomY);
        float baseY = content.bottom - (Math.max(bottomY, 0) - bottomY) * scaleY;

        // Bars, then their value labels
        float halfBar = data.getBarWidth() / 2;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet set = data.getDataSets().get(i);
            paint.setTextSize(set.getValueTextSize() * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            for (BarEntry e : set.getEntries()) {
                float left = content.left + (e.getX() - halfBar - minX) * scaleX;
                float right = content.left + (e.getX() + halfBar - minX) * scaleX;
                float top = content.bottom - (e.getY() - bottomY) * scaleY;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, baseY), right, Math.max(top, baseY), paint);
                paint.setColor(set.getValueTextColor());
                String label = set.getValueFormatter().getFormattedValue(e.getY(), e, i, viewPortHandler);
                canvas.drawText(label, (left + right) / 2, Math.min(top, baseY) - gap, paint);
            }
        }

        // X axis line and labels, one per granularity step inside the range
        paint.setColor(xAxis.getTextColor());
        paint.setStrokeWidth(dp);
        if (xAxis.isEnabled())
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        paint.setTextSize(xAxis.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1;
        for (float x = (float) Math.ceil(minX / step) * step; x <= maxX; x += step) {
            float px = content.left + (x - minX) * scaleX;
            if (drawXLabels) {
                String label = xAxis.getValueFormatter().getFormattedValue(x, xAxis);
                canvas.drawText(label, px, content.bottom + gap - paint.ascent(), paint);
            }
        }
    }

    private float textHeight(float size) {
        paint.setTextSize(size);
        return paint.descent() - paint.ascent();
    }
}
