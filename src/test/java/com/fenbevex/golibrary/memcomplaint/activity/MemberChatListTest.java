package com.fenbevex.golibrary.memcomplaint.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * H2 with C5: a member writes a complaint (VComplainMember), the staff see it in MemberChatList,
 * open the thread (VComplaintAdmin) and reply; both go through the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberChatListTest {

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void staffSeeTheMembersComplaintAndReply() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MemberWorld w = MemberWorld.newLibrary("Chat Hall");
        w.staffSession("paid");
        prefs("selectedLib").edit().putString("libName", "Chat Hall").commit();
        prefs("appSession").edit().putString("name", "Owner").commit();

        Intent memberSide = new Intent().putExtra("mem_id", "m-77").putExtra("name", "Asha Rao").putExtra("muid", w.muid)
                .putExtra("lib_id", w.libId).putExtra("stlibName", "Chat Hall").putExtra("gender", "female").putExtra("image", "");
        VComplainMember member = Robolectric.buildActivity(VComplainMember.class, memberSide).setup().get();
        member.findViewById(R.id.iv_send).performClick();                      // empty message: refused
        ((EditText) member.findViewById(R.id.et_message)).setText("The fan at seat 4 is broken");
        member.findViewById(R.id.iv_send).performClick();
        await(() -> member.messages.size() == 1);

        MemberChatList chats = Robolectric.buildActivity(MemberChatList.class).setup().get();
        RecyclerView contacts = chats.findViewById(R.id.rv_contact);
        await(() -> contacts.getAdapter() != null);
        assertEquals(1, contacts.getAdapter().getItemCount());
        laidOut(contacts).getChildAt(0).performClick();
        Intent open = shadowOf(chats).getNextStartedActivity();
        assertEquals("m-77", open.getStringExtra("member_id"));

        VComplaintAdmin admin = Robolectric.buildActivity(VComplaintAdmin.class, open).setup().get();
        await(() -> admin.messages.size() == 1);
        assertEquals("The fan at seat 4 is broken", admin.messages.get(0).getMessage());
        ((EditText) admin.findViewById(R.id.et_message)).setText("We will fix it today");
        admin.findViewById(R.id.iv_send).performClick();
        await(() -> admin.messages.size() == 2 && member.messages.size() == 2);

        RecyclerView thread = laidOut(admin.findViewById(R.id.rec_view));
        assertEquals("We will fix it today", ((TextView) thread.getChildAt(1).findViewById(R.id.tv_chat_message)).getText().toString());
        assertEquals(w.muid, admin.messages.get(1).getSenderId());
    }
}
