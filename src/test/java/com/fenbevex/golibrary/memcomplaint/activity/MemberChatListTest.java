/*
 * Tests complaint chat between a member (VComplainMember) and staff (VComplaintAdmin, opened from
 * MemberChatList). A message from one side arrives in the other side's messages list while both
 * screens are open. memberChat builds the member screen straight from extras, while fromMemDash
 * registers and logs in a member and opens the chat from the dashboard menu. staffChat requires
 * exactly one thread and opens it. The tests check order, sender id, left and right alignment, and
 * that a same-numbered member in another library starts with an empty thread.
 */
package com.fenbevex.golibrary.memcomplaint.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/**
 * H2 with C5: a member writes a complaint (VComplainMember), the staff see it in MemberChatList,
 * open the thread (VComplaintAdmin) and reply; both go through the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberChatListTest {

    /**
     * Measuring and laying out at a tall size creates row views, so getChildAt returns them under
     * Robolectric.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The member's chat room as MemDash opens it, for a member of w's library. */
    static VComplainMember memberChat(MemberWorld w, String memId) {
        // Prefs are shared by the whole app in the test. The staff session, library name and owner
        // name written here stay in place when staffChat later builds the staff screens.
        w.staffSession("paid");
        prefs("selectedLib").edit().putString("libName", "Chat Hall").commit();
        prefs("appSession").edit().putString("name", "Owner").commit();
        Intent memberSide = new Intent().putExtra("mem_id", memId).putExtra("name", "Asha Rao").putExtra("muid", w.muid)
                .putExtra("lib_id", w.libId).putExtra("stlibName", "Chat Hall").putExtra("gender", "female").putExtra("image", "");
        return Robolectric.buildActivity(VComplainMember.class, memberSide).setup().get();
    }

    /**
     * Types the message into the input field, then taps send, the same as a user would.
     */
    static void send(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(message);
        chat.findViewById(R.id.iv_send).performClick();
    }

    /** The staff open the library's only complaint thread from MemberChatList. */
    static VComplaintAdmin staffChat(String memId) {
        MemberChatList chats = Robolectric.buildActivity(MemberChatList.class).setup().get();
        RecyclerView contacts = chats.findViewById(R.id.rv_contact);
        await(() -> contacts.getAdapter() != null);
        // Fails if anything other than exactly one complaint thread exists for the library.
        assertEquals(1, contacts.getAdapter().getItemCount());
        laidOut(contacts).getChildAt(0).performClick();
        Intent open = shadowOf(chats).getNextStartedActivity();
        // The thread opened must be for the same member id the member side used.
        assertEquals(memId, open.getStringExtra("member_id"));
        return Robolectric.buildActivity(VComplaintAdmin.class, open).setup().get();
    }

    @Test
    public void staffSeeTheMembersComplaintAndReply() {
        MemberWorld w = MemberWorld.newLibrary("Chat Hall");
        VComplainMember member = memberChat(w, "m-77");
        // The later check that the list has exactly one message shows that this empty send added
        // nothing.
        member.findViewById(R.id.iv_send).performClick();                      // empty message: refused
        send(member, "The fan at seat 4 is broken");
        await(() -> member.messages.size() == 1);

        VComplaintAdmin admin = staffChat("m-77");
        await(() -> admin.messages.size() == 1);
        assertEquals("The fan at seat 4 is broken", admin.messages.get(0).getMessage());
        send(admin, "We will fix it today");
        // The reply has to reach both lists: the staff list's own copy and the member's open chat.
        await(() -> admin.messages.size() == 2 && member.messages.size() == 2);

        RecyclerView thread = laidOut(admin.findViewById(R.id.rec_view));
        assertEquals("We will fix it today", ((TextView) thread.getChildAt(1).findViewById(R.id.tv_chat_message)).getText().toString());
        // A staff reply carries the library's muid as its sender id.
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
        // Three messages: the member's two, then the staff reply.
        await(() -> member.messages.size() == 3);
        assertEquals("Yes, till 10 pm", member.messages.get(2).getMessage());
    }

    /** The member's chat room opened from MemDash's menu, for a member of w numbered memId. */
    static VComplainMember fromMemDash(MemberWorld w, String memId, String phone) {
        // The phone is used as the username and the password in the login call that follows.
        w.call("add_member", "member_name", "Asha Rao", "cell_phone", phone, "mem_id", memId, "gender", "female",
                "start_date", LocalDate.now().toString(), "expiry_date", LocalDate.now().plusDays(30).toString());
        MemberWorld.memberSession(w.call("member_login", "username", phone, "password", phone));
        MemDash dash = Robolectric.buildActivity(MemDash.class).setup().get();
        shadowOf(dash).clickMenuItem(R.id.menu_mem_log_complaint);
        VComplainMember chat = Robolectric.buildActivity(VComplainMember.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        // The progress bar being hidden marks the end of the chat's initial load.
        await(() -> chat.findViewById(R.id.p_bar_main).getVisibility() == View.GONE);
        return chat;
    }

    static int side(RecyclerView thread, int position) {
        // Masks the row's gravity to its relative horizontal bits, so the result compares directly
        // with Gravity.START or Gravity.END.
        return ((LinearLayout) laidOut(thread).getChildAt(position).findViewById(R.id.ll_chat_row)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    /** Member numbers count per library (and may equal a staff id): the thread is the member's own. */
    @Test
    public void membersWithOneNumberInTwoLibrariesKeepTheirOwnThreadAndSides() {
        MemberWorld north = MemberWorld.newLibrary("North Hall"), south = MemberWorld.newLibrary("South Hall");
        // The member number is set equal to north's muid on purpose, so a member number matches a
        // staff id.
        VComplainMember asha = fromMemDash(north, north.muid, "9833300001");
        send(asha, "The light at seat 2 is off");
        await(() -> asha.messages.size() == 1);

        // The staff session replaces the member's. The thread is looked up by the member's id from
        // memDetails, not by the member number.
        north.staffSession("paid");
        VComplaintAdmin admin = staffChat(MemberWorld.prefs("memDetails").getString("id", ""));
        await(() -> admin.messages.size() == 1);
        send(admin, "Fixed");
        await(() -> admin.messages.size() == 2 && asha.messages.size() == 2);
        // In the staff view the member's message sits at START and the reply at END. The member's
        // view is the mirror image.
        assertEquals(Gravity.START, side(admin.findViewById(R.id.rec_view), 0));
        assertEquals(Gravity.END, side(admin.findViewById(R.id.rec_view), 1));
        assertEquals(Gravity.END, side(asha.findViewById(R.id.rec_view), 0));
        assertEquals(Gravity.START, side(asha.findViewById(R.id.rec_view), 1));

        // Same member number in the south library with another phone: that member's thread starts
        // empty.
        assertEquals(0, fromMemDash(south, north.muid, "9833300002").messages.size());
    }
}
