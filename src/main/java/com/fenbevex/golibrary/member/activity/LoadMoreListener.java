package com.fenbevex.golibrary.member.activity;

import android.os.Handler;

import com.fenbevex.golibrary.members.adapter.MemberAdapter;

class LoadMoreListener implements MemberAdapter.OnLoadMoreListener {
    final MemberListListener listListener;

    LoadMoreListener(MemberListListener memberlistlistener) {
        listListener = memberlistlistener;
    }

    @Override
    public void onLoadMore() {
        // Add a placeholder row once and load the next page after a short delay
        if (listListener.memberManagment.memberList.size() > 19
                && listListener.memberManagment.loadMoreState.equals("")) {
            listListener.memberManagment.loadMoreState = "one Time";
            // The null entry is the loading row shown during the two-second delay. LoadMoreTask
            // assumes it is the last element.
            listListener.memberManagment.memberList.add(null);
            listListener.memberManagment.memberAdapter.j(listListener.memberManagment.memberList.size() - 1);
            new Handler().postDelayed(new LoadMoreTask(this), 2000L);
        }
    }
}
