/*
 * Shows one library member's profile (personal fields, photo, up to three uploaded document
 * images, plans and invoices) and lets the user print or download those documents. Member data
 * comes either from a MemberData extra, which loadMemberData also saves to the "mprofile"
 * preferences, or from those preferences when no extra is given; both paths end in bindProfile.
 * For members with an empty vipFlag, loadPlans fetches plans and its success callback then runs
 * loadInvoices, which keeps the raw rows in invoiceRows for onInvoiceSelected. The print buttons
 * render a document view into a one-page PDF and share it, and the download buttons fetch the
 * server image through ImageDownloadTask. The string fields and progressDialog are shared state
 * across these steps.
 */
package com.fenbevex.golibrary.member.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.CircleImageTransform;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.shared.invoice.InvoiceAdapter;
import com.fenbevex.golibrary.shared.invoice.InvoiceItem;
import com.fenbevex.golibrary.shared.invoicelist.InvoiceListAdapter;
import com.fenbevex.golibrary.lists.member.MemberData;
import com.fenbevex.golibrary.data.plan.PlanAdapter;
import com.fenbevex.golibrary.data.plan.PlanItem;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMemberProfile extends AppCompatActivity implements InvoiceListAdapter.InvoiceSelectListener {

    /**
     * Filled only by bindProfile, so they show layout defaults until one of the two data paths has
     * run.
     */
    TextView memberIdText, nameText, fatherNameText, emergencyNumberText;
    TextView remarkText, addressText, dobText, genderText, homeText, mobileText, emailText, workText, courseText, emergencyNameText, referredByText, anniversaryText, admissionDateText;
    /**
     * Shared between steps: loadPlans creates and shows it, and loadInvoices' callbacks or
     * loadPlans' error handler dismiss it; each print click replaces it with a new, unshown
     * instance that savePdf dismisses.
     */
    ProgressDialog progressDialog;

    HorizontalScrollView docScroll;
    RecyclerView planRecycler, invoiceRecycler;

    TextView notFoundText;
    ImageView starImage;
    LinearLayout vipProfileLayout;

    ImageView printDoc1Button, printDoc2Button, printDoc3Button, downloadDoc1Button, downloadDoc2Button, downloadDoc3Button;
    ImageView doc1View, doc2View, doc3View;
    /**
     * Read from the "appSession" (key "muid") and "selectedLib" (key "libId") preferences and sent
     * with both the plan and invoice requests.
     */
    String memberUid, libraryId;
    LinearLayout billLayout;

    /**
     * Profile fields start as empty strings and are overwritten by loadMemberData or by the
     * preference restore in onCreate.
     */
    String memberId = "";
    String memberNo = "";
    String imagePath = "";
    String name = "";
    String address = "";
    String dob = "";
    String gender = "";
    String homePhone = "";
    String cellPhone = "";
    String email = "";
    String fatherName = "";
    String remark = "";
    String anniversary = "";
    String totalAmount = "";
    String startDate = "";
    String billDate = "";
    String endDate = "";
    String invoiceNo = "";
    String course = "";
    String emergencyName = "";
    String emergencyPhone = "";
    String referredBy = "";
    String company = "";
    String paidAmount = "";
    String dueAmount = "";
    String planId = "";
    /**
     * The value "1" means the matching document was uploaded; bindProfile shows a document slot
     * only for that exact value.
     */
    String doc1Flag = "";
    String doc2Flag = "";
    String doc3Flag = "";


    List<PlanItem> planList;
    List<InvoiceItem> invoiceList;
    /**
     * Raw invoice rows kept so onInvoiceSelected can read fields that InvoiceItem does not hold,
     * such as plan_type, amount and payment_method.
     */
    JSONArray invoiceRows;
    RelativeLayout doc1Layout, doc2Layout, doc3Layout;
    ImageView userImage;
    TextView noDocText;
    MemberData memberData;
    /**
     * Set only from MemberData; any non-empty value shows the star, hides the VIP layout and skips
     * loading plans and invoices.
     */
    String vipFlag = "";
    PlanAdapter planAdapter;
    InvoiceAdapter invoiceAdapter;


    /**
     * Carries the captured document image from a print click into savePdf, which replaces it with
     * a screen-sized copy.
     */
    Bitmap pageBitmap;
    /**
     * Set on each print click; savePdf writes its file into pdfDir.
     */
    private File pdfDir;
    private String pdfPath;



    /**
     * Up navigation closes the screen rather than going to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Views are looked up before either data path runs because bindProfile writes straight into
     * them, and planRecycler must be ready before loadPlans.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(ViewMemberProfile.this, "");

        setContentView(R.layout.a_viewprofile);

        // requireNonNull makes a theme without an action bar fail here with a NullPointerException
        // instead of later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sessionPerm = getSharedPreferences("appSession", MODE_PRIVATE);
        sessionPerm.getString("uid", "");
        // Only muid is kept from the session preferences; it goes into every request's params.
        memberUid = sessionPerm.getString("muid", "");
        sessionPerm.getString("permission", "");

        SharedPreferences selectedLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = selectedLib.getString("libId", "");

        notFoundText = findViewById(R.id.tv_notfound);
        notFoundText.setVisibility(View.GONE);

        billLayout = findViewById(R.id.llbill);
        billLayout.setVisibility(View.GONE);

        memberIdText = findViewById(R.id.tv_mid);
        nameText = findViewById(R.id.tw_uName);
        fatherNameText = findViewById(R.id.tw_ufname);
        remarkText = findViewById(R.id.tw_remark);
        admissionDateText = findViewById(R.id.tw_uAdmissionDate);
        addressText = findViewById(R.id.tw_uAddress);
        dobText = findViewById(R.id.tw_uDOB);
        emailText = findViewById(R.id.tw_uEmail);
        mobileText = findViewById(R.id.tw_uMobile);
        homeText = findViewById(R.id.tw_uHome);
        genderText = findViewById(R.id.tw_uGender);
        workText = findViewById(R.id.tw_uPlace_of_Work);
        courseText = findViewById(R.id.tw_uCourse);
        anniversaryText = findViewById(R.id.tw_uAnniversary);
        emergencyNameText = findViewById(R.id.tw_uEmergencyName);
        emergencyNumberText = findViewById(R.id.tw_uEmergency_Number);
        referredByText = findViewById(R.id.tw_uReferred_by);

        userImage = findViewById(R.id.userimg);
        noDocText = findViewById(R.id.tv_nodoc);
        docScroll = findViewById(R.id.horizontalScroll);
        printDoc1Button = findViewById(R.id.iv_printdoc1);
        printDoc2Button = findViewById(R.id.iv_printdoc2);
        printDoc3Button = findViewById(R.id.iv_printdoc3);
        doc1View = findViewById(R.id.iv_doc1);
        doc2View = findViewById(R.id.iv_doc2);
        doc3View = findViewById(R.id.iv_doc3);
        downloadDoc1Button = findViewById(R.id.iv_download_doc_one);
        downloadDoc2Button = findViewById(R.id.iv_download_doc_two);
        downloadDoc3Button = findViewById(R.id.iv_download_doc_three);
        doc1Layout = findViewById(R.id.rl1);
        doc2Layout = findViewById(R.id.rl2);
        doc3Layout = findViewById(R.id.rl3);

        // All document slots start hidden; bindProfile reveals each one whose flag is "1" and
        // picks between the scroll row and the no-document text.
        noDocText.setVisibility(View.GONE);
        docScroll.setVisibility(View.GONE);
        doc1Layout.setVisibility(View.GONE);
        doc2Layout.setVisibility(View.GONE);
        doc3Layout.setVisibility(View.GONE);

        starImage = findViewById(R.id.iv_star);
        starImage.setVisibility(View.GONE);

        vipProfileLayout = findViewById(R.id.ll_vipProfile);

        invoiceRecycler = findViewById(R.id.rv_invoice);
        invoiceRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager invoiceLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        invoiceRecycler.setLayoutManager(invoiceLayoutManager);

        // A serialized MemberData extra takes priority; without it the screen rebuilds the last
        // profile saved by loadMemberData.
        if (getIntent().getSerializableExtra("memberDataProfile") != null) {

            memberData = (MemberData) getIntent().getSerializableExtra("memberDataProfile");
            if (memberData != null) {
                loadMemberData();
            }

        } else {
            // No member passed in: restore the last viewed profile
            SharedPreferences sharedPreferences = getSharedPreferences("mprofile", MODE_PRIVATE);
            memberId = sharedPreferences.getString("mp_id", "");
            memberNo = sharedPreferences.getString("mp_memid", "");
            imagePath = sharedPreferences.getString("mp_image", "");
            name = sharedPreferences.getString("mp_name", "");
            address = sharedPreferences.getString("mp_address", "");
            dob = sharedPreferences.getString("mp_dob", "");
            gender = sharedPreferences.getString("mp_gender", "");
            homePhone = sharedPreferences.getString("mp_homephone", "");
            cellPhone = sharedPreferences.getString("mp_cellphone", "");
            email = sharedPreferences.getString("mp_email", "");
            fatherName = sharedPreferences.getString("mp_fname", "");
            remark = sharedPreferences.getString("mp_remark", "");
            anniversary = sharedPreferences.getString("mp_marriageAnni", "");
            planId = sharedPreferences.getString("mp_planid", "");
            totalAmount = sharedPreferences.getString("mp_totalAmt", "");
            startDate = sharedPreferences.getString("mp_startdate", "");
            billDate = sharedPreferences.getString("mp_billdate", "");
            endDate = sharedPreferences.getString("mp_enddate", "");
            invoiceNo = sharedPreferences.getString("mp_invno", "");
            course = sharedPreferences.getString("mp_course", "");
            emergencyName = sharedPreferences.getString("mp_emerName", "");
            emergencyPhone = sharedPreferences.getString("mp_emerPhone", "");
            referredBy = sharedPreferences.getString("mp_refferedby", "");
            company = sharedPreferences.getString("mp_company", "");
            paidAmount = sharedPreferences.getString("mp_paidAmt", "");
            dueAmount = sharedPreferences.getString("mp_dueAmt", "");
            doc1Flag = sharedPreferences.getString("mp_doc1", "");
            doc2Flag = sharedPreferences.getString("mp_doc2", "");
            doc3Flag = sharedPreferences.getString("mp_doc3", "");

            // vipFlag is not saved in "mprofile", so on this path it stays "" and plans always
            // load.
            bindProfile();
        }

        planRecycler = findViewById(R.id.rv_myplan);
        planRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager planLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        planRecycler.setLayoutManager(planLayoutManager);
        // Skipping loadPlans for VIP members also skips invoices, because loadInvoices is only
        // called from loadPlans' success callback.
        if (vipFlag.equals("")) {
            loadPlans();
        }

        printDoc1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For name "N" and memberNo "12" this gives <external files
                // dir>/<app_folder>/Member Documents/N(MId-12)/PDF/, one folder per member.
                pdfPath = getExternalFilesDir("") + "/" +
                        getString(R.string.app_folder) + "/Member Documents/"
                        + name + "(MId-" + memberNo + ")/PDF/";
                pdfDir = new File(pdfPath);
                // mkdirs creates the whole folder chain on the first print for this member.
                if (!pdfDir.exists())
                    pdfDir.mkdirs();

                progressDialog = new ProgressDialog(ViewMemberProfile.this);
                progressDialog.setMessage("Generating...");
                // The view is drawn at its current laid-out size; a view that has not been laid
                // out has width or height 0, and Bitmap.createBitmap throws
                // IllegalArgumentException for a zero size.
                pageBitmap = captureView(doc1View, doc1View.getWidth(),
                        doc1View.getHeight());
                // The document number becomes the file name, Doc1.pdf here, so printing the same
                // document again overwrites the earlier file.
                savePdf("1");
            }
        });

        printDoc2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfPath = getExternalFilesDir("") + "/" +
                        getString(R.string.app_folder) + "/Member Documents/"
                        + name + "(MId-" + memberNo + ")/PDF/";
                pdfDir = new File(pdfPath);
                if (!pdfDir.exists())
                    pdfDir.mkdirs();

                progressDialog = new ProgressDialog(ViewMemberProfile.this);
                progressDialog.setMessage("Generating...");
                pageBitmap = captureView(doc2View, doc2View.getWidth(),
                        doc2View.getHeight());
                savePdf("2");
            }
        });

        printDoc3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfPath = getExternalFilesDir("") + "/" +
                        getString(R.string.app_folder) + "/Member Documents/"
                        + name + "(MId-" + memberNo + ")/PDF/";
                pdfDir = new File(pdfPath);
                if (!pdfDir.exists())
                    pdfDir.mkdirs();

                progressDialog = new ProgressDialog(ViewMemberProfile.this);
                progressDialog.setMessage("Generating...");
                pageBitmap = captureView(doc3View, doc3View.getWidth(),
                        doc3View.getHeight());

                savePdf("3");
            }
        });

        // Same URL scheme as bindProfile and showMemberImage: memberId "45" gives BASE_URL +
        // "upload/45-id1.jpg". A new task is built on every click because an AsyncTask instance
        // can run only once.
        downloadDoc1Button.setOnClickListener((v) -> {
            String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id1" + ".jpg";
            new ImageDownloadTask().execute(url);
        });

        downloadDoc2Button.setOnClickListener((v) -> {
            String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id2" + ".jpg";
            new ImageDownloadTask().execute(url);
        });
        downloadDoc3Button.setOnClickListener((v) -> {
            String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id3" + ".jpg";
            new ImageDownloadTask().execute(url);
        });

        // Tapping a thumbnail opens the larger dialog view of that document.
        doc1View.setOnClickListener((v) -> {
            showMemberImage("1");
        });

        doc2View.setOnClickListener((v) -> {
            showMemberImage("2");
        });

        doc3View.setOnClickListener((v) -> {
            showMemberImage("3");
        });

    }

    /**
     * Managed-dialog callback: the first showDialog(DIALOG_DOWNLOAD_PROGRESS) builds the dialog
     * here, and the activity keeps it for later showDialog and dismissDialog calls with the same
     * id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                downloadDialog = new ProgressDialog(this);
                downloadDialog.setMessage(getResources().getString(R.string.dnldng_file));

                downloadDialog.setIndeterminate(false);
                // Max 100 matches the percentage values that ImageDownloadTask publishes.
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(true);
                downloadDialog.show();
                return downloadDialog;
            default:
                return null;
        }
    }

    /**
     * Set only in onCreateDialog and updated from onProgressUpdate, so it exists only after
     * onPreExecute has called showDialog.
     */
    private ProgressDialog downloadDialog;
    private static final int DIALOG_DOWNLOAD_PROGRESS = 0; // id of the download progress dialog

    /**
     * Takes one URL and stores the image under the member's Image folder. The result is a message
     * with the saved path, or the error text after any exception.
     */
    class ImageDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Filled during doInBackground and joined into the success message it returns.
         */
        private String savePath, fileName;

        @Override
        protected String doInBackground(String... url) {
            // Both start as null so the finally block can skip streams that were never opened when
            // an early step throws.
            InputStream in = null;
            OutputStream output = null;
            try {
                URL downloadUrl = new URL(url[0]);
                //open the url connection.
                URLConnection connection = downloadUrl.openConnection();
                //connect it
                connection.connect();
                // this will be useful to display download percentage might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // input stream to read file - with 8k buffer
                in = new BufferedInputStream(downloadUrl.openStream(), 8192);

                // Get the file name of the downloaded file
                fileName = url[0].substring(url[0].lastIndexOf('/') + 1);

                //Get the path for saving the file
                savePath = getExternalFilesDir("") + File.separator + "Reading Room/Member Documents/" + name + "(MId-" + memberNo + ")/Image/";

                // Images go under a fixed "Reading Room" folder name, while savePdf's path uses
                // the app_folder string resource.
                File folder = new File(getExternalFilesDir("") + File.separator + "Reading Room/" +
                        "Member Documents/" + name + "(MId-" + memberNo + ")/Image/");
                //If folder doesn't exist, create it.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                //OutputStream to write file
                output = new FileOutputStream(savePath + fileName);

                // Data is copied in 1024-byte chunks from the 8192-byte buffered stream.
                byte[] data = new byte[1024];
                long total = 0;

                // total is a long, so total * 100 cannot overflow for large files; for example 512
                // of 2048 bytes gives 25. The percent is sent as a string and parsed back in
                // onProgressUpdate.
                int count;
                //reading data from buffered inputstream
                while ((count = in.read(data)) != -1) {
                    //writing data to file
                    total += count;
                    //publishing the progress....
                    publishProgress("" + (int) (total * 100 / fileLength));
                    Log.d("TAG", "Progress: " + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                //flushing output
                output.flush();

                //closing streams
                output.close();
                // The finally block closes both streams again; a second close on these streams has
                // no effect.
                in.close();

            } catch (Exception e) {
                // Any step can land here, from a malformed URL to a failed write, and the partial
                // file stays where it is.
                Log.e("Error: ", "Download failed", e);
                // The error text reaches onPostExecute, which shows it as the message.
                return "Something wrong: " + e.toString();
            } finally {
                closeQuietly(output);
                closeQuietly(in);
            }

            // Reached only after the copy loop finished without an exception.
            return "Downloaded at: " + savePath + fileName;
        }

        /**
         * Runs on the UI thread with the string published from doInBackground.
         */
        @Override
        protected void onProgressUpdate(String... progress) {

            // Set progress percentage
            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread for both outcomes, and the "s" type is passed for the error text
         * too.
         */
        @Override
        protected void onPostExecute(String message) {
            // Dismiss the progress dialog
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            //Display File path after downloading
            AddMember.showMessage(ViewMemberProfile.this, message, "s");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show progress dialog while downloading
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        /**
         * Swallows the IOException from close so that cleanup in finally cannot replace the
         * message already returned.
         */
        private void closeQuietly(Closeable c) {
            if (c == null)
                return;
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the given size, which takes
     * 4 bytes per pixel (600x400 is 960,000 bytes). It is static and uses no activity state.
     */
    public static Bitmap captureView(View v, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        v.draw(canvas);
        return bmp;
    }

    /**
     * Builds a one-page PDF whose page size in points equals the screen size in pixels, stretches
     * pageBitmap to fill it, writes the file to pdfDir and offers it through a share intent.
     * Requires pdfDir, pageBitmap and progressDialog to be set by a print click first.
     */
    private void savePdf(String doc) {
        DisplayMetrics metrics = new DisplayMetrics();
        // On a 1080x2280 screen the page is 1080x2280 points and the image is scaled to exactly
        // that, whatever its own aspect ratio.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float height = (float) metrics.heightPixels;
        float width = (float) metrics.widthPixels;

        int convertHeight = (int) height, convertWidth = (int) width;
        PdfDocument document = new PdfDocument();
        // Page number 1; the document holds only this page.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHeight, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        // A new Paint is opaque black, so the page is filled black before the full-size bitmap
        // covers it.
        canvas.drawPaint(paint);

        // Filtered scaling; the original capture is replaced and no longer referenced here.
        pageBitmap = Bitmap.createScaledBitmap(pageBitmap, convertWidth, convertHeight, true);

        paint.setColor(Color.WHITE);
        canvas.drawBitmap(pageBitmap, 0, 0, null);
        document.finishPage(page);

        // "1" gives Doc1.pdf; FileOutputStream truncates any existing file of that name.
        String targetPdf = "Doc" + doc + ".pdf";
        File filePath = new File(pdfDir, targetPdf);

        try {
            // try-with-resources closes the stream before the file is shared, so the receiving app
            // gets the complete file.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                document.writeTo(out);
            }
            // Dismisses the dialog built in the print click handler.
            progressDialog.dismiss();
            AddMember.showMessage(this, getResources().getString(R.string.pdf_success), "s");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // allow sharing file:// URIs
                try {
                    // Looks up a hidden StrictMode method by reflection; if it is missing or the
                    // call fails, the exception is only printed and sharing goes on.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty VmPolicy builder sets a policy with no detections, which turns off the
            // process's VM checks from here on.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            try {
                String filename = filePath.getPath();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/pdf");
                // From Android N a content URI from FileProvider is used; getUriForFile throws
                // IllegalArgumentException if this authority is not declared or the file is
                // outside the provider's configured paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(ViewMemberProfile.this,
                                    "com.fenbevex.golibrary.fileProvider", filePath));
                } else {
                    share.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + filename));
                }

                share.putExtra(Intent.EXTRA_SUBJECT, "ReadingRoom");
                // Started without a chooser; when no app can handle application/pdf, the
                // ActivityNotFoundException is caught and nothing is shown.
                startActivity(share);
            } catch (ActivityNotFoundException activityNotFoundException) {

            }
        } catch (IOException e) {
            // Reached when creating or writing the PDF file fails; the error text is shown with
            // type "e".
            e.printStackTrace();
            AddMember.showMessage(this, "Something wrong: " + e.toString(), "e");
        }
        // Runs after both the success path and the IOException path, releasing the document's
        // pages.
        document.close();
    }

    /**
     * Opens a cancelable, title-less dialog showing document 1, 2 or 3 at full width, fetched from
     * the same URL the thumbnail uses.
     */
    private void showMemberImage(String doc) {
        View view = View.inflate(ViewMemberProfile.this, R.layout.dialog_memimage, null);
        Dialog dialog = new Dialog(ViewMemberProfile.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        TextView docNo = dialog.findViewById(R.id.mName);
        // Title is the dcmnt string plus the number, for example "<dcmnt> 2".
        docNo.setText(getResources().getString(R.string.dcmnt) + " " + doc);
        ImageView imageView = dialog.findViewById(R.id.iv_dia_member);
        String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id" + doc + ".jpg";

        RequestCreator link = Picasso.with(ViewMemberProfile.this).load(url);
        // Both caches are skipped so a newly replaced upload shows instead of an older cached
        // copy, as in bindProfile's thumbnails.
        link.memoryPolicy(MemoryPolicy.NO_CACHE);
        link.networkPolicy(NetworkPolicy.NO_CACHE);
        link.placeholder(R.drawable.progress_animation);
        link.into(imageView, new Callback() {
            @Override
            public void onError() {
                // Swaps in the naimage drawable when the server image cannot be loaded.
                Picasso.with(ViewMemberProfile.this).load(R.drawable.naimage).into(imageView);
            }

            @Override
            public void onSuccess() {

            }

        });

        imageView.setOnClickListener((v) -> {

        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first so that only width, height and gravity
        // change; this must follow setContentView, after which getWindow is non-null.
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    /**
     * Copies the fields into the views, loads the round profile photo and the document thumbnails,
     * and switches between the document row and the no-document text.
     */
    private void bindProfile() {
        memberIdText.setText(memberNo);
        nameText.setText(name);
        addressText.setText(address);
        homeText.setText(homePhone);
        mobileText.setText(cellPhone);
        emailText.setText(email);
        fatherNameText.setText(fatherName);
        remarkText.setText(remark);
        referredByText.setText(referredBy);
        workText.setText(company);
        courseText.setText(course);
        emergencyNameText.setText(emergencyName);
        emergencyNumberText.setText(emergencyPhone);

        // Only "male" or "female" in any letter case is translated; any other value leaves the
        // gender view's layout text.
        if (gender.equalsIgnoreCase("male"))
            genderText.setText(getResources().getString(R.string.male));
        else if (gender.equalsIgnoreCase("female"))
            genderText.setText(getResources().getString(R.string.female));

        dobText.setText(dob);
        anniversaryText.setText(anniversary);
        // The admission date view shows billDate.
        admissionDateText.setText(billDate);

        // An empty imagePath loads the naimage drawable directly, still through the circle
        // transform; the photo uses the normal caches, unlike the documents.
        if (!imagePath.equals("")) {
            String url = ApiConstants.BASE_URL + "upload/" + imagePath;
            RequestCreator link1 = Picasso.with(ViewMemberProfile.this).load(url);
            link1.transform(new CircleImageTransform());
            link1.into(userImage, new Callback() {
                @Override
                public void onError() {
                    userImage.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }

            });
        } else {
            RequestCreator link1 = Picasso.with(ViewMemberProfile.this).load(R.drawable.naimage);
            link1.transform(new CircleImageTransform());
            link1.into(userImage);
        }

        // Each flag is checked on its own, so for example doc1 "1", doc2 "0" and doc3 "1" shows
        // slots 1 and 3.
        if (doc1Flag.equals("1")) {
            doc1Layout.setVisibility(View.VISIBLE);
            String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id1.jpg";
            RequestCreator link = Picasso.with(ViewMemberProfile.this).load(url);
            link.memoryPolicy(MemoryPolicy.NO_CACHE);
            link.networkPolicy(NetworkPolicy.NO_CACHE);
            link.into(doc1View, new Callback() {
                @Override
                public void onError() {
                    doc1View.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }

            });
        }
        if (doc2Flag.equals("1")) {
            doc2Layout.setVisibility(View.VISIBLE);
            String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id2.jpg";
            RequestCreator link = Picasso.with(ViewMemberProfile.this).load(url);
            link.memoryPolicy(MemoryPolicy.NO_CACHE);
            link.networkPolicy(NetworkPolicy.NO_CACHE);
            link.into(doc2View, new Callback() {
                @Override
                public void onError() {
                    doc2View.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }

            });
        }
        if (doc3Flag.equals("1")) {
            doc3Layout.setVisibility(View.VISIBLE);
            String url = ApiConstants.BASE_URL + "upload/" + memberId + "-id3.jpg";
            RequestCreator link = Picasso.with(ViewMemberProfile.this).load(url);
            link.memoryPolicy(MemoryPolicy.NO_CACHE);
            link.networkPolicy(NetworkPolicy.NO_CACHE);
            link.into(doc3View, new Callback() {
                @Override
                public void onError() {
                    doc3View.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }

            });
        }
        // The scroll row is shown when at least one flag is exactly "1"; otherwise the no-document
        // text appears.
        if (doc1Flag.equals("1") || doc2Flag.equals("1") || doc3Flag.equals("1")) {
            noDocText.setVisibility(View.GONE);
            docScroll.setVisibility(View.VISIBLE);
        } else {
            noDocText.setVisibility(View.VISIBLE);
            docScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from loadPlans' success callback; it fetches this member's invoices and fills
     * invoiceRecycler, keeping the raw rows for onInvoiceSelected.
     */
    private void loadInvoices() {
        invoiceRecycler.setVisibility(View.VISIBLE);
        billLayout.setVisibility(View.GONE);
        invoiceList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);
        // Sent as "id" here, while loadPlans sends the same memberId as "member_id".
        params.put("id", memberId);

        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_mem_invs.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {

                invoiceRows = result;
                // Dismisses the dialog that loadPlans showed and left open for this request.
                progressDialog.dismiss();
                // An empty array leaves billLayout hidden and installs an empty adapter.
                for (int i = 0; i < result.length(); i++) {
                    // Shown inside the loop, so billLayout only appears when at least one
                    // invoice arrives.
                    billLayout.setVisibility(View.VISIBLE);
                    InvoiceItem invoiceItem = new InvoiceItem();
                    JSONObject json;
                    // If any key is missing, getString throws before the setters run, so that row
                    // is still added as an InvoiceItem with no fields set.
                    try {

                        json = result.getJSONObject(i);
                        String id = json.getString("id");
                        String bill_date = json.getString("bill_date");
                        String invoice_no = json.getString("invoice_no");
                        String paid_amount = json.getString("paid_amount");
                        invoiceItem.setId(id);
                        invoiceItem.setBillDate(bill_date);
                        invoiceItem.setInvoiceNo(invoice_no);
                        invoiceItem.setPaidAmount(paid_amount);
                        invoiceItem.setAction("Print");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    invoiceList.add(invoiceItem);

                }

                // Passing this activity as the listener routes row taps to onInvoiceSelected.
                invoiceAdapter = new InvoiceAdapter(getBaseContext(), invoiceList, memberId, memberNo, name, "", ViewMemberProfile.this, "");
                invoiceRecycler.setAdapter(invoiceAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure both the bill header and the invoice list are hidden.
                progressDialog.dismiss();
                billLayout.setVisibility(View.GONE);
                invoiceRecycler.setVisibility(View.GONE);
            }
        }, params);

        // Each attempt may wait 500,000 ms (500 s), and retry rethrows the error, so Volley gives
        // up after the first failure or timeout without a second attempt.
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

        ScreenQueue.of(ViewMemberProfile.this).add(request);
    }

    /**
     * A tapped invoice row that is a bill (no plan type: Locker, Food, Notes...) opens in
     * AddNewBill's edit mode with the bill's stored fields; plan invoice rows open nothing.
     */
    @Override
    public void onInvoiceSelected(String id, String invoiceNo, String name) {
        // invoiceRows is set in the same callback that installs the adapter, so it is filled by
        // the time a row can be tapped.
        for (int i = 0; i < invoiceRows.length(); i++) {
            JSONObject bill = invoiceRows.optJSONObject(i);
            // optString returns "" for a missing key, so a row without plan_type counts as a bill;
            // if two rows share an id, one edit screen is started for each.
            if (bill.optString("id").equals(id) && bill.optString("plan_type").isEmpty()) {
                startActivity(new Intent(this, AddNewBill.class)
                        .putExtra("action", "edit")
                        .putExtra("payname", name)
                        .putExtra("payid", memberId)
                        .putExtra("paymemid", memberNo)
                        .putExtra("payDate", bill.optString("bill_date"))
                        .putExtra("payInvID", id)
                        .putExtra("paybilltype", bill.optString("plan_name"))
                        .putExtra("paybillamt", bill.optString("amount"))
                        .putExtra("paymethod", bill.optString("payment_method"))
                        .putExtra("paypaid", bill.optString("paid_amount"))
                        .putExtra("paydisctype", bill.optString("discount_type"))
                        .putExtra("paydisc", bill.optString("discount"))
                        .putExtra("paytaxid", bill.optString("tax_id")));
            }
        }
    }

    /**
     * Copies every MemberData value into the fields, shows the VIP star when flagged, saves the
     * profile to "mprofile" for later restore, then binds the views.
     */
    private void loadMemberData() {

        memberId = memberData.getId();
        memberNo = memberData.getMemberNo();
        imagePath = memberData.getImage();
        name = memberData.getName();
        address = memberData.getAddress();
        dob = memberData.getDob();
        gender = memberData.getGender();
        homePhone = memberData.getHomePhone();
        cellPhone = memberData.getCellPhone();
        email = memberData.getEmail();
        fatherName = memberData.getFatherName();
        remark = memberData.getRemark();
        anniversary = memberData.getAnniversary();
        planId = memberData.getPlanId();
        totalAmount = memberData.getTotalAmount();
        startDate = memberData.getStartDate();
        billDate = memberData.getBillDate();
        endDate = memberData.getEndDate();
        invoiceNo = memberData.getInvoiceNo();
        course = memberData.getCourse();
        emergencyName = memberData.getEmergencyName();
        emergencyPhone = memberData.getEmergencyPhone();
        referredBy = memberData.getReferredBy();
        company = memberData.getCompany();
        paidAmount = memberData.getPaidAmount();
        dueAmount = memberData.getDueAmount();
        vipFlag = memberData.getVipFlag();
        doc1Flag = memberData.getDoc1Flag();
        doc2Flag = memberData.getDoc2Flag();
        doc3Flag = memberData.getDoc3Flag();

        // Any non-empty vipFlag counts as VIP; the flag's value is not checked further.
        if (!vipFlag.equals("")) {
            starImage.setVisibility(View.VISIBLE);
            vipProfileLayout.setVisibility(View.GONE);
        }

        // These keys must match the ones read back in onCreate; vipFlag is not among them.
        SharedPreferences sharedpreferences = getSharedPreferences("mprofile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("mp_id", memberId);
        editor.putString("mp_memid", memberNo);
        editor.putString("mp_image", imagePath);
        editor.putString("mp_name", name);
        editor.putString("mp_address", address);
        editor.putString("mp_dob", dob);
        editor.putString("mp_gender", gender);
        editor.putString("mp_homephone", homePhone);
        editor.putString("mp_cellphone", cellPhone);
        editor.putString("mp_email", email);
        editor.putString("mp_fname", fatherName);
        editor.putString("mp_remark", remark);
        editor.putString("mp_marriageAnni", anniversary);
        editor.putString("mp_planid", planId);
        editor.putString("mp_totalAmt", totalAmount);
        editor.putString("mp_billdate", billDate);
        editor.putString("mp_startdate", startDate);
        editor.putString("mp_enddate", endDate);
        editor.putString("mp_invno", invoiceNo);
        editor.putString("mp_course", course);
        editor.putString("mp_emerName", emergencyName);
        editor.putString("mp_emerPhone", emergencyPhone);
        editor.putString("mp_refferedby", referredBy);
        editor.putString("mp_company", company);
        editor.putString("mp_paidAmt", paidAmount);
        editor.putString("mp_dueAmt", dueAmount);
        editor.putString("mp_doc1", doc1Flag);
        editor.putString("mp_doc2", doc2Flag);
        editor.putString("mp_doc3", doc3Flag);
        editor.apply();
        editor.commit();

        // Runs after the fields are set, since bindProfile reads only the fields.
        bindProfile();
    }

    /**
     * Shows the shared progress dialog, fetches the member's plans into planRecycler, computes
     * each plan's total, and on success goes on to loadInvoices, which dismisses the dialog.
     */
    private void loadPlans() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The list and the not-found text stay hidden until the request answers.
        planRecycler.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);
        planList = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("library_id", libraryId);
        params.put("member_id", memberId);

        Request<JSONArray> request = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/my_plan.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {

                planRecycler.setVisibility(View.VISIBLE);

                // Each array element becomes one PlanItem; a JSONException leaves that item with
                // only the setters that ran before it.
                for (int i = 0; i < result.length(); i++) {

                    PlanItem planItem = new PlanItem();
                    JSONObject json;
                    try {
                        json = result.getJSONObject(i);

                        String plan_Name = json.getString("plan_name");
                        String startDate = json.getString("start_date");
                        String endDate = json.getString("end_date");
                        String invoiceNumber = json.getString("invoice_no");
                        String planAmount = json.getString("plan_amount");
                        String discountAmount = json.getString("discount_amount");
                        String taxAmount = json.getString("tax_amount");
                        String paidAmount = json.getString("paid_amount");
                        String dueAmount = json.getString("due_amount");

                        planItem.setPlanName(plan_Name);
                        planItem.setStartDate(startDate);
                        planItem.setEndDate(endDate);
                        planItem.setInvoiceNo(invoiceNumber);
                        planItem.setPlanAmount(planAmount);
                        planItem.setDiscountAmount(discountAmount);
                        planItem.setTaxAmount(taxAmount);
                        planItem.setPaidAmount(paidAmount);
                        planItem.setDueAmount(dueAmount);

                        // Amounts that are "" or "null" become "0", and all others are truncated
                        // to whole numbers: "1500.75" becomes "1500".
                        String plan_amount = json.getString("amount");
                        String afterPlanAmount;
                        if (plan_amount.equals("") || plan_amount.equals("null"))
                            afterPlanAmount = "0";
                        else
                            afterPlanAmount = String.valueOf((int) Double.parseDouble(plan_amount));

                        String tax_amount = json.getString("tax_amount");
                        String afterTaxAmount;
                        if (tax_amount.equals("") || tax_amount.equals("null"))
                            afterTaxAmount = "0";
                        else
                            afterTaxAmount = String.valueOf((int) Double.parseDouble(tax_amount));

                        String enrollment_fee = json.getString("enrollment_fee");
                        String afterEnrollmentAmount;
                        if (enrollment_fee.equals("") || enrollment_fee.equals("null"))
                            afterEnrollmentAmount = "0";
                        else
                            afterEnrollmentAmount = String.valueOf((int) Double.parseDouble(enrollment_fee));

                        String discount_amount = json.getString("discount_amount");
                        String afterDiscountAmount;
                        if (discount_amount.equals("") || discount_amount.equals("null"))
                            afterDiscountAmount = "0";
                        else
                            afterDiscountAmount = String.valueOf((int) Double.parseDouble(discount_amount));

                        // total = plan - discount + enrollment + tax on the truncated values; for
                        // example plan "1500.75", discount "100", enrollment "200" and tax "90.5"
                        // give 1500 - 100 + 200 + 90 = 1690.
                        String total_amount = String.valueOf((int) (Double.parseDouble(afterPlanAmount) - Double.parseDouble(afterDiscountAmount)
                                + Double.parseDouble(afterEnrollmentAmount) + Double.parseDouble(afterTaxAmount)));
                        planItem.setTotal(total_amount);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    planList.add(planItem);

                }

                planAdapter = new PlanAdapter(planList);
                planRecycler.setAdapter(planAdapter);

                // Invoices are requested only after plans load, and the progress dialog stays up
                // until the invoice request answers.
                loadInvoices();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the not-found text shows, the dialog closes and invoices are never
                // requested.
                notFoundText.setVisibility(View.VISIBLE);
                billLayout.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }, params);

        // Same policy as the invoice request: one attempt of up to 500 s with no retry.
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

        ScreenQueue.of(ViewMemberProfile.this).add(request);
    }

}
