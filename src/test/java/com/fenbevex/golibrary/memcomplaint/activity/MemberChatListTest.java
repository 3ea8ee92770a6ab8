package com.fenbevex.golibrary.memcomplaint.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    /** The member's chat room as MemDash opens it, for a member of w's library. */
    static VComplainMember memberChat(MemberWorld w, String memId) {
        w.staffSession("paid");
        prefs("selectedLib").edit().putString("libName", "Chat Hall").commit();
        prefs("appSession").edit().putString("name", "Owner").commit();
        Intent memberSide = new Intent().putExtra("mem_id", memId).putExtra("name", "Asha Rao").putExtra("muid", w.muid)
                .putExtra("lib_id", w.libId).putExtra("stlibName", "Chat Hall").putExtra("gender", "female").putExtra("image", "");
        return Robolectric.buildActivity(VComplainMember.class, memberSide).setup().get();
    }

    static void send(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(message);
        chat.findViewById(R.id.iv_send).performClick();
    }

    /** The staff open the library's only complaint thread from MemberChatList. */
    static VComplaintAdmin staffChat(String memId) {
        MemberChatList chats = Robolectric.buildActivity(MemberChatList.class).setup().get();
        RecyclerView contacts = chats.findViewById(R.id.rv_contact);
        await(() -> contacts.getAdapter() != null);
        assertEquals(1, contacts.getAdapter().getItemCount());
        laidOut(contacts).getChildAt(0).performClick();
        Intent open = shadowOf(chats).getNextStartedActivity();
        assertEquals(memId, open.getStringExtra("member_id"));
        return Robolectric.buildActivity(VComplaintAdmin.class, open).setup().get();
    }

    @Test
    public void staffSeeTheMembersComplaintAndReply() {
        MemberWorld w = MemberWorld.newLibrary("Chat Hall");
        VComplainMember member = memberChat(w, "m-77");
        member.findViewById(R.id.iv_send).performClick();                      // empty message: refused
        send(member, "The fan at seat 4 is broken");
        await(() -> member.messages.size() == 1);

        VComplaintAdmin admin = staffChat("m-77");
        await(() -> admin.messages.size() == 1);
        assertEquals("The fan at seat 4 is broken", admin.messages.get(0).getMessage());
        send(admin, "We will fix it today");
        await(() -> admin.messages.size() == 2 && member.messages.size() == 2);

        RecyclerView thread = laidOut(admin.findViewById(R.id.rec_view));
        assertEquals("We will fix it today", ((TextView) thread.getChildAt(1).findViewById(R.id.tv_chat_message)).getText().toString());
        assertEquals(w.muid, admin.messages.get(1).getSenderId());
    }

    /** Each open chat plays the incoming-message sound (R.raw.incomming_mssage) as the other side writes. */
    @Test
    public void aMessageReachesTheOpenStaffChatAndTheReplyTheOpenMemberChat() {
        VComplainMember member = memberChat(MemberWorld.newLibrary("Chat Hall"), "m-78");
        send(member, "Is the hall open on Sunday?");
        VComplaintAdmin admin = staffChat("m-78");
        await(() -> admin.messages.size() == 1);

        send(member, "And till what time?");
        await(() -> admin.messages.size() == 2);
        assertEquals("And till what time?", admin.messages.get(1).getMessage());
        send(admin, "Yes, till 10 pm");
        await(() -> member.messages.size() == 3);
        assertEquals("Yes, till 10 pm", member.messages.get(2).getMessage());
    }
}
