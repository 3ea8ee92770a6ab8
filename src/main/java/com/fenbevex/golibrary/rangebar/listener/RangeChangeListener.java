package com.fenbevex.golibrary.rangebar.listener;

/**
 * Told by RangeSeekbar whenever the selected range changes.
 */
public interface RangeChangeListener {
    void onRangeChanged(Number minValue, Number maxValue);
}
