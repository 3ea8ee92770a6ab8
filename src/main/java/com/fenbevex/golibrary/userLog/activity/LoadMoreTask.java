package com.fenbevex.golibrary.userLog.activity;

/**
 * Runs after the load-more delay. It removes the loading placeholder and requests the next page.
 */
class LoadMoreTask implements Runnable {
    final LogLoadMoreListener loadMoreListener;

    LoadMoreTask(LogLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void run() {
        LogResponseListener listener = loadMoreListener.responseListener;
        // The last entry is the null placeholder added by LogLoadMoreListener.
        listener.host.logEntries.remove(listener.host.logEntries.size() - 1);
        listener.host.logAdapter.notifyItemRemoved(listener.host.logEntries.size());
        //Generating more data
        int index = listener.host.pageNumber + 1;
        ULogHistory history = listener.host;
        history.pageNumber++;
        listener.host.loadLogs(listener.userId, index);

    }
}
