/*
 * Lists one chat per member for the selected library, drawn from the Firestore "chat" collection.
 * loadChats fetches every document whose library_id equals the id saved in the "selectedLib"
 * preferences and turns each into a ChatMessage. It sorts them newest first with dateComparator,
 * then keeps the first message seen for each member, which after the sort is that member's latest.
 * The reduced list goes to ChatAdapter2; on success or failure the progress bar is hidden, and a
 * failure also shows a generic error.
 */
package com.fenbevex.golibrary.memcomplaint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.chat.adapter.ChatAdapter2;
import com.fenbevex.golibrary.chat.common.ChatMessage;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MemberChatList extends AppCompatActivity{

    FirebaseFirestore firestore;
    String libraryId;
    List<ChatMessage> messages, uniqueContacts;

    ChatAdapter2 adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    // Sorts newest first
    static final Comparator<ChatMessage> dateComparator = new Comparator<ChatMessage>() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        @Override
        public int compare(ChatMessage contact1, ChatMessage contact2) {
            Date date1 = null, date2 = null;
            try {
                date1 = dateFormat.parse(contact1.getDateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date2 = dateFormat.parse(contact2.getDateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long time1 = date1 == null ? Long.MIN_VALUE : date1.getTime();
            long time2 = date2 == null ? Long.MIN_VALUE : date2.getTime();
            // The arguments are reversed to give descending order: if contact1 is later, time1 is
            // larger, the result is negative, and contact1 comes first.
            return Long.compare(time2, time1);
        }
    };

    @Override
    public void onBackPressed() {
        // Back opens MainActivity through a new Intent instead of the default back behaviour.
        startActivity(new Intent(MemberChatList.this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_member_chat_list);

        firestore = FirebaseFirestore.getInstance();
        String muid = getSharedPreferences("appSession", MODE_PRIVATE).getString("muid", "");
        libraryId = getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId", "");

        // Set title for action bar
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mem_cmplnt));

        recyclerView = findViewById(R.id.rv_contact);
        progressBar = findViewById(R.id.pbar_main);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Needs firestore, libraryId and the recycler's layout manager set up above, since the
        // query callback fills that recycler.
        loadChats();
    }

    private void loadChats() {
        // Both lists are recreated on each call, so a repeated load starts from empty lists.
        messages = new ArrayList<>();
        uniqueContacts = new ArrayList<>();

        firestore.collection("chat")
                .whereEqualTo("library_id", libraryId)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // All six fields must exist on every document; requireNonNull throws
                            // NullPointerException inside the listener when one is missing.
                            for (DocumentSnapshot snapshot : Objects.requireNonNull(task.getResult())) {
                                ChatMessage message = new ChatMessage();
                                message.setMemberAutoId(Objects.requireNonNull(snapshot.get("member_auto_id")).toString());
                                message.setMemberName(Objects.requireNonNull(snapshot.get("member_name")).toString());
                                message.setGender(Objects.requireNonNull(snapshot.get("gender")).toString());
                                message.setDateTime(Objects.requireNonNull(snapshot.get("date_time")).toString());
                                message.setMessage(Objects.requireNonNull(snapshot.get("message")).toString());
                                message.setImage(Objects.requireNonNull(snapshot.get("image")).toString());

                                messages.add(message);
                            }

                            // The sort must come before the de-duplication below, so that the
                            // first message kept for each member is the newest one.
                            Collections.sort(messages, dateComparator);

                            // Keep only the latest message per member
                            for (ChatMessage message1 : messages) {
                                boolean contains = false;
                                for (ChatMessage message2 : uniqueContacts) {
                                    // Each message is checked against every kept one. Example:
                                    // messages from members A, B and A, newest first, keep the
                                    // first A and B and drop the older A.
                                    if (message2.getMemberAutoId().equals(message1.getMemberAutoId()) || message2.equals(message1)) {
                                        contains = true;
                                        break;
                                    }
                                }
                                if (!contains)
                                    uniqueContacts.add(message1);
                            }

                            adapter = new ChatAdapter2(MemberChatList.this, uniqueContacts);
                            recyclerView.setAdapter(adapter);

                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            AddMember.showMessage(MemberChatList.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                        }
                    }
                });
    }
}
