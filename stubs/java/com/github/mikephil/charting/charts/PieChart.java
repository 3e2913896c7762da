/*
 * Stand-in for the chart library's pie chart (com.github.mikephil.charting, not served here): a
 * plain View with the members the app calls. It keeps the data it is given and draws it plainly:
 * one arc a slice in its data set's colours, the hole with the center text, and each slice's
 * value through the data's value formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Keeps what the app sets and, in onDraw, paints the slices, the hole, the values and the center
 * text straight from those fields; it extends View, unlike the library's chart, which is a
 * ViewGroup.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private PieData data;
    private Description description;
    private Highlight[] highlighted;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private int holeColor = Color.WHITE;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Only keeps the highlights, which onDraw never reads, whereas the library draws highlighted
     * slices pushed out from the center.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** In dp, as the text sizes of the values. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the radius; a circle under the hole, drawn half transparent. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from the right-hand side. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Only kept: this stub handles no touch, whereas the library lets the user spin the chart by
     * dragging while rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set != null && set.getYValueSum() > 0) {
            List<PieEntry> entries = set.getValues();
            float total = set.getYValueSum(), angle = rotationAngle;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getValue() / total * 360f;
                if (sweep > 0) {
                    paint.setColor(set.getColor(i));
                    canvas.drawArc(circle, angle, Math.max(sweep - set.getSliceSpace(), 0.5f), true, paint);
                }
                angle += sweep;
            }
            if (drawHole) {
                paint.setColor(holeColor);
                paint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * Math.max(holeRadius, transparentCircleRadius) / 100f, paint);
                paint.setAlpha(255);
                canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            }
            if (data.isDrawValues() && data.getValueFormatter() != null) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                float ring = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.6f;
                angle = rotationAngle;
                for (int i = 0; i < entries.size(); i++) {
                    PieEntry entry = entries.get(i);
                    float sweep = entry.getValue() / total * 360f;
                    float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                    double middle = Math.toRadians(angle + sweep / 2f);
                    canvas.drawText(data.getValueFormatter().getFormattedValue(value, entry, 0, viewPortHandler),
                            cx + (float) Math.cos(middle) * ring, cy + (float) Math.sin(middle) * ring, paint);
                    angle += sweep;
                }
            }
        }
        paint.setColor(centerTextColor);
        paint.setTextSize(centerTextSize * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText.toString(), cx, cy, paint);
    }
}
