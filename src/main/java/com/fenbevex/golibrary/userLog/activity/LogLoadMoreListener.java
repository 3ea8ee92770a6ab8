/*
 * Answers the log adapter's load-more callback: it appends a null placeholder row and posts a
 * LoadMoreTask to run 3000 ms later on this thread's looper.
 */
package com.fenbevex.golibrary.userLog.activity;

import android.os.Handler;

import com.fenbevex.golibrary.logs.list.UserLogAdapter;

class LogLoadMoreListener implements UserLogAdapter.LoadMoreListener {
    final LogResponseListener responseListener;

    LogLoadMoreListener(LogResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onLoadMore() {
        ULogHistory history = responseListener.host;
        // Needs at least 50 rows and an empty loadState, so each pending page is requested once.
        if (history.logEntries.size() > 49 && history.loadState.equals("")) {
            history.loadState = "one Time";
            history.logEntries.add(null);
            history.logAdapter.notifyItemInserted(history.logEntries.size() - 1);
            new Handler().postDelayed(new LoadMoreTask(this), 3000);
        }

    }
}
