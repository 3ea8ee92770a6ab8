/*
 * Shows a six-field library form. If the intent carries a LibraryItem under libData, the form is
 * filled from it, its id is kept in editId and the button is relabelled. Submitting checks that
 * name and phone are not blank; saveLibrary then posts the trimmed fields, with the session's muid
 * and uid, to edit_org.php, and editId decides between add and edit. The error field of the JSON
 * reply picks either a success message followed by onBackPressed, or the server's msg.
 * onBackPressed starts ManageLib and finishes this screen, so both back and success end there.
 */
package com.fenbevex.golibrary.library.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.libraries.adapter.LibraryItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a library to the account (edit_org.php type=add), or edits the one passed as "libData"
 * (type=edit with its id). Success and back return to ManageLib.
 */
public class AddLibNew extends AppCompatActivity {

    EditText nameInput, addressInput, cityInput, stateInput, phoneInput, emailInput;
    /**
     * editId stays empty for a new library. Its emptiness alone decides the request type, whether
     * an id parameter is sent and which success message is shown.
     */
    String uid, muid, editId = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_lib_new);

        // uid and muid come from the appSession preferences. If either is missing it becomes an
        // empty string and is still sent, as log_by and muid.
        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = sp.getString("uid", "");
        muid = sp.getString("muid", "");

        nameInput = findViewById(R.id.et_libName);
        addressInput = findViewById(R.id.et_libAddress);
        cityInput = findViewById(R.id.et_libCity);
        stateInput = findViewById(R.id.et_libState);
        phoneInput = findViewById(R.id.et_libPhone);
        emailInput = findViewById(R.id.et_libEmail);
        Button submit = findViewById(R.id.btn_submit);

        // getSerializableExtra returns null when no libData extra was sent, and that null is what
        // marks add mode. An item with an empty id still fills the form but is then saved with
        // type=add.
        LibraryItem library = (LibraryItem) getIntent().getSerializableExtra("libData");
        if (library != null) {
            editId = library.getLibId();
            nameInput.setText(library.getLibName());
            addressInput.setText(library.getAddress());
            cityInput.setText(library.getCity());
            stateInput.setText(library.getState());
            phoneInput.setText(library.getPhone());
            emailInput.setText(library.getEmail());
            submit.setText(getResources().getString(R.string.update));
        }
        // This call needs an action bar to exist by this point.
        getSupportActionBar().setTitle(library != null ? "Edit Library" : "Add Library");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name and phone are required, and they are checked in that order: with both
                // blank, only the name message shows. The other four fields may be sent empty.
                if (nameInput.getText().toString().trim().isEmpty()) {
                    AddMember.showMessage(AddLibNew.this, "Enter library name", "e");
                } else if (phoneInput.getText().toString().trim().isEmpty()) {
                    AddMember.showMessage(AddLibNew.this, "Enter phone number", "e");
                } else {
                    saveLibrary();
                }
            }
        });
    }

    private void saveLibrary() {
        // A new dialog is made for each submit. The success listener and the error listener both
        // dismiss it first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/edit_org.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject object = new JsonResponseParser(response).parse();
                try {
                    // The error field is compared with the text false; org.json's getString also
                    // turns a JSON boolean false into that text. A missing error or msg key throws
                    // JSONException and ends in the generic message.
                    if (object.getString("error").equals("false")) {
                        AddMember.showMessage(AddLibNew.this, editId.isEmpty() ? "Library added" : "Library updated", "s");
                        // Success leaves through onBackPressed, which opens ManageLib and finishes
                        // this screen.
                        onBackPressed();
                    } else {
                        AddMember.showMessage(AddLibNew.this, object.getString("msg"), "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddMember.showMessage(AddLibNew.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddLibNew.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Example: editing a library with id 12 sends type=edit and id=12, while adding
                // sends type=add and no id key at all.
                params.put("type", editId.isEmpty() ? "add" : "edit");
                if (!editId.isEmpty()) {
                    params.put("id", editId);
                }
                params.put("name", nameInput.getText().toString().trim());
                params.put("address", addressInput.getText().toString().trim());
                params.put("city", cityInput.getText().toString().trim());
                params.put("state", stateInput.getText().toString().trim());
                params.put("phone", phoneInput.getText().toString().trim());
                params.put("email", emailInput.getText().toString().trim());
                params.put("muid", muid);
                params.put("log_by", uid);
                return params;
            }
        };
        ScreenQueue.of(AddLibNew.this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply return to the previous screen. It starts ManageLib and finishes
        // this activity.
        startActivity(new Intent(this, com.fenbevex.golibrary.library.activity.ManageLib.class));
        finish();
    }
}
