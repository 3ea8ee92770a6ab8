/*
 * Activity that collects a slider's name, two headings and an optional picture, then posts them as
 * form fields to add_slider.php. A picked picture comes back through onActivityResult, which
 * decodes, previews, recompresses and base64-encodes it into the image field. addSlider then reads
 * the session and the selected library from shared preferences, shows a progress dialog and queues
 * the request. The queue is created on first send and torn down in onDestroy.
 */
package com.fenbevex.golibrary.homeslider.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.member.activity.AddMember;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Adds a slider to the library's dashboard (add_slider.php): name, two headings and an optional
 * picture from the gallery, sent as base64. Back to AManageSlider after success.
 */
public class AAddSlider extends AppCompatActivity {
    /**
     * Request code for the gallery pick; onActivityResult handles only results that carry this
     * code.
     */
    static final int PICK_IMAGE = 41;
    EditText nameInput, headingInput, heading1Input;
    ImageView imageView;
    /**
     * Holds the encoded picture; it stays empty when none is picked and is sent as the image field
     * either way.
     */
    String image = "";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_add_slider);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.add_sldr));
        nameInput = findViewById(R.id.et_sldr_name);
        headingInput = findViewById(R.id.et_sldr_heading);
        heading1Input = findViewById(R.id.et_sldr_heading1);
        imageView = findViewById(R.id.iv_sldr_pick);
        TextView pick = findViewById(R.id.tv_sldr_pick);
        pick.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        Button submit = findViewById(R.id.btn_sldr_submit);
        submit.setOnClickListener(v -> {
            // Only the trimmed name is required; empty headings are sent as empty strings.
            if (nameInput.getText().toString().trim().isEmpty()) {
                AddMember.showMessage(this, getResources().getString(R.string.entr_sldr_name), "e");
            } else {
                addSlider();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content Uri, leaves the previous picture in
        // place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                imageView.setImageBitmap(bitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The picture is re-encoded as JPEG at quality 80 whatever its source format, so
                // the server always receives a JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // Base64.DEFAULT inserts line breaks into the output, and the string goes into the
                // form field as is.
                image = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                AddMember.showMessage(this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }
    }

    private void addSlider() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        final Map<String, String> params = new HashMap<>();
        // The user ids come from the appSession preferences and the library from selectedLib; a
        // missing key is sent as an empty string.
        params.put("muid", session.getString("muid", ""));
        params.put("log_by", session.getString("uid", ""));
        params.put("library_id", getSharedPreferences("selectedLib", MODE_PRIVATE).getString("libId", ""));
        params.put("name", nameInput.getText().toString().trim());
        params.put("heading", headingInput.getText().toString().trim());
        params.put("heading1", heading1Input.getText().toString().trim());
        params.put("image", image);
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/add_slider.php", response -> {
            progressDialog.dismiss();
            JSONObject json = new JsonResponseParser(response).parse();
            try {
                // The server's error flag is compared as the string false. Any other value counts
                // as a failure and its error_msg is shown, and a missing key lands in the
                // JSONException branch.
                if (json.getString("error").equals("false")) {
                    AddMember.showMessage(this, json.getString("msg"), "s");
                    // On success the manage screen opens and this form finishes, so back does not
                    // return to the filled-in form.
                    startActivity(new Intent(this, AManageSlider.class));
                    finish();
                } else {
                    AddMember.showMessage(this, json.getString("error_msg"), "e");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AddMember.showMessage(this, getResources().getString(R.string.smthn_wnt_wrng), "e");
            }
        }, (VolleyError error) -> {
            progressDialog.dismiss();
            AddMember.showMessage(this, getResources().getString(R.string.smthn_wnt_wrng), "e");
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Created lazily with the application context so that the queue does not hold this
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Cancelling every request before stopping means Volley delivers no response to this
            // finished activity; clearing the field lets the null check in addSlider build a new
            // queue.
            requestQueue.cancelAll(req -> true);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
