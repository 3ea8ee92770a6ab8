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
        // Paging starts only once at least 50 entries are listed and no page is pending. The flag
        // set next blocks repeat triggers until loadLogs answers.
        if (responseListener.host.logEntries.size() > 49 && responseListener.host.loadState.equals("")) {
            ULogHistory history = responseListener.host;
            history.loadState = "one Time";
            // The null entry serves as the adapter's loading row until LoadMoreTask removes it.
            responseListener.host.logEntries.add(null);
            history = responseListener.host;
            history.logAdapter.notifyItemInserted(history.logEntries.size() - 1);
            new Handler().postDelayed(new LoadMoreTask(this), 3000);
        }

    }
}
