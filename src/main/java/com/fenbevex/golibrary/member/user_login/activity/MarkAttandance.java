/*
 * Scans a code with the camera and, when its value equals the stored library id, posts an
 * attendance punch for the logged-in member. onCreate reads the member's id, name and library id
 * from the "memDetails" preferences, fixes the date and builds the scanner through setupScanner.
 * The detector callback then calls markAttendance. On success it opens MemAttendenceHistory with
 * the punch time, and each failure ends in showErrorDialog, which closes the screen. The torch
 * uses a separate static legacy Camera, opened lazily by toggleFlash through openCamera and
 * released in onDestroy.
 */
package com.fenbevex.golibrary.member.user_login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttandance extends AppCompatActivity {

    SurfaceView surfaceView;
    TextView barcodeValueView;
    private CameraSource cameraSource;
    ProgressDialog progressDialog;
    /**
     * Set once in onCreate as "yyyy-MM-dd" and sent with every punch, while the time is taken anew
     * on each markAttendance call.
     */
    String currentDate = "";
    /**
     * Static field. openCamera opens it only while it is null, and onDestroy releases it.
     */
    public static Camera camera;
    public static Camera.Parameters cameraParameters;
    /**
     * Tracks what toggleFlash last applied to the camera. It changes only after the camera call
     * succeeds, so it can differ from the icon shown.
     */
    private boolean torchOn = false;
    ImageView flashOnView, flashOffView;

    /**
     * Empty until the first decoded code is handled. Any non-empty value makes every later
     * detection on this screen do nothing.
     */
    String scanResult = "";
    String memberName = "", libraryId = "";
    /**
     * Holds the "id" preference, which is posted to the server as "punchingcode".
     */
    String punchingCode = "";

    private void markAttendance() {
        // The time is formatted once here and captured by both the listener and getParams, so the
        // server and the history screen get the same value, e.g. "14:05:09".
        long times = System.currentTimeMillis();
        String mariTime = new SimpleDateFormat("HH:mm:ss").format(times);
        progressDialog = new ProgressDialog(MarkAttandance.this);
        progressDialog.setTitle(getResources().getString(R.string.mrkng_atdnc));
        progressDialog.show();
        // replaceAll binds to the path literal only, before the concatenation. That literal has no
        // spaces, so the URL is BASE_URL followed by the path as written.
        String url = ApiConstants.BASE_URL + "api_v1/add_attendance.php".replaceAll(" ", "%20");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject json = parser.parse();
                try {
                    // A missing "error" key throws JSONException, which is shown in the error
                    // dialog; OK closes the screen.
                    String errorResult = json.getString("error");
                    if (errorResult.equals("false")) {
                        // The history screen receives the punch time as the "aData" extra and
                        // shows it in its today row. This screen is not finished here and stays on
                        // the back stack.
                        Intent intent = new Intent(getBaseContext(), MemAttendenceHistory.class);
                        intent.putExtra("aData", mariTime);
                        startActivity(intent);
                    } else {
                        String errorMessage = json.getString("error_msg");
                        showErrorDialog(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorDialog(getResources().getString(R.string.smthn_wnt_wrng));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed and the error is shown in the error dialog; OK closes the
                // screen.
                progressDialog.dismiss();
                showErrorDialog(getResources().getString(R.string.smthn_wnt_wrng));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parmas = new HashMap<>();
                parmas.put("punchingcode", punchingCode);
                parmas.put("date", currentDate);
                parmas.put("time", mariTime);
                parmas.put("type", "member");
                parmas.put("library_id", libraryId);

                return parmas;
            }
        };

        // The timeout is 50000 ms (50 s), and retry rethrows the error. A request that times out
        // or fails is therefore not resent and goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                int socketTimeout = 50000;
                return socketTimeout;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(MarkAttandance.this).add(stringRequest);
    }

    private void openCamera(){
        // Opening only while the static is null keeps a single Camera instance across calls.
        // Camera.open throws RuntimeException when the camera cannot be opened, for example when
        // it is in use. That leaves camera null, and toggleFlash checks for it.
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParameters = camera.getParameters();

            } catch (RuntimeException e) {
            }
        }
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void setupScanner() {
        // ALL_FORMATS accepts every barcode type the detector supports, so a matching value is
        // accepted whether it is printed as a QR code or as a linear barcode.
        BarcodeDetector.Builder builder = new BarcodeDetector.Builder(this);
        builder.setBarcodeFormats(Barcode.ALL_FORMATS);
        final Detector<Barcode> detector = builder.build();
        CameraSource.Builder cameraSourceBuilder = new CameraSource.Builder(this, detector);
        // 1920x1080 is only a requested size; CameraSource uses the closest preview size the
        // device supports.
        cameraSourceBuilder.setRequestedPreviewSize(1920, 1080);
        cameraSourceBuilder.setAutoFocusEnabled(true);
        cameraSource = cameraSourceBuilder.build();


        final SurfaceHolder holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // onCreate only requests the permission and does not wait for the answer. If
                    // it is still missing here, it is requested again and the preview starts once
                    // it is granted.
                    if (ContextCompat.checkSelfPermission(MarkAttandance.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(MarkAttandance.this, new String[]{android.Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here frees the camera when the surface goes away, e.g. when the screen
                // is left. surfaceCreated starts it again if the surface comes back.
                cameraSource.stop();

            }
        });

        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Shows a message when the detector releases this processor.
                AddMember.showMessage(MarkAttandance.this, getResources().getString(R.string.qr_code_error), "i");
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                // This runs on the detector's thread. The check and the latch are moved onto the
                // main thread by posting to barcodeValueView, so each read and write of scanResult
                // happens on that one thread, in order.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    barcodeValueView.post(new Runnable() {
                        @Override
                        public void run() {
                            // only the first scanned code is handled
                            if (scanResult.isEmpty()) {
                                String result = barcodes.valueAt(0).displayValue;
                                // A code is accepted only when its display value is exactly the
                                // stored library id.
                                if (result.equals(libraryId)) {
                                    scanResult = "Response";
                                    barcodeValueView.removeCallbacks(this);
                                    // Beeps for 200 ms at volume 30 of the 0 to 100 range on the
                                    // alarm stream. The generator is released after the same 200
                                    // ms through the view's message queue.
                                    final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 30);
                                    toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                                    barcodeValueView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            toneGenerator.release();
                                        }
                                    }, 200);
                                    // Called on the main thread right after the latch is set, so
                                    // this screen posts one punch at most.
                                    markAttendance();
                                } else {
                                    scanResult = "Response";
                                    barcodeValueView.removeCallbacks(this);
                                    // A non-matching code also sets the latch, so the message is
                                    // shown once before the screen closes.
                                    AddMember.showMessage(MarkAttandance.this, getResources().getString(R.string.not_mmbr_of_lib)+"\nPlease contact the gym owner", "e");
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    private void showErrorDialog(final String error){
        // The isFinishing check keeps a dialog off a screen that is already closing.
        if (!isFinishing()) {
            new AlertDialog.Builder(MarkAttandance.this,R.style.MyDialogTheme)
                    .setTitle("Dear, " + memberName)
                    .setMessage(error)
                    .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Opens the camera on first use, so the scanner can open it first. If it could not be opened,
     * this returns without flipping torchOn. The click handlers have already swapped the icons by
     * then.
     */
    public void toggleFlash() {
        openCamera();
        if (torchOn) {
            if ((camera == null) || (cameraParameters == null)) {
                return;
            }
            // Turn Off Flash
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            camera.stopPreview();
            torchOn = false;
        } else {
            // Turn On Flash
            if ((camera == null) || (cameraParameters == null)) {
                return;
            }

            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            torchOn = true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this, "");
        setContentView(R.layout.a_mark_attandance);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.mrk_atdnc));
        // Each value falls back to "" when missing. Only "id", "member_name" and "library_id" are
        // kept in fields.
        SharedPreferences preferences = getSharedPreferences("memDetails", Context.MODE_PRIVATE);
        punchingCode = preferences.getString("id", "");
        preferences.getString("mem_id", "");
        preferences.getString("invoice_no", "");
        preferences.getString("muid", "");
        memberName = preferences.getString("member_name", "");
        libraryId = preferences.getString("library_id", "");
        preferences.getString("lib_name", "");
        // The request is not awaited. Once the permission is granted, the preview is started by
        // onRequestPermissionsResult or by surfaceCreated.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MarkAttandance.this, new String[]{android.Manifest.permission.CAMERA}, 201);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        currentDate = sdf.format(cal.getTime());
        RelativeLayout barcodelayout = (RelativeLayout) findViewById(R.id.rlscanner);
        flashOffView = (ImageView) findViewById(R.id.flash_off);
        flashOnView = (ImageView) findViewById(R.id.flash_on);
        barcodeValueView = (TextView) findViewById(R.id.txtBarcodeValue);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // Reset before the scanner is built, so the first detection on this screen is handled.
        scanResult = "";
        setupScanner();
        // Without a flash both icons are hidden and no click handlers are set, so toggleFlash is
        // never reached from this screen.
        if (!hasFlash()) {
            flashOnView.setVisibility(View.GONE);
            flashOffView.setVisibility(View.GONE);
        } else {
            // Each icon hides itself and shows the other before toggleFlash runs, so the icons
            // swap even when the torch could not be switched.
            flashOnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    flashOnView.setVisibility(View.GONE);
                    flashOffView.setVisibility(View.VISIBLE);
                    toggleFlash();

                }
            });
            flashOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    flashOffView.setVisibility(View.GONE);
                    flashOnView.setVisibility(View.VISIBLE);
                    toggleFlash();

                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 201 is the request code used in both onCreate and surfaceCreated. The preview
        // starts here only if the surface already exists; otherwise surfaceCreated starts it
        // later, when it finds the permission granted.
        if (requestCode == 201 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && surfaceView.getHolder().getSurface().isValid()) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing both statics makes the next openCamera open a fresh Camera instead of reusing a
        // released one.
        if (camera != null) {
            camera.release();
            camera = null;
            cameraParameters = null;
        }
        super.onDestroy();
    }

}
