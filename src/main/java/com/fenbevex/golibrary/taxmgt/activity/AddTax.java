/*
 * Opens in add mode, or in edit mode when a TaxItem arrives as "taxData"; that fills the two
 * inputs, sets editId and relabels the button. Submit checks that both trimmed inputs are
 * non-empty. saveTax then posts the name, percentage, the session's uid and muid and the selected
 * library id to add_tax.php. When editId is set it posts to update_tax.php instead, with an extra
 * "edit" id. A success reply shows a message and leaves through onBackPressed, which opens
 * TaxManagment and finishes this screen.
 */
package com.fenbevex.golibrary.taxmgt.activity;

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
import com.fenbevex.golibrary.tax.adapter.TaxItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a tax (name and percentage) to the selected library, or edits the one passed as
 * "taxData" (update_tax.php with edit=id). Back and success return to TaxManagment.
 */
public class AddTax extends AppCompatActivity {

    EditText nameInput, percentageInput;
    /**
     * An empty editId means add mode. It alone picks the URL, the "edit" parameter and the success
     * message.
     */
    String uid, muid, libraryId, editId = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_tax);

        SharedPreferences sp = getSharedPreferences("appSession", MODE_PRIVATE);
        // Missing session or library values become empty strings and are sent as such.
        uid = sp.getString("uid", "");
        muid = sp.getString("muid", "");
        libraryId = getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId", "");

        nameInput = findViewById(R.id.et_taxName);
        percentageInput = findViewById(R.id.et_taxPercentage);
        Button submit = findViewById(R.id.btn_submit);

        // Null when started without "taxData", which keeps add mode.
        TaxItem tax = (TaxItem) getIntent().getSerializableExtra("taxData");
        if (tax != null) {
            editId = tax.getId();
            nameInput.setText(tax.getTax());
            percentageInput.setText(tax.getPercentage());
            submit.setText(getResources().getString(R.string.update));
        }
        // The action bar title follows the same add or edit choice.
        getSupportActionBar().setTitle(tax != null ? "Edit Tax" : "Add Tax");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String percentage = percentageInput.getText().toString().trim();
                // Only emptiness is checked; the percentage is sent as typed, without parsing.
                if (name.isEmpty()) {
                    AddMember.showMessage(AddTax.this, "Enter tax name", "e");
                } else if (percentage.isEmpty()) {
                    AddMember.showMessage(AddTax.this, "Enter tax percentage", "e");
                } else {
                    saveTax(name, percentage);
                }
            }
        });
    }

    private void saveTax(final String name, final String percentage) {
        // A new dialog is made for each save, and it is dismissed on both the response and the
        // error path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        String url = ApiConstants.BASE_URL + (editId.isEmpty() ? "api_v1/add_tax.php" : "api_v1/update_tax.php");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject object = new JsonResponseParser(response).parse();
                try {
                    // The server marks success with the string "false" in "error"; any other value
                    // shows its "msg".
                    if (object.getString("error").equals("false")) {
                        AddMember.showMessage(AddTax.this, editId.isEmpty() ? "Tax added" : "Tax updated", "s");
                        // onBackPressed is reused as the exit, so success also goes to
                        // TaxManagment.
                        onBackPressed();
                    } else {
                        AddMember.showMessage(AddTax.this, object.getString("msg"), "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without the expected keys is shown like a network failure.
                    AddMember.showMessage(AddTax.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddTax.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley asks for the body, using the name and percentage captured at
                // submit time.
                Map<String, String> params = new HashMap<>();
                if (!editId.isEmpty()) {
                    params.put("edit", editId);
                }
                params.put("tax", name);
                params.put("percentage", percentage);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("library_id", libraryId);
                return params;
            }
        };
        ScreenQueue.of(AddTax.this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Back opens TaxManagment and then closes this screen, whichever screen started it.
        startActivity(new Intent(this, com.fenbevex.golibrary.taxmgt.activity.TaxManagment.class));
        finish();
    }
}
