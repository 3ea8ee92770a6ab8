package com.fenbevex.golibrary.complaint.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a complaint about the app from the library owner or staff (add_complaint.php).
 */
public class MComplain extends AppCompatActivity {
    EditText subjectField, complaintField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mcomplain);
        setTitle(R.string.main_submit_complaint);
        subjectField = findViewById(R.id.et_subject);
        complaintField = findViewById(R.id.et_complaint);
        Button submit = findViewById(R.id.btn_submit_complaint);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = subjectField.getText().toString().trim();
                String complaint = complaintField.getText().toString().trim();
                if (subject.isEmpty() || complaint.isEmpty()) {
                    Toast.makeText(MComplain.this, "Please enter subject and complaint", Toast.LENGTH_SHORT).show();
                } else {
                    submitComplaint(subject, complaint);
                }
            }
        });
    }

    private void submitComplaint(final String subject, final String complaint) {
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        final String muid = session.getString("muid", "");
        final String libraryId = getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId", "");
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/add_complaint.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = new JsonResponseParser(response).parse();
                        try {
                            Toast.makeText(MComplain.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (obj.getString("error").equals("false")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MComplain.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MComplain.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("muid", muid);
                params.put("library_id", libraryId);
                params.put("subject", subject);
                params.put("complaint", complaint);
                return params;
            }
        };
        ScreenQueue.of(MComplain.this).add(request);
    }
}
