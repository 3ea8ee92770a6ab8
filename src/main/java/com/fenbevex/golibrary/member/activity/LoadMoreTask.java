package com.fenbevex.golibrary.member.activity;

import com.fenbevex.golibrary.lists.member.MemberData;

import java.util.List;

/**
 * Runs after LoadMoreListener's delay. It drops the trailing null row and pre-increments
 * pageNumber, so the request asks for the page after the last one loaded.
 */
class LoadMoreTask implements Runnable {
    final LoadMoreListener loadMoreListener;
    final List<MemberData> capturedList;

    LoadMoreTask(LoadMoreListener listener) {
        loadMoreListener = listener;
        capturedList = listener.listListener.memberManagment.members;
    }

    @Override
    public void run() {
        // Drop the loading placeholder row, then request the next page. If loadMemberList
        // replaced the list in the meantime, the placeholder is gone and nothing is loaded.
        List<MemberData> list = loadMoreListener.listListener.memberManagment.members;
        if (list != capturedList || list.isEmpty() || list.get(list.size() - 1) != null) {
            return;
        }
        loadMoreListener.listListener.memberManagment.members
                .remove(loadMoreListener.listListener.memberManagment.members.size() - 1);
        loadMoreListener.listListener.memberManagment.memberAdapter.notifyItemRemoved(loadMoreListener.listListener.memberManagment.members.size());
        int page = ++loadMoreListener.listListener.memberManagment.page;
        loadMoreListener.listListener.memberManagment.loadMoreMembers(loadMoreListener.listListener.memberManagment.type, page, loadMoreListener.listListener.value);
    }
}
