/*
 * Shows a QR code for the library selected in shared preferences and exports the visible QR layout
 * as a one-page PDF that is handed to a share intent. onCreate reads libId and libName, hides the
 * layout, and starts a background thread that encodes libId with ZXing into a bitmap; the bitmap
 * is posted back to the UI thread, which then reveals the layout. The print menu item works only
 * once storagePermissionGranted is set and the layout has a nonzero size. It snapshots the layout
 * into qrBitmap and then calls exportQrPdf, which writes the file into qrDirectory. onCreate
 * creates qrDirectory, and the permission callbacks update the shared flag.
 */
package com.fenbevex.golibrary.qrCode;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.WriterException;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Objects;

public class QRCodeActivity extends AppCompatActivity {


    /**
     * Stays GONE until the generated bitmap is set, so its width and height stay 0 until then and
     * the print action does nothing.
     */
    RelativeLayout mainLayout;
    /**
     * Holds the layout snapshot taken in onOptionsItemSelected; exportQrPdf replaces it with a
     * copy scaled to the page size.
     */
    Bitmap qrBitmap;
    ImageView qrImageView;
    String libName, libId;
    /**
     * Assigned in the print handler and dismissed by exportQrPdf after a successful write, so it
     * must be set before that call; it is separate from the local dialog in onCreate.
     */
    ProgressDialog progressDialog;
    TextView gymNameText, gymIdText;
    private File qrDirectory;
    boolean storagePermissionGranted;
    /**
     * Used for both storage requests, and onRequestPermissionsResult matches the same value.
     */
    public static int storagePermissionRequestCode = 1;

    /**
     * Encodes content as a QR matrix of the requested 500 by 500 size and turns each module into a
     * Black or White color resource pixel.
     */
    private void generateQrBitmap(String content) throws WriterException {
        com.google.zxing.common.BitMatrix result = null;
        try {
            com.google.zxing.MultiFormatWriter multiFormatWriter = new com.google.zxing.MultiFormatWriter();
            result = multiFormatWriter.encode(content, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
        }
        // Width and height come from the returned matrix, not from the requested size.
        int w = result.getWidth();
        int h = result.getHeight();
        final Bitmap qrImage;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so with w = 500 the module at x = 3, y = 2 lands at
            // index 2 * 500 + 3 = 1003.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.White);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        qrImage = bitmap;
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
        // This runs on the worker thread started in onCreate, and views may only be touched on the
        // UI thread, so the image and visibility changes are posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qrImageView.setImageBitmap(qrImage);
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void exportQrPdf() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // The page is sized in PDF points equal to the display's pixel count, so a 1080 by 2340
        // pixel display gives a 1080 by 2340 point page.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float heightInPt_est = dm.heightPixels;
        float widthInPt_est = dm.widthPixels;
        int heightInPt = (int) heightInPt_est;
        int widthInPt = (int) widthInPt_est;
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(widthInPt, heightInPt, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        // A fresh Paint is opaque black, so this fills the page before the snapshot is drawn over
        // it.
        canvas.drawPaint(paint);
        // Stretches the snapshot to the full page, so the layout's aspect ratio is not kept.
        qrBitmap = Bitmap.createScaledBitmap(qrBitmap, widthInPt, heightInPt, true);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        document.finishPage(page);
        // The name is a fixed prefix, then libName, then ".pdf", so each library gets one file and
        // a later export overwrites it.
        String targetPdf = "GOLIB_QR_" + libName + ".pdf";
        File filePath = new File(qrDirectory, targetPdf);
        try {
            // try-with-resources closes the stream before the dialog is dismissed and the file is
            // shared.
            try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                document.writeTo(outputStream);
            }
            progressDialog.dismiss();
            AddMember.showMessage(QRCodeActivity.this, getResources().getString(R.string.pdf_success), "s");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // Looks up a StrictMode method by name through reflection and calls it
                    // statically; any failure is only printed.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Installs a VmPolicy built with no checks enabled, replacing whatever VM policy was
            // active.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            try {
                String targetPdfPath = filePath.getPath();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                // From N on, a content URI from the FileProvider authority is used, with a read
                // grant for the receiver; older versions get a plain file URI of the path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(QRCodeActivity.this, "com.fenbevex.golibrary.fileProvider", filePath));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + targetPdfPath));
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "GOLIB");
                // If no app can handle the send intent, the exception is caught and the success
                // message shown earlier stands.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            AddMember.showMessage(QRCodeActivity.this, "Something wrong: " + e.toString(), "e");
        }

        // The document is closed on both the success path and the IOException path.
        document.close();
    }

    private void requestStoragePermissions() {
        // From KitKat on, the app-specific folder used for export needs no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            storagePermissionGranted = true;
            return;
        }
        // On older versions the flag is set up front only when both read and write are already granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            storagePermissionGranted = true;
        } else {
            // Each permission is requested on its own, and only while no rationale should be
            // shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(QRCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(QRCodeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            }

            if (!ActivityCompat.shouldShowRequestPermissionRationale(QRCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(QRCodeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);

            }
        }
    }

    /**
     * libId is "" when the preference is missing; the error path then leaves mainLayout GONE,
     * which in turn blocks the print action.
     */
    private void loadQrCode() {
        if (libId.equals("")) {
            AddMember.showMessage(QRCodeActivity.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
        } else {
            try {
                generateQrBitmap(libId);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the view into a new bitmap of the given size; createBitmap rejects a zero size,
     * which is why the caller first checks that the layout has a nonzero size.
     */
    public static Bitmap captureView(View view, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1234 on M and later, canDrawOverlays is called and its result is
        // dropped.
        if (requestCode == 1234 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, with an empty string as its second argument.
        ActivityHelper.setup(QRCodeActivity.this, "");
        setContentView(R.layout.a_qrcode);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.qr_code));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences appSessionPref = getSharedPreferences("appSession", MODE_PRIVATE);
        String uid = appSessionPref.getString("uid", "");
        String muid = appSessionPref.getString("muid", "");
        SharedPreferences selLibPref = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libId = selLibPref.getString("libId", "");
        libName = selLibPref.getString("libName", "");

        mainLayout = (RelativeLayout) findViewById(R.id.mainrl);
        mainLayout.setVisibility(View.GONE);
        gymNameText = (TextView) findViewById(R.id.gym_name);
        gymIdText = (TextView) findViewById(R.id.gym_id);

        gymNameText.setText(libName);
        gymIdText.setText("GOLIB ID: GL-" + libId);
        qrImageView = (ImageView) findViewById(R.id.iv_qr);

        // This local dialog cannot be cancelled and is dismissed by the worker thread once
        // loadQrCode returns; the bitmap may still be waiting on the UI thread at that moment.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getResources().getString(R.string.gnrtng_qr_code), getResources().getString(R.string.pls_wait), false, false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadQrCode();
                progressDialog.dismiss();
            }
        };

        new Thread(runnable).start();

        // The flag is set here, before the folder exists; mkdirs runs only when the folder is
        // missing, and its result is not checked.
        requestStoragePermissions();
        // The export folder sits under the app-specific external files directory, followed by the
        // app_folder string and QRCODE.
        String mFolderName = getExternalFilesDir("") + "/" + this.getString(R.string.app_folder) + "/QRCODE/";
        qrDirectory = new File(mFolderName);
        if (!qrDirectory.exists()) {
            qrDirectory.mkdirs();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_qr, menu);

        MenuItem showdetails = menu.findItem(R.id.menu_showqr);
        MenuItem report = menu.findItem(R.id.menu_printqr);
        MenuItem history = menu.findItem(R.id.menu_ahistory);

        // Of the three items in menu_qr, only the print item is shown.
        showdetails.setVisible(false);
        report.setVisible(true);
        history.setVisible(false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_printqr:

                // A tap does nothing until storage access is flagged and the QR layout has been
                // revealed and laid out; the capture and export then run at once on the UI thread.
                if (storagePermissionGranted && mainLayout.getWidth() > 0 && mainLayout.getHeight() > 0) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getResources().getString(R.string.gnrtng_pdf));

                    qrBitmap = captureView(mainLayout, mainLayout.getWidth(), mainLayout.getHeight());
                    exportQrPdf();
                }

                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, including ones not handled by the switch.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == storagePermissionRequestCode) {
            // Only the first result is checked, and both requests share one code, so granting
            // either permission sets the flag.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            }
        }
    }
}
