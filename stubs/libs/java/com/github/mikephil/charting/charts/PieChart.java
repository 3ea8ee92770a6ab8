/*
 * Draws the slices, values, hole and centre text only. Unlike MPAndroidChart's PieChart, it shows
 * no legend, description or transparent circle, does not rotate on drag, and never marks a
 * selected slice.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart 3.0.x (not served here; the app needs its 3.0 API, e.g. Easing.EasingOption).
 * A pie chart view that keeps the data it is given and draws it plainly: one slice per entry
 * in the data set's colours, the values on the slices, a hole with the centre text. A tap on a
 * slice (or highlightValue with callListener) tells the selection listener.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private float holeRadius = 50f;
    private int transparentCircleAlpha = 100;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextSize(float sizeDp) {
        this.centerTextSize = sizeDp;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /**
     * Redraws at once with the full values and ignores the duration and easing, whereas
     * MPAndroidChart grows the slices over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Selects slice number x of the data set; with callListener the selection listener is told. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        // Without callListener this does nothing, whereas MPAndroidChart still highlights the
        // slice in that case and only skips the listener.
        if (listener == null || !callListener) {
            return;
        }
        if (data == null || x < 0 || x >= data.getDataSet().getEntryCount()) {
            listener.onNothingSelected();
        } else {
            PieDataSet set = data.getDataSet();
            listener.onValueSelected(set.getEntryForIndex((int) x), new Highlight(x, set.getEntryForIndex((int) x).getY(), dataSetIndex));
        }
    }

    private float total() {
        float total = 0;
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getY();
        }
        return total;
    }

    private RectF circle() {
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        RectF oval = circle();
        if (data != null && total() > 0) {
            PieDataSet set = data.getDataSet();
            float total = total();
            float start = 270f;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = set.getEntryForIndex(i).getY() / total * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
                // Only one text is drawn per slice, the label if there is one and otherwise the
                // value, and this switch hides both. MPAndroidChart draws labels and values
                // separately, and there this switch hides only the labels.
                if (drawEntryLabels) {
                    double mid = Math.toRadians(start + sweep / 2);
                    float r = oval.width() / 2f * (1 + holeRadius / 100f) / 2f;
                    paint.setColor(set.getValueTextColor());
                    String label = set.getEntryForIndex(i) instanceof PieEntry ? set.getEntryForIndex(i).getLabel() : null;
                    canvas.drawText(label != null ? label : String.valueOf(set.getEntryForIndex(i).getY()),
                            oval.centerX() + (float) (r * Math.cos(mid)), oval.centerY() + (float) (r * Math.sin(mid)), paint);
                }
                start += sweep;
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f * holeRadius / 100f, paint);
        paint.setColor(centerTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(centerTextSize * density);
        canvas.drawText(centerText.toString(), oval.centerX(), oval.centerY() + paint.getTextSize() / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (data == null || total() <= 0) {
            return true;
        }
        RectF oval = circle();
        float dx = event.getX() - oval.centerX();
        float dy = event.getY() - oval.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > oval.width() / 2f || distance < oval.width() / 2f * holeRadius / 100f) {
            highlightValue(-1, 0, true);
            return true;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) - 270 + 720) % 360;
        PieDataSet set = data.getDataSet();
        float total = total();
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f;
            if (angle < start + sweep) {
                highlightValue(i, 0, true);
                break;
            }
            start += sweep;
        }
        return true;
    }
}
