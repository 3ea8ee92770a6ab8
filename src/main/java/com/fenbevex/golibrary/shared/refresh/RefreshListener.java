package com.fenbevex.golibrary.shared.refresh;

/**
 * Told when a screen's list should be loaded again.
 */
public interface RefreshListener {
    void onRefresh();
}
