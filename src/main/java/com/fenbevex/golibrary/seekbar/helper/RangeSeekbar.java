/*
 * Draws a horizontal track with two round thumbs, and a touch drags whichever thumb is nearer
 * while the low thumb stays at or below the high one. Values are floats in [minValue, maxValue].
 * toX and toValue map between values and pixels inside the padding, inset by the thumb radius so
 * the thumbs are not cut off at the ends. The builder-style setters only store bounds, and apply()
 * then resets the selection. Each selection change, and attaching a listener, reports both ends
 * rounded to whole numbers.
 */
package com.fenbevex.golibrary.seekbar.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenbevex.golibrary.rangebar.listener.RangeChangeListener;

/**
 * A seek bar with two thumbs selecting a range of whole numbers between a minimum and a maximum.
 * Setters take effect on apply(); the listener hears every change (and the applied values).
 */
public class RangeSeekbar extends View {
    private float minValue = 0;
    private float maxValue = 100;
    /**
     * NaN means no start value was given, so apply() puts the high thumb at maxValue. Any other
     * value is clamped into range first.
     */
    private float maxStartValue = Float.NaN;
    /**
     * Current thumb positions in value units. onTouchEvent keeps selectedMin <= selectedMax, and
     * the positions only follow new bounds after apply().
     */
    private float selectedMin = 0;
    private float selectedMax = 100;
    private RangeChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so a thumb dragged past the other
     * one stops there instead of swapping.
     */
    private boolean draggingMin;

    public RangeSeekbar(Context context) {
        super(context);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public RangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public RangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public void setOnRangeSeekbarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
        // Reports the current selection at once, so a newly attached listener starts in step with
        // the view.
        notifyListener();
    }

    public void apply() {
        selectedMin = minValue;
        // With bounds 0..100 and a start value of 150, the high thumb lands on 100. With no start
        // value it also lands on 100.
        selectedMax = Float.isNaN(maxStartValue) ? maxValue : clamp(maxStartValue);
        notifyListener();
        invalidate();
    }

    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private void notifyListener() {
        if (listener != null) {
            // Math.round gives whole numbers, e.g. 42.5 becomes 43 and 42.4 becomes 42.
            listener.onRangeChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float radius() {
        // The thumb radius is a quarter of the view height, so each thumb is half the height
        // across. The track stroke is half the radius.
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float left = getPaddingLeft() + radius();
        float width = getWidth() - getPaddingRight() - radius() - left;
        // Linear map from value to pixel: with left 20, width 200 and bounds 0..100, value 25
        // gives 20 + 0.25 * 200 = 70. Equal bounds would divide by zero, so every value is then
        // drawn at the left end.
        return maxValue == minValue ? left : left + (value - minValue) / (maxValue - minValue) * width;
    }

    private float toValue(float x) {
        float left = getPaddingLeft() + radius();
        float width = getWidth() - getPaddingRight() - radius() - left;
        // Inverse of toX, clamped so touches outside the track give the nearest bound. With no
        // usable width every touch reads as minValue.
        return width <= 0 ? minValue : clamp(minValue + (x - left) / width * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 32 dp of height, scaled by screen density, while the width takes what the
        // parent offers.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        // The grey track spans the whole range first, then the coloured selected part and both
        // thumbs are drawn over it.
        canvas.drawLine(toX(minValue), cy, toX(maxValue), cy, paint);
        paint.setColor(Color.rgb(0, 121, 107));
        canvas.drawLine(toX(selectedMin), cy, toX(selectedMax), cy, paint);
        canvas.drawCircle(toX(selectedMin), cy, radius(), paint);
        canvas.drawCircle(toX(selectedMax), cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is picked, and on a tie the high thumb wins. The exception is
                // when both thumbs sit together and the touch is to their left: the low thumb is
                // taken, so stacked thumbs can still be pulled apart either way.
                draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (selectedMin == selectedMax && value < selectedMin);
                // Keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // Each thumb is held at the other one, which keeps selectedMin <= selectedMax.
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                notifyListener();
                invalidate();
                return true;
            default:
                // Other actions such as ACTION_UP are consumed without changing the selection.
                return true;
        }
    }
}
