package com.fenbevex.golibrary.member.activity;

/**
 * Runs after LoadMoreListener's delay. It drops the trailing null row and pre-increments
 * pageNumber, so the request asks for the page after the last one loaded.
 */
class LoadMoreTask implements Runnable {
    final LoadMoreListener loadMoreListener;

    LoadMoreTask(LoadMoreListener loadmorelistener) {
        loadMoreListener = loadmorelistener;
    }

    @Override
    public void run() {
        // Drop the loading placeholder row, then request the next page
        loadMoreListener.listListener.memberManagment.members
                .remove(loadMoreListener.listListener.memberManagment.members.size() - 1);
        loadMoreListener.listListener.memberManagment.memberAdapter.notifyItemRemoved(loadMoreListener.listListener.memberManagment.members.size());
        int page = ++loadMoreListener.listListener.memberManagment.page;
        loadMoreListener.listListener.memberManagment.loadMoreMembers(loadMoreListener.listListener.memberManagment.type, page, loadMoreListener.listListener.value);
    }
}
