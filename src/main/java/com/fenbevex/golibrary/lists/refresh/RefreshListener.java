package com.fenbevex.golibrary.lists.refresh;

/**
 * A screen whose list can be reloaded by a row action.
 */
public interface RefreshListener {
    void refreshList();
}
