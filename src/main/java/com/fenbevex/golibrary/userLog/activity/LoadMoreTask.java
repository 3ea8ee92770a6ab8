package com.fenbevex.golibrary.userLog.activity;

import com.fenbevex.golibrary.logs.list.UserLogEntry;

import java.util.List;

/**
 * Runs after the load-more delay. It removes the loading placeholder and requests the next page.
 */
class LoadMoreTask implements Runnable {
    final LogLoadMoreListener loadMoreListener;
    final List<UserLogEntry> capturedList;

    LoadMoreTask(LogLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        this.capturedList = loadMoreListener.responseListener.host.logEntries;
    }

    @Override
    public void run() {
        LogResponseListener listener = loadMoreListener.responseListener;
        // The last entry is the null placeholder added by LogLoadMoreListener. If fetchLogs
        // replaced the list in the meantime, the placeholder is gone and nothing is loaded.
        List<UserLogEntry> list = listener.host.logEntries;
        if (list != capturedList || list.isEmpty() || list.get(list.size() - 1) != null) {
            return;
        }
        listener.host.logEntries.remove(listener.host.logEntries.size() - 1);
        listener.host.logAdapter.notifyItemRemoved(listener.host.logEntries.size());
        //Generating more data
        int index = listener.host.pageNumber + 1;
        listener.host.pageNumber++;
        listener.host.loadLogs(listener.userId, index);

    }
}
