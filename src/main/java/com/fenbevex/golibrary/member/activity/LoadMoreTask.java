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
        loadMoreListener.listListener.memberManagment.memberList
                .remove(loadMoreListener.listListener.memberManagment.memberList.size() - 1);
        loadMoreListener.listListener.memberManagment.memberAdapter.l(loadMoreListener.listListener.memberManagment.memberList.size());
        int page = ++loadMoreListener.listListener.memberManagment.pageNumber;
        loadMoreListener.listListener.memberManagment.loadMembers(loadMoreListener.listListener.memberManagment.currentType, page, loadMoreListener.listListener.value);
    }
}
