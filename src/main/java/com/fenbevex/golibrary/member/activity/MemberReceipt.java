/*
 * Shows a member's payment receipt, filled with payment details from the launching intent and
 * organization details fetched from the server. When the button is pressed, it turns the on-screen
 * layout into a one-page PDF and offers it to other apps. onCreate binds the views, asks for
 * storage permission, starts the network load and prepares the output folder. The button handler
 * then captures the root layout into receiptBitmap and hands it to generateReceiptPdf, which
 * writes the file and launches a share intent; the permission flag gates that button. Back and up
 * navigation either just finish or return to the member management screen, depending on the finish
 * extra.
 */
package com.fenbevex.golibrary.member.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberReceipt extends AppCompatActivity {

    TextView invoiceNoText, memberNameText, dateText, paymentAmountText, paymentModeText, companyNameText,
            companyGstText, companyAddress1Text, companyAddress2Text, companyAddress3Text, companyEmailText,
            companyPhoneText, companyWebText, thankYouText;
    ImageView userImage;

    LinearLayout rootLayout;
    Button generateButton;

    /**
     * Shared by both permission requests and matched again in onRequestPermissionsResult.
     */
    public static int storagePermissionRequestCode = 1;
    /**
     * Gates the generate button; it becomes true on Android 13 and later, when both permissions
     * are already held, or when any single grant result arrives.
     */
    boolean storagePermissionGranted;

    /**
     * Output folder for receipt PDFs, created in onCreate before any generation can run.
     */
    private File receiptDirectory;

    /**
     * Holds the capture of rootLayout from the click handler until generateReceiptPdf scales it
     * and draws it.
     */
    Bitmap receiptBitmap;
    ProgressDialog progressDialog;
    /**
     * Used both in the receipt text and in the PDF file name.
     */
    String invoiceNumber = "";
    /**
     * The value "true" from the finish extra makes back and up simply finish; memberUid and
     * libraryId come from shared preferences and are sent to the server.
     */
    String finishOnBack = "", memberUid, libraryId;

    /**
     * Builds a PDF whose single page has the display's pixel size, then stretches the captured
     * bitmap to that size, so the page is an image of the screen rather than text. For example, a
     * 1080x1800 layout capture on a 1080x2340 display is scaled vertically to 1080x2340. Requires
     * receiptBitmap, receiptDirectory and progressDialog to be set first, as the click handler in
     * onCreate does.
     */
    private void generateReceiptPdf() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float hight = displaymetrics.heightPixels;
        float width = displaymetrics.widthPixels;
        int convertHighet = (int) hight;
        int convertWidth = (int) width;
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        // A new Paint is opaque black by default, so this fills the page black; only areas the
        // bitmap leaves transparent keep that colour.
        canvas.drawPaint(paint);
        // Replaces the field with the scaled copy, so from here on it holds the page-sized image.
        receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, convertWidth, convertHighet, true);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(receiptBitmap, 0, 0, null);
        document.finishPage(page);
        // write the document content
        File outputFile = new File(receiptDirectory, "GoLib_Receipt_" + invoiceNumber + ".pdf");
        // The file name is built from the invoice number, so generating again for the same invoice
        // overwrites the earlier PDF in the receipt folder.
        try {
            // Try-with-resources closes the stream before the success message, and also when
            // writeTo throws.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                document.writeTo(outputStream);
            }
            progressDialog.dismiss();
            AddMember.showMessage(this, getResources().getString(R.string.pdf_success), "s");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Installs an empty VM policy, replacing the current one with a policy that has no
            // checks or penalties.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // Send intent to other apps
            String toSend = outputFile.getPath();
            Intent intent = null;
            try {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces any existing flags with only the read grant, which lets
                    // the receiving app open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri;
                    uri = FileProvider.getUriForFile(MemberReceipt.this,
                            "com.fenbevex.golibrary.fileProvider", outputFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + toSend));
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "GoLibrary");
                // If no installed app accepts an application/pdf send, the exception below is
                // caught and the method goes on to close the document.
                this.startActivity(intent);

            } catch (ActivityNotFoundException anfe) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the user sees the exception text and the share step is skipped;
            // document.close still runs after either path.
            AddMember.showMessage(this, "Something wrong: " + e.toString(), "e");
        }
        // close the document
        document.close();
    }

    /**
     * The flag is set here on Android 13 or later, where these legacy permissions are not granted
     * and the app-specific directory needs none, or when both read and write are already granted. Otherwise each
     * permission is requested on its own with the same request code, and the result handler then
     * decides the flag.
     */
    private void requestStoragePermissions() {
        // Check if storage permission is already granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
            // Storage permission already granted
            storagePermissionGranted = true;
        } else {
            // Storage permission not granted, request it
            if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // A permission is requested only when no rationale is due, that is on first ask or
                // after the user chose not to be asked again; otherwise nothing is requested and
                // the flag is not set here.
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
            // Both requests share storagePermissionRequestCode, so onRequestPermissionsResult
            // cannot tell which of the two answers it is handling.
            if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
        }
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of the given size at four bytes per pixel, so a
     * 1080x1800 capture takes about 7.8 MB. createBitmap throws if either size is zero or
     * negative, as it is for a view not yet laid out. The view draws at its own current size: a
     * larger bitmap keeps transparent margins and a smaller one crops.
     */
    public static Bitmap captureViewBitmap(View rootView, int width, int height) {
        // Create a bitmap with the given dimensions
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a canvas with the bitmap
        Canvas canvas = new Canvas(bitmap);

        // Draw the view's contents onto the canvas
        rootView.draw(canvas);

        // Return the captured bitmap
        return bitmap;
    }

    /**
     * Shows a progress dialog and sends the member uid and selected library id to the organization
     * endpoint; the response fills the receipt header. Every JSON object in the returned array
     * sets the same views, so with several objects the last one wins. An empty optional field
     * hides its view, and a hidden view stays hidden even if a later object has that field. A
     * missing key makes getString throw, which skips the rest of that object but keeps the fields
     * already set.
     */
    private void loadCompanyDetails() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);

        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_org.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jo = response.getJSONObject(i);
                        companyNameText.setText(jo.getString("name"));
                        // Name and first address line are shown whenever their keys are present;
                        // the fields below are optional.
                        companyAddress1Text.setText(getResources().getString(R.string.adrs_col) + " " + jo.getString("address"));

                        if (!jo.getString("address2").equals("")) {
                            companyAddress2Text.setText(jo.getString("address2"));
                        } else {
                            companyAddress2Text.setVisibility(View.GONE);
                        }

                        if (!jo.getString("city").equals("")) {
                            // City and state share one line separated by a space; the state
                            // appears only when the city is non-empty.
                            companyAddress3Text.setText(jo.getString("city") + " " + jo.getString("state"));
                        } else {
                            companyAddress3Text.setVisibility(View.GONE);
                        }

                        if (!jo.getString("phone").equals("")) {
                            companyPhoneText.setText(getResources().getString(R.string.phn_col) + " " + jo.getString("phone"));
                        } else {
                            companyPhoneText.setVisibility(View.GONE);
                        }

                        if (!jo.getString("gst_no").equals("")) {
                            companyGstText.setText(getResources().getString(R.string.gst_col) + " " + jo.getString("gst_no"));
                        } else {
                            companyGstText.setVisibility(View.GONE);
                        }

                        if (!jo.getString("email").equals("")) {
                            companyEmailText.setText(getResources().getString(R.string.eml_col) + " " + jo.getString("email"));
                            // The thank-you line appends the email directly to the string resource
                            // with no separator, and it is hidden together with the email line.
                            thankYouText.setText(getResources().getString(R.string.thnq_for_business)+jo.getString("email"));
                        } else {
                            companyEmailText.setVisibility(View.GONE);
                            thankYouText.setVisibility(View.GONE);
                        }

                        if (!jo.getString("website").equals("")) {
                            companyWebText.setText(getResources().getString(R.string.web_col) + " " + jo.getString("website"));
                        } else {
                            companyWebText.setVisibility(View.GONE);
                        }

                        String userImg = jo.getString("logo");
                        if (!userImg.equals("")) {
                            // The logo value is a file name relative to the upload folder. On a
                            // load failure a placeholder image replaces it, while an empty name
                            // hides the image view entirely.
                            String imgUrl = ApiConstants.BASE_URL + "upload/logo/" + userImg;
                            Picasso.with(MemberReceipt.this).load(imgUrl).into(userImage, new Callback() {
                                @Override
                                public void onError() {
                                    userImage.setImageResource(R.drawable.naimage);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                        } else {
                            userImage.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse failure closes the dialog and shows a generic error.
                progressDialog.dismiss();
                AddMember.showMessage(MemberReceipt.this, "Something Went Wrong!", "e");
            }
        }, params);

        // Volley reads the timeout in milliseconds, so each attempt may wait up to 500000 ms.
        // retry rethrows the error at once, so a failed attempt is not repeated whatever the retry
        // count reports.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // The response arrives later through the listeners above, after onCreate has already
        // returned.
        ScreenQueue.of(MemberReceipt.this).add(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back. When the finish extra is "true" in any letter case, the activity
        // just finishes through onBackPressed; otherwise the member management screen is started
        // first.
        if (finishOnBack.equalsIgnoreCase("true")) {
            onBackPressed();
        } else {
            startActivity(new Intent(MemberReceipt.this, MemberManagment.class));
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A "true" finish extra returns to whatever screen opened the receipt. Otherwise the
        // member management screen is opened explicitly before this activity finishes.
        if (finishOnBack.equalsIgnoreCase("true")) {
            finish();
        } else {
            startActivity(new Intent(MemberReceipt.this, MemberManagment.class));
            finish();
        }
    }

    /**
     * Setup order matters. The views for the intent extras are found before the extras are
     * applied, and the company views are found before loadCompanyDetails starts the request whose
     * callback writes to them. receiptDirectory is created before any button press can write into
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_member_receipt);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mem_receipt));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences settings = this.getSharedPreferences("appSession",
                Context.MODE_PRIVATE);
        settings.getString("uid", "");
        // Only the member uid is kept from the session; with no saved session it is an empty
        // string, which is sent as is.
        memberUid = settings.getString("muid", "");
        settings.getString("permission", "");

        SharedPreferences settings1 = this.getSharedPreferences("selectedLib",
                Context.MODE_PRIVATE);
        libraryId = settings1.getString("libId", "");

        rootLayout = findViewById(R.id.root);

        invoiceNoText = findViewById(R.id.tv_InvNo);
        memberNameText = findViewById(R.id.tv_mNameId);
        dateText = findViewById(R.id.tv_date);
        paymentAmountText = findViewById(R.id.tv_paymentAmt);
        paymentModeText = findViewById(R.id.tv_payMode);
        thankYouText = findViewById(R.id.tw_companyEmail1);

        // Extras are read only when the intent carries any. Otherwise the text views keep their
        // layout text, invoiceNumber stays empty, and the empty finishOnBack makes back open the
        // member management screen.
        if (getIntent().getExtras() != null) {
            invoiceNumber = getIntent().getStringExtra("rInv");
            String rDate = getIntent().getStringExtra("rDate");
            String rname = getIntent().getStringExtra("rName");
            String rmemId = getIntent().getStringExtra("rmemId");
            String rPayment = getIntent().getStringExtra("rPay");
            String rPayMode = getIntent().getStringExtra("rPayMode");
            finishOnBack = getIntent().getStringExtra("finish");

            invoiceNoText.setText(getResources().getString(R.string.inv_hash)+invoiceNumber);
            memberNameText.setText(getResources().getString(R.string.for_) + " " + rname + " #" + rmemId);
            dateText.setText(getResources().getString(R.string.pd_on)+ " " + rDate);
            paymentAmountText.setText(getResources().getString(R.string.pay_amt_rs)+ " " + rPayment);
            paymentModeText.setText(getResources().getString(R.string.pay_mthd) + " " + rPayMode);
        }

        userImage = findViewById(R.id.logo_img);
        companyNameText = findViewById(R.id.tw_companyName);
        companyGstText = findViewById(R.id.tw_companyGST);
        companyAddress1Text = findViewById(R.id.tw_companyAddress1);
        companyAddress2Text = findViewById(R.id.tw_companyAddress2);
        companyAddress3Text = findViewById(R.id.tw_companyAddress3);

        companyEmailText = findViewById(R.id.tw_companyEmail);
        companyPhoneText = findViewById(R.id.tw_companyPhone);
        companyWebText = findViewById(R.id.tw_companyWeb);

        requestStoragePermissions();
        loadCompanyDetails();

        // The folder sits under the app-specific external files directory, which needs no storage
        // permission on recent versions; mkdirs also creates the app folder level if it is
        // missing.
        String dir = getExternalFilesDir("") + "/" + getString(R.string.app_folder) + "/Receipt/";
        receiptDirectory = new File(dir);

        if (!receiptDirectory.exists())
            receiptDirectory.mkdirs();

        generateButton = findViewById(R.id.btn_generate);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission flag the click does nothing. The root layout is captured
                // at its current on-screen size, so the PDF shows the fetched company details only
                // if they have arrived by then.
                if (storagePermissionGranted) {
                    // A new dialog is created for each generation, and generateReceiptPdf
                    // dismisses it after writing.
                    progressDialog = new ProgressDialog(MemberReceipt .this);
                    progressDialog.setMessage(getResources().getString(R.string.gnrtng));
                    int width = rootLayout.getWidth();
                    int height = rootLayout.getHeight();
                    receiptBitmap = captureViewBitmap(rootLayout, width, height);
                    generateReceiptPdf();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storagePermissionRequestCode) {
            // Only the first result is checked, and a denial never clears the flag. Since each
            // request asks for a single permission, either the read grant or the write grant alone
            // sets it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission granted
                storagePermissionGranted = true;
            }
        }
    }
}
