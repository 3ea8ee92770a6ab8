/*
 * Locks the app behind a five-digit PIN and, when enabled, a fingerprint, then sends the user to
 * the right start screen. onCreate reads the saved session ids, skips straight to the splash
 * screen when the PIN lock is off, binds the views and attaches a TextWatcher to pinView. Keypad
 * taps go through buttonClickEvent, which appends to pinView; the watcher fills five digit boxes
 * and checks the PIN once five digits are in. The fingerprint path runs initFingerprint, then
 * createSecretKey, initCipher and FingerprintHandler, whose result comes back through
 * onAuthStatus. Both paths end in the same connectivity check and navigateAfterLogin, and share
 * the "fingerprint" preferences file for the flags "fingerprint" and "pincode" and the stored
 * "pincodepass".
 */
package com.fenbevex.golibrary.security;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.helper.FingerprintHandler;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.activity.InvoiceSharer;
import com.fenbevex.golibrary.member.user_login.activity.MemDash;
import com.fenbevex.golibrary.window.AppLogin;
import com.fenbevex.golibrary.window.ExitActivity;
import com.fenbevex.golibrary.window.SplashActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Implements FingerprintHandler.Callback so that the handler started in initFingerprint can report
 * its result to onAuthStatus.
 */
public class SecurityAuthentication extends AppCompatActivity implements FingerprintHandler.Callback {
    /**
     * Set by createSecretKey and read again in initCipher, so createSecretKey has to run first or
     * initCipher has no key store to load.
     */
    private KeyStore keyStore;
    /**
     * Built by initCipher and wrapped in a CryptoObject for the fingerprint sensor.
     */
    private Cipher cipher;
    ImageView mainImage,fingerImage;
    TextView blurText, pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, deleteButton;
    TextView pinView;
    /**
     * Digits typed so far. buttonClickEvent reloads it from pinView and writes it back, and the
     * TextWatcher reads it by index, so its length must match pinView's text whenever the watcher
     * fires.
     */
    String enteredPin = "";
    LinearLayout mainLayout;
    RelativeLayout bottomLayout,decorLayout;
    /**
     * Read in onCreate with "" as the default; navigateAfterLogin uses them to choose the next
     * screen.
     */
    String userId,memberId;

    /**
     * Does nothing below API 23 or unless the "fingerprint" flag is exactly "yes". If the
     * permission is missing, no fingerprint is enrolled or the lock screen is not secure, it
     * stores "no", so later calls skip the feature. When no hardware is detected the flag is left
     * unchanged and the icon stays hidden.
     */
    private void initFingerprint() {
        SharedPreferences sharedPreferences = getSharedPreferences("fingerprint", Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Objects.equals(sharedPreferences.getString("fingerprint", ""), "yes")) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

                    // Storing "no" turns fingerprint unlock off for later launches, which leaves
                    // only the PIN pad.
                    SharedPreferences.Editor editor = getSharedPreferences("fingerprint", Context.MODE_PRIVATE).edit();
                    editor.putString("fingerprint", "no");
                    editor.apply();

                } else {
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        if (keyguardManager.isKeyguardSecure()) {

                            // The icon is shown only after every check above has passed.
                            fingerImage.setVisibility(View.VISIBLE);
                            // The "goLibrary" key is generated on every call, before initCipher
                            // loads it.
                            createSecretKey();
                            // When initCipher returns false, fingerprint authentication is not
                            // started and the PIN pad stays the only way in.
                            if (initCipher()) {
                                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                                // This activity is passed as the callback, so results arrive in
                                // onAuthStatus.
                                FingerprintHandler helper = new FingerprintHandler(this, "splash", this, 5);
                                helper.startAuth(fingerprintManager, cryptoObject);
                            }

                        } else {
                            SharedPreferences.Editor editor = getSharedPreferences("fingerprint", Context.MODE_PRIVATE).edit();
                            editor.putString("fingerprint", "no");
                            editor.apply();
                        }
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("fingerprint", Context.MODE_PRIVATE).edit();
                        editor.putString("fingerprint", "no");
                        editor.apply();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If onCreate sent the user to SplashActivity and finished early, the views were never
        // bound. Returning here keeps hideSystemUi from touching a null decorLayout. On a normal
        // start, onResume runs right after onCreate, so initFingerprint is called from both.
        if (isFinishing()) return;
        hideSystemUi();
        initFingerprint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a_secure_authentication);

        // The "" defaults keep the equals checks in navigateAfterLogin from meeting a null.
        SharedPreferences prferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = prferences.getString("uid", "");

        SharedPreferences memprferences = getSharedPreferences("memDetails", Context.MODE_PRIVATE);
        memberId = memprferences.getString("member", "");

        // Without an enabled pin code, go to the splash screen
        SharedPreferences sharedPreferences = getSharedPreferences("fingerprint", Context.MODE_PRIVATE);
        // The PIN lock counts as on only when "pincode" is exactly "yes". A missing value reads as
        // "" and redirects, and the return skips binding the views.
        if (!Objects.equals(sharedPreferences.getString("pincode", ""), "yes")) {

            Intent i = new Intent(SecurityAuthentication.this, SplashActivity.class);
            startActivity(i);
            finish();
            return;
        }

        deleteButton = (TextView) findViewById(R.id.btndel);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        blurText = (TextView) findViewById(R.id.tv_blurr);
        mainImage = (ImageView) findViewById(R.id.img_main);
        pinDigit1 = findViewById(R.id.tv1);
        pinDigit2 = findViewById(R.id.tv2);
        pinDigit3 = findViewById(R.id.tv3);
        pinDigit4 = findViewById(R.id.tv4);
        pinDigit5 = findViewById(R.id.tv5);
        pinView =  findViewById(R.id.tvPhoneNo);
        decorLayout = findViewById(R.id.mDecorView);

        // Needs decorLayout, which is bound just above.
        hideSystemUi();

        final TextView emergencyContact = (TextView) findViewById(R.id.tv_emergency_contact);
        emergencyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvoiceSharer invoiceSharer = new InvoiceSharer(com.fenbevex.golibrary.security.SecurityAuthentication.this);
                // Passes fixed arguments to InvoiceSharer from the emergency-contact link; the
                // link works even before the PIN is entered.
                invoiceSharer.share("helppswrd", null, "919000000000", "", "", null);
            }
        });
        fingerImage = findViewById(R.id.iv_finger);
        // Hidden until initFingerprint finds usable, enrolled hardware.
        fingerImage.setVisibility(View.GONE);
        fingerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon only shows a hint. The scan itself is driven by the
                // FingerprintHandler started in initFingerprint.
                AddMember.showMessage(SecurityAuthentication.this, getResources().getString(R.string.plc_fngr_at_snsr), "i");
            }
        });

        //Checks for Fingerprint Authentication
        fingerImage.setVisibility(View.GONE);
        initFingerprint();

        // The length of pinView's text decides which boxes are filled. Each setText from
        // buttonClickEvent or from the failure branch redraws all five boxes.
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: tapping 4 then 7 gives length 2, so the boxes show "4", "7", "", "", ""
                // and the delete button is visible.
                if (s.length() == 0) {
                    pinDigit1.setText("");
                    pinDigit2.setText("");
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                    pinDigit5.setText("");
                    deleteButton.setVisibility(View.GONE);
                } else if (s.length() == 1) {
                    // charAt works here because enteredPin always holds at least as many
                    // characters as pinView shows.
                    pinDigit1.setText("" + enteredPin.charAt(0));
                    pinDigit2.setText("");
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                    pinDigit5.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (s.length() == 2) {
                    pinDigit1.setText("" + enteredPin.charAt(0));
                    pinDigit2.setText("" + enteredPin.charAt(1));
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                    pinDigit5.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (s.length() == 3) {
                    pinDigit1.setText("" + enteredPin.charAt(0));
                    pinDigit2.setText("" + enteredPin.charAt(1));
                    pinDigit3.setText("" + enteredPin.charAt(2));
                    pinDigit4.setText("");
                    pinDigit5.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (s.length() == 4) {
                    pinDigit1.setText("" + enteredPin.charAt(0));
                    pinDigit2.setText("" + enteredPin.charAt(1));
                    pinDigit3.setText("" + enteredPin.charAt(2));
                    pinDigit4.setText("" + enteredPin.charAt(3));
                    pinDigit5.setText("");
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (s.length() == 5) {
                    pinDigit1.setText("" + enteredPin.charAt(0));
                    pinDigit2.setText("" + enteredPin.charAt(1));
                    pinDigit3.setText("" + enteredPin.charAt(2));
                    pinDigit4.setText("" + enteredPin.charAt(3));
                    pinDigit5.setText("" + enteredPin.charAt(4));
                    deleteButton.setVisibility(View.VISIBLE);

                    // Compare the full pin with the stored one after a short delay
                    Handler handler = new Handler();
                    // The no-argument Handler posts to the UI thread's looper. The 300 ms delay
                    // lets the fifth digit appear before the screen changes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sharedPreferences = getSharedPreferences("fingerprint", MODE_PRIVATE);
                            // The entered digits are compared as a plain string with the saved
                            // "pincodepass". A missing value reads as "" and never equals five
                            // digits.
                            String existingPin = sharedPreferences.getString("pincodepass", "");
                            if (enteredPin.equals(existingPin)) {

                                // Runs the same success sequence as onAuthStatus: hide the keypad,
                                // show the message, then check the network before navigating.
                                mainImage.setImageResource(R.drawable.sp_back);
                                blurText.setVisibility(View.GONE);
                                mainLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);

                                AddMember.showMessage(SecurityAuthentication.this, getResources().getString(R.string.lgin_success), "s");
                                if (!isNetworkAvailable()) {
                                    showNetworkErrorDialog();
                                } else {
                                    navigateAfterLogin();
                                }

                            } else {
                                // Clearing pinView fires the watcher with length 0, which blanks
                                // all five boxes and hides the delete button.
                                enteredPin = "";
                                pinView.setText("");
                                AddMember.showMessage(SecurityAuthentication.this, getResources().getString(R.string.wrng_pswrd), "e");
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. "Retry" finishes and restarts this
     * activity with the same intent, so the PIN has to be entered again. "Later" only finishes.
     * The isFinishing check avoids building a dialog on a closing activity.
     */
    private void showNetworkErrorDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Network Connection!!!").setMessage(getString(R.string.internet_unavailable)).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            startActivity(getIntent());
                        }
                    }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setCancelable(false).show();
        }
    }

    private void hideSystemUi() {
        // Applied from onCreate and again on every onResume, so the bars are hidden again after
        // the activity comes back to the foreground.
        decorLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Waits 2500 ms on the main looper so the success message can be seen. An admin session
     * (userId) wins over a member session (memberId); with neither, AppLogin opens. Example: both
     * ids set leads to MainActivity with the extra act=sp. Every branch finishes this activity, so
     * Back does not return to the lock screen.
     */
    private void navigateAfterLogin() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!userId.equals("")){

                    Intent intent = new Intent(SecurityAuthentication.this, MainActivity.class);
                    intent.putExtra("act","sp");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }else if (!memberId.equals("")){

                    Intent intent = new Intent(SecurityAuthentication.this, MemDash.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                } else {

                    Intent intent = new Intent(SecurityAuthentication.this, AppLogin.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }
        }, 2500);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try {
            // The AndroidKeyStore must be loaded with a null parameter before getKey can read
            // entries.
            keyStore.load(null);

            SecretKey key = (SecretKey) keyStore.getKey("goLibrary", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException exception) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Gets the AndroidKeyStore and generates an AES key under the alias "goLibrary", which
     * initCipher later reads.
     */
    protected void createSecretKey() {
        KeyGenerator keyGenerator;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            keyStore.load(null);
            // Allowing both encrypt and decrypt means initCipher's ENCRYPT_MODE use is permitted.
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("goLibrary",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onAuthStatus(String status) {
        if (status.contains("Fingerprint Authentication error")) {
            if (!isFinishing()) {
                new AlertDialog.Builder(SecurityAuthentication.this)
                        .setTitle(getResources().getString(R.string.to_mny_atmpts))
                        .setMessage(getResources().getString(R.string.chng_stng))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExitActivity.exitApplication(SecurityAuthentication.this);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }

        if (status.equals("success")) {

            // Mirrors the PIN success branch in the watcher, so a change to one should be made to
            // both.
            mainImage.setImageResource(R.drawable.sp_back);
            blurText.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            AddMember.showMessage(SecurityAuthentication.this, getResources().getString(R.string.lgin_success), "s");
            if (!isNetworkAvailable()) {
                showNetworkErrorDialog();
            } else {
                navigateAfterLogin();
            }
        }
    }

    /**
     * Starts from pinView's current text rather than the field, so enteredPin always matches what
     * is displayed. Each digit appends one character, and setText triggers the watcher.
     */
    public void buttonClickEvent(View v) {
        enteredPin = pinView.getText().toString();
        switch (v.getId()) {
            case R.id.btnOne:
                enteredPin = enteredPin + "1";
                pinView.setText(enteredPin);
                break;
            case R.id.btnTwo:
                enteredPin = enteredPin + "2";
                pinView.setText(enteredPin);
                break;
            case R.id.btnThree:
                enteredPin = enteredPin + "3";
                pinView.setText(enteredPin);
                break;
            case R.id.btnFour:
                enteredPin = enteredPin + "4";
                pinView.setText(enteredPin);
                break;
            case R.id.btnFive:
                enteredPin = enteredPin + "5";
                pinView.setText(enteredPin);
                break;
            case R.id.btnSix:
                enteredPin = enteredPin + "6";
                pinView.setText(enteredPin);
                break;
            case R.id.btnSeven:
                enteredPin = enteredPin + "7";
                pinView.setText(enteredPin);
                break;
            case R.id.btnEight:
                enteredPin = enteredPin + "8";
                pinView.setText(enteredPin);
                break;
            case R.id.btnNine:
                enteredPin = enteredPin + "9";
                pinView.setText(enteredPin);
                break;

            case R.id.btnZero:
                enteredPin = enteredPin + "0";
                pinView.setText(enteredPin);
                break;
            case R.id.btndel:
                // Delete on an empty PIN removes nothing but still calls setText(""), which
                // redraws the empty boxes.
                if (enteredPin != null && enteredPin.length() > 0) {
                    enteredPin = enteredPin.substring(0, (enteredPin.length() - 1));
                }
                pinView.setText(enteredPin);
                break;
        }
    }

}
