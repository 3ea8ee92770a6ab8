/*
 * Runs the admin side of the chat with one member, using the same Firestore "chat" collection and
 * document layout as the member screen. onCreate takes the member's id, name, image and gender
 * from the launching intent, reads the admin and library details from the "appSession" and
 * "selectedLib" preferences, and then calls initChat. initChat loads this member's messages, sorts
 * them by time into a ChatAdapter, and registers a collection snapshot listener whose later events
 * call refreshMessages. sendMessage writes a document with the admin as sender, and the listener's
 * reload shows it. The refreshState, previousCount and lastSender fields carry state between these
 * callbacks.
 */
package com.fenbevex.golibrary.memcomplaint.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.chat.common.ChatAdapter;
import com.fenbevex.golibrary.chat.common.ChatMessage;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class VComplaintAdmin extends AppCompatActivity {
    FirebaseFirestore db;
    ImageView sendButton;
    EditText messageInput;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    List<ChatMessage> messages;
    ChatAdapter adapter;
    ProgressBar progressBar;
    String memberAutoId;
    String memberName;
    String memberImage;
    String memberGender;
    String adminAutoId;
    String libraryName;
    String libraryId;
    String adminName;
    /**
     * Starts non-empty so the listener's first event is skipped; that event empties it, and every
     * later event reloads.
     */
    String refreshState = " Not call";
    /**
     * Count from the previous load; compared with currentCount to decide whether to play the
     * incoming sound.
     */
    int previousCount = 0;
    int currentCount = 0;
    /**
     * Holds "mine" between a send and the next reload, and "yours" afterwards.
     */
    String lastSender = "";
    /**
     * Registration of the collection listener; onDestroy removes it and clears the field.
     */
    private ListenerRegistration chatListener;

    @Override
    protected void onDestroy() {
        if (chatListener != null) {
            // Removing the registration stops snapshot events from reaching the destroyed activity
            // and its views.
            chatListener.remove();
            chatListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes this chat and opens the member list explicitly, rather than relying on the back
        // stack.
        startActivity(new Intent(this, MemberChatList.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vcomplaint_admin);

        //for getting id
        memberAutoId = getIntent().getStringExtra("member_id");
        memberName = getIntent().getStringExtra("member_name");
        memberImage = getIntent().getStringExtra("member_image");
        memberGender = getIntent().getStringExtra("member_gender");
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        // Missing preferences fall back to empty strings, which are then written into every
        // message sent.
        adminAutoId = sharedPreferences.getString("muid", "");
        adminName = sharedPreferences.getString("name", "");
        sharedPreferences = getSharedPreferences("selectedLib", Context.MODE_PRIVATE);
        libraryId = sharedPreferences.getString("libId", "");
        libraryName = sharedPreferences.getString("libName", "");
        // Puts the member's name in the title bar; throws if the theme has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(memberName);
        progressBar = findViewById(R.id.p_bar_main);
        db = FirebaseFirestore.getInstance();


        sendButton = findViewById(R.id.iv_send);
        messageInput = findViewById(R.id.et_message);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so blank input shows an error and nothing is sent.
                String messageText = messageInput.getText().toString().trim();

                if (messageText.isEmpty()) {
                    AddMember.showMessage(VComplaintAdmin.this,
                            getResources().getString(R.string.typ_msg), "e");
                } else {
                    // Flags the next reload as caused by this user, so no incoming sound plays for
                    // the admin's own message.
                    lastSender = "mine";
                    // The write finishes in the background; the field is cleared now and refilled
                    // by the failure handler if the write fails.
                    sendMessage(messageText);
                    // Clear the input field
                    messageInput.getText().clear();
                    // Hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        /*recycler view for chat*/
        messages = new ArrayList<>();
        recyclerView = findViewById(R.id.rec_view);
        layoutManager = new LinearLayoutManager(VComplaintAdmin.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboardFor(messageInput);
                // Leaving the event unconsumed lets the EditText handle focus and cursor placement
                // itself.
                return false;
            }
        });
        initChat();
    }

    private void initChat() {
        // A new list for this load; it becomes the adapter's data, and refreshMessages later
        // clears and refills this same field.
        messages = new ArrayList<>();
        db.collection("chat").whereEqualTo("member_auto_id", memberAutoId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // A document that lacks any of the six read fields makes requireNonNull throw
                    // here.
                    for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                        ChatMessage model = new ChatMessage();
                        model.setMemberName(Objects.requireNonNull(document.get("member_name")).toString());
                        model.setLibraryName(Objects.requireNonNull(document.get("library_name")).toString());
                        model.setLibraryId(Objects.requireNonNull(document.get("library_id")).toString());
                        model.setMessage(Objects.requireNonNull(document.get("message")).toString());
                        model.setSenderId(Objects.requireNonNull(document.get("sender_id")).toString());
                        model.setDateTime(Objects.requireNonNull(document.get("date_time")).toString());
                        messages.add(model);

                    }
                    // The query sets no order, so the messages are sorted by their parsed
                    // date_time.
                    Collections.sort(messages, dateComparator);
                    // The shared ChatAdapter gets "admin" here, where the member screen passes
                    // "member".
                    adapter = new ChatAdapter(VComplaintAdmin.this, messages, "admin");
                    recyclerView.setAdapter(adapter);
                    recyclerView.scrollToPosition(messages.size() - 1);
                    progressBar.setVisibility(View.GONE);
                    // Baseline count that the first reload compares against when deciding on the
                    // sound.
                    previousCount = messages.size();
                } else {
                    progressBar.setVisibility(View.GONE);
                    AddMember.showMessage(VComplaintAdmin.this,
                            getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        });
        // the first event only arms the listener; later events reload the messages
        chatListener = db.collection("chat").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                // Errors from the listener are dropped without any message to the user.
                if (e != null) {
                    return;
                }

                if (refreshState.isEmpty()) {
                    refreshMessages();
                }

                refreshState = "";
            }
        });


    }

    private void showKeyboardFor(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            // Posted so the keyboard request runs after the current touch has been handled.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    private void sendMessage(String messageText) {
        // Written in the same pattern dateComparator parses, so the new message sorts by its time.
        String messageDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date());//returns current date and time
        // Create a new message document
        Map<String, Object> _data = new HashMap<>();
        _data.put("member_auto_id", memberAutoId);
        _data.put("admin_auto_id", adminAutoId);
        _data.put("member_name", memberName);
        // Unlike the member screen, the admin name is filled in from the session preferences.
        _data.put("admin_name", adminName);
        _data.put("library_name", libraryName);
        _data.put("library_id", libraryId);
        _data.put("message", messageText);
        // Here the admin is the sender and the member the receiver, the reverse of the member
        // screen.
        _data.put("sender_id", adminAutoId);
        _data.put("receiver_id", memberAutoId);
        _data.put("date_time", messageDate);
        // The gender and image stored are the member's, matching what the member screen stores.
        _data.put("gender", memberGender);
        _data.put("image", memberImage);

        // Success only logs; the new message appears through the snapshot listener's reload.
        db.collection("chat").add(_data).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {

                        Log.e("DataFireStore", "DocumentSnapshot written with ID: " + documentReference.getId());
                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("DataFireStore", "Error adding document", e);
                AddMember.showMessage(VComplaintAdmin.this,
                        getResources().getString(R.string.smthn_wnt_wrng), "e");
                // Refills the field only while it is empty, so text typed after the send is kept.
                if (messageInput.getText().length() == 0) {
                    messageInput.setText(messageText);
                }
            }
        });

    }

    private void refreshMessages() {
        // Re-runs the full per-member query on each event instead of applying the snapshot's
        // document changes.
        db.collection("chat").whereEqualTo("member_auto_id", memberAutoId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Ignores events that arrive before initChat has built the adapter; the
                    // initial load already includes those documents.
                    if (adapter == null) {
                        return;
                    }
                    // Refills, in place, the list the adapter was built with; notifyDataSetChanged
                    // then redraws every row.
                    messages.clear();
                    for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                        ChatMessage model = new ChatMessage();
                        model.setMemberName(Objects.requireNonNull(document.get("member_name")).toString());
                        model.setLibraryName(Objects.requireNonNull(document.get("library_name")).toString());
                        model.setLibraryId(Objects.requireNonNull(document.get("library_id")).toString());
                        model.setMessage(Objects.requireNonNull(document.get("message")).toString());
                        model.setSenderId(Objects.requireNonNull(document.get("sender_id")).toString());
                        model.setDateTime(Objects.requireNonNull(document.get("date_time")).toString());
                        messages.add(model);

                    }
                    Collections.sort(messages, dateComparator);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(messages.size() - 1);
                    currentCount = messages.size();
                    // Example: previousCount 3 and the member sends one, giving 4 with lastSender
                    // "yours", so the sound plays; after the admin's own send, 4 becomes 5 with
                    // lastSender "mine", which stays silent. A deleted document also changes the
                    // count and plays the sound.
                    if (previousCount != currentCount && !lastSender.equals("mine")) {
                        MediaPlayer mp = MediaPlayer.create(VComplaintAdmin.this, R.raw.incomming_mssage);
                        // Each sound gets a new player, released in its completion callback once
                        // playback ends.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                    previousCount = currentCount;
                    // After any successful reload the flag returns to "yours", so only the first
                    // reload after a send is silent.
                    lastSender = "yours";
                } else {
                    AddMember.showMessage(VComplaintAdmin.this,
                            getResources().getString(R.string.smthn_wnt_wrng), "e");
                }

            }
        });
    }

    /**
     * Sorts earliest first by the time parsed from "dd-MM-yyyy HH:mm:ss", which plain string order
     * would not give because the day comes first. An unparseable value logs a stack trace and
     * counts as Long.MIN_VALUE, which places it before every valid message.
     */
    static final Comparator<ChatMessage> dateComparator = new Comparator<ChatMessage>() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        @Override
        public int compare(ChatMessage s1, ChatMessage s2) {

            {
                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = formatter.parse(s1.getDateTime());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    date2 = formatter.parse(s2.getDateTime());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                long time1 = date1 == null ? Long.MIN_VALUE : date1.getTime();
                long time2 = date2 == null ? Long.MIN_VALUE : date2.getTime();
                return Long.compare(time1, time2);
            }
        }
    };
}
