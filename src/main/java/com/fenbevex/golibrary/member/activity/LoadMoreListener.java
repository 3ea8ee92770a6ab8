/*
 * Receives the member adapter's load-more signal and hands the work to LoadMoreTask after a 2000
 * ms Handler delay; all of its state lives in the MemberManagment reached through the wrapped
 * MemberListListener.
 */
package com.fenbevex.golibrary.member.activity;

import android.os.Handler;

import com.fenbevex.golibrary.lists.member.MemberAdapter;

class LoadMoreListener implements MemberAdapter.OnLoadMoreListener {
    final MemberListListener listListener;

    LoadMoreListener(MemberListListener memberListListener) {
        listListener = memberListListener;
    }

    @Override
    public void onLoadMore() {
        // Add a placeholder row once and load the next page after a short delay
        if (listListener.memberManagment.members.size() > 19
                && listListener.memberManagment.loadedKey.equals("")) {
            // This fires only with 20 or more rows while loadedKey is empty; making loadedKey
            // non-empty blocks repeat signals until something resets it.
            listListener.memberManagment.loadedKey = "one Time";
            listListener.memberManagment.members.add(null);
            listListener.memberManagment.memberAdapter.notifyItemInserted(listListener.memberManagment.members.size() - 1);
            new Handler().postDelayed(new LoadMoreTask(this), 2000L);
        }
    }
}
