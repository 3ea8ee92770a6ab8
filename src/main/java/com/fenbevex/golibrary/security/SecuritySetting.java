/*
 * Provides the security settings screen, where the user turns a 5-digit PIN and fingerprint unlock
 * on or off. The switch states are stored as "yes"/"no" strings in the "fingerprint" preferences
 * file under the keys "pincode", "pincodepass" and "fingerprint". Setting a PIN takes two passes
 * through one dialog, and the first entry is held in the separate "tempPass" file until it is
 * confirmed. Fingerprint can only be enabled after a PIN exists. Enabling it runs createKey, then
 * initCipher, then FingerprintHandler.startAuth, and the outcome comes back through onAuthResult.
 * Each switch click is reverted at once, and the switch is only flipped again by a success path.
 */
package com.fenbevex.golibrary.security;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.FingerprintHandler;
import com.fenbevex.golibrary.member.activity.AddMember;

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

public class SecuritySetting extends AppCompatActivity implements FingerprintHandler.AuthListener {
    Switch fingerprintSwitch;
    Switch pinSwitch;
    LinearLayout fingerprintLayout;
    View divider;
    BottomSheetDialog fingerprintSheet;
    /**
     * 1 while a fingerprint enrolment sheet is in progress and 0 otherwise. It is passed to
     * FingerprintHandler and reset to 0 by cancel, success and error.
     */
    int authMode = 0;
    /**
     * Assigned in createKey and read in initCipher, so createKey must run first.
     */
    private KeyStore keyStore;
    /**
     * Set by initCipher in ENCRYPT_MODE and wrapped in the CryptoObject that authentication is
     * started with.
     */
    private Cipher cipher;

    /**
     * The sheet is built and shown in every branch. Authentication starts only when the permission
     * is granted, fingerprints are enrolled, the keyguard is secure and the cipher initialises;
     * otherwise a message is shown alongside the sheet.
     */
    private void showFingerprintSheet() {
        View view = getLayoutInflater().inflate(R.layout.btm_fingerprint, null);
        ((Button) view.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintSheet.dismiss();
                // Clears the enrolment marker so a later attempt starts from the idle state.
                authMode = 0;
            }
        });
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager)getSystemService(FINGERPRINT_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            AddMember.showMessage(this,"Fingerprint authentication permission not enabled","i");
        }
        else{
            if(!fingerprintManager.hasEnrolledFingerprints()){
                AddMember.showMessage(this,getResources().getString(R.string.rgstr_fngr),"i");
            }
            else{
                if(!keyguardManager.isKeyguardSecure()){
                    AddMember.showMessage(this,"Lock screen security not enabled in Settings","i");
                }
                else{
                    // A fresh "goLibrary" key is generated before every attempt, and initCipher
                    // then loads it by that same alias.
                    createKey();
                    // A false result means the key was permanently invalidated, so no
                    // authentication is started.
                    if (initCipher()){
                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        // Passing this activity as the listener routes the result to onAuthResult.
                        FingerprintHandler fingerprintHelper = new FingerprintHandler(this,"security",this,authMode);
                        fingerprintHelper.startAuth(fingerprintManager,cryptoObject);
                    }
                }

            }
        }
        // Stored in the field so that the Cancel button, onAuthResult and the error dialog dismiss
        // this same instance.
        fingerprintSheet = new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
        fingerprintSheet.setContentView(view);
        // Not cancelable, so only the Cancel button or an authentication result closes it.
        fingerprintSheet.setCancelable(false);
        fingerprintSheet.show();
    }

    /**
     * A from value of "set" runs the create-and-confirm flow; any other value runs the removal
     * flow, which checks the entered PIN against the stored one.
     */
    private void showPinDialog(String from) {
        View view = View.inflate(this, R.layout.btm_pin_layout, null);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);


        Button cancel = dialog.findViewById(R.id.button_cancel);
        Button ok = dialog.findViewById(R.id.button_ok);
        TextView tv_header = dialog.findViewById(R.id.tv_header);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        EditText et_pincode = dialog.findViewById(R.id.et_pincode);
        ImageView showImg = dialog.findViewById(R.id.showimg);
        ImageView hideImg = dialog.findViewById(R.id.hideimg);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the pending first entry means an abandoned setup leaves no unconfirmed
                // PIN behind for the next attempt.
                SharedPreferences pref = getSharedPreferences("tempPass", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.clear();
                    editor.apply();
                dialog.dismiss();
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from.equals("set")) {

                    // The phase is read from the OK button's label. While the label matches
                    // R.string.contingue (ignoring case), the first entry is being taken;
                    // relabelling it to R.string.ok below moves the dialog to confirmation.
                    if(ok.getText().toString().equalsIgnoreCase(getResources().getString(R.string.contingue))){
                    // Only exactly five characters are accepted here, for example "1234" is
                    // rejected and "12345" is kept.
                    if (et_pincode.getText().toString().length() != 5) {
                        AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.entr_5_dgt_pn),"e");
                    } else {
                        tv_header.setText(getResources().getString(R.string.cnfrm_pn));
                        ok.setText(getResources().getString(R.string.ok));
                        // The first entry is parked in "tempPass" and the field is cleared, so the
                        // same box can take the confirmation.
                        SharedPreferences pref = getSharedPreferences("tempPass", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("temppass", et_pincode.getText().toString());
                        editor.apply();
                        et_pincode.setText("");
                    }}
                    else{
                        // The confirmation phase only rejects an empty field. A wrong length still
                        // fails, because it cannot equal the stored five-character entry.
                        if(et_pincode.getText().toString().length()==0)
                            AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.entr_pn),"e");
                        else{
                            SharedPreferences templPin = getSharedPreferences("tempPass", MODE_PRIVATE);
                            // Example: first entry "12345" and confirmation "12345" save the PIN.
                            // A confirmation of "12344" shows the mismatch message, clears the
                            // field and stays in the confirmation phase.
                            if(et_pincode.getText().toString().equals(templPin.getString("temppass", ""))){
                                AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.pn_st_dn),"s");
                                SharedPreferences fingerprintPrefs = getSharedPreferences("fingerprint", MODE_PRIVATE);
                                SharedPreferences.Editor editor = fingerprintPrefs.edit();
                                // The "yes" flag drives the PIN switch in onCreate and gates
                                // fingerprint enabling, while "pincodepass" holds the PIN that
                                // removal compares against.
                                editor.putString("pincode", "yes");
                                editor.putString("pincodepass",et_pincode.getText().toString());
                                editor.apply();

                                    // The temporary entry is discarded once it has been copied
                                    // into the permanent preferences.
                                    SharedPreferences tempPrefs = getSharedPreferences("tempPass", MODE_PRIVATE);
                                    SharedPreferences.Editor tempEditor = tempPrefs.edit();
                                    tempEditor.clear();
                                    tempEditor.apply();

                                dialog.dismiss();
                                // This is the only place the PIN switch is turned on, after the
                                // click listener reverted the user's toggle.
                                pinSwitch.setChecked(true);
                            }
                            else {
                                AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.pswrd_nt_mtch),"e");
                                et_pincode.setText("");
                            }
                                }
                    }

                } else {
                    SharedPreferences fingerprintPref = getSharedPreferences("fingerprint", MODE_PRIVATE);
                    if (et_pincode.getText().toString().length() == 0) {
                        AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.enter_password), "e");
                    } else {
                        // Compared against the saved "pincodepass"; a missing value reads as an
                        // empty string, which the empty-field check above already excludes.
                        if (et_pincode.getText().toString().equals(fingerprintPref.getString("pincodepass", ""))) {
                            AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.pn_rmvd_done),"s");
                            pinSwitch.setChecked(false);
                            // Fingerprint is switched off too, because clearing the whole file
                            // below also removes the "fingerprint" flag.
                            fingerprintSwitch.setChecked(false);
                            dialog.dismiss();
                            SharedPreferences.Editor editorR = fingerprintPref.edit();
                            // clear() drops every key in the "fingerprint" file at once, so PIN
                            // and fingerprint settings all read as off afterwards.
                            editorR.clear();
                            editorR.apply();

                        } else {
                            AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.pswrd_nt_mtch),"e");
                            et_pincode.setText("");

                        }
                    }
                }
            }
        };
        ok.setOnClickListener(listener);

        // In removal mode, the warning is shown only when fingerprint is enabled, since removing
        // the PIN also disables it.
        if (!from.equals("set")) {
            tv_header.setText(getResources().getString(R.string.cnfrm_ur_pswrd));
            SharedPreferences fingerprintPref = getSharedPreferences("fingerprint", MODE_PRIVATE);
            if (Objects.equals(fingerprintPref.getString("fingerprint", ""), "yes")) {
                tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(getResources().getString(R.string.rmv_pin_wrng));
            }
            else
                tv_msg.setVisibility(View.GONE);
        }else{
            tv_msg.setVisibility(View.VISIBLE);
        }
        et_pincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                    // Live hints apply only to the first-entry phase of setup. During confirmation
                    // and removal the header is left as set.
                    if (from.equals("set")) {
                    if(ok.getText().toString().equalsIgnoreCase(getResources().getString(R.string.contingue))) {
                        // One to four characters show the five-digit hint, exactly five blanks the
                        // header, and zero restores the initial prompt; lengths above five leave
                        // the header unchanged.
                        if (s.length() > 0 && s.length() < 5) {
                            tv_header.setText(getResources().getString(R.string.entr_5_dgt));
                        }
                        else if (s.length() == 5) {
                            tv_header.setText("");
                        }
                        else if (s.length() == 0) {
                            tv_header.setText(getResources().getString(R.string.enter_5_digit_pin));
                        }

                    }
                    }
            }
        });

        showImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain number input reveals the digits. The cursor is moved back to the end after
                // the input type change so typing continues at the tail.
                et_pincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                showImg.setVisibility(View.GONE);
                hideImg.setVisibility(View.VISIBLE);
                et_pincode.setSelection(et_pincode.getText().length());
            }
        });
        hideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password variation masks the digits again.
                et_pincode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                hideImg.setVisibility(View.GONE);
                showImg.setVisibility(View.VISIBLE);
                et_pincode.setSelection(et_pincode.getText().length());

            }
        });


        // The window is full width with wrapping height and anchored to the bottom edge.
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_2);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();
        // Back and outside touches do not dismiss the dialog, so leaving it goes through Cancel,
        // which clears "tempPass", or through a success path.
        dialog.setCancelable(false);
    }

    public boolean initCipher() {
        try {
            // The transformation must match the key's CBC block mode and PKCS7 padding from
            // createKey, or init fails.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // The AndroidKeyStore must be loaded before getKey can look up the "goLibrary" alias.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("goLibrary", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // The keystore has invalidated the key. The caller treats false as "do not start
            // authentication" instead of crashing.
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            // Any other keystore or init failure is rethrown unchecked and ends the activity with
            // an exception.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyGenerator keyGenerator;
        try {
            // The generator is bound to the AndroidKeyStore provider, so the key lives in the
            // system keystore and not in app memory.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            keyStore.load(null);


            // The key can encrypt and decrypt with CBC and PKCS7. It requires user authentication,
            // so the cipher can only be used after the fingerprint check passes through the
            // CryptoObject.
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
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    @Override
    public void onAuthResult(String msg) {
        if (msg.equals("success")) {
            fingerprintSheet.dismiss();
            authMode = 0;
            // This is the only place the fingerprint switch is turned on, and the persisted "yes"
            // keeps it on across restarts.
            fingerprintSwitch.setChecked(true);
            AddMember.showMessage(this,getResources().getString(R.string.fngr_added),"s");
            SharedPreferences fingerprintPrefs = getSharedPreferences("fingerprint", MODE_PRIVATE);
            SharedPreferences.Editor editor = fingerprintPrefs.edit();
            editor.putString("fingerprint", "yes");
            editor.apply();
        }
        if (msg.contains("Fingerprint Authentication error")) {
            // The dialog is not cancelable, so its OK button is the only way out, and it tears
            // down the enrolment sheet and leaves the switch off.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.to_mny_atmpts))
                    .setMessage(getResources().getString(R.string.chng_stng))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fingerprintSheet.dismiss();
                            authMode = 0;
                            fingerprintSwitch.setChecked(false);
                        }

                    })
                    .setCancelable(false)
                    .show();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this,"");
        setContentView(R.layout.a_security_setting);

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getResources().getString(R.string.ap_scrty));
        fingerprintSwitch = findViewById(R.id.switch_fingerprint);
        pinSwitch = findViewById(R.id.switch_pin);
        fingerprintLayout = findViewById(R.id.ll_fingerprint);
        divider = findViewById(R.id.view_one);

        // The fingerprint row is visible only on Android M or later with fingerprint hardware
        // detected; otherwise the row and its divider are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                fingerprintLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        } else {
            fingerprintLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        SharedPreferences pref = getSharedPreferences("fingerprint", MODE_PRIVATE);

        // Restores the switches from storage. A missing key or any value other than "yes",
        // including the "no" written on disable, shows the switch as off.
        if (Objects.equals(pref.getString("fingerprint", ""), "yes"))
            fingerprintSwitch.setChecked(true);
        else
            fingerprintSwitch.setChecked(false);

        if (Objects.equals(pref.getString("pincode", ""), "yes"))
            pinSwitch.setChecked(true);
        else
            pinSwitch.setChecked(false);

        pinSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Switch switch_pin = (Switch) v;
                // Undo the automatic toggle; the state only changes once the PIN dialog succeeds
                if (switch_pin.isChecked()) {
                    switch_pin.setChecked(false);
                } else {
                    switch_pin.setChecked(true);
                }
                // After the revert the switch shows the previous state: unchecked means no PIN
                // yet, so the setup flow opens, and checked opens removal.
                if (!switch_pin.isChecked())
                    showPinDialog("set");
                else
                    showPinDialog("remove");


            }
        });



        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Switch switch_fingerprint = (Switch) v;
                // Undo the automatic toggle; the state only changes once authentication succeeds
                if (switch_fingerprint.isChecked()) {
                    switch_fingerprint.setChecked(false);
                } else {
                    switch_fingerprint.setChecked(true);
                }


                SharedPreferences pref = getSharedPreferences("fingerprint", MODE_PRIVATE);
                // Fingerprint can only be changed while a PIN is set; otherwise an info message is
                // shown and the switch stays reverted.
                if (Objects.equals(pref.getString("pincode", ""), "yes")) {
                    // Unchecked after the revert means fingerprint was off and the user is trying
                    // to enable it.
                    if (!switch_fingerprint.isChecked()) {
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                        // These are the same three checks showFingerprintSheet makes, reported
                        // here as dialogs before any sheet is opened.
                        if (ContextCompat.checkSelfPermission(SecuritySetting.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SecuritySetting.this);
                            dialogBuilder.setMessage("Fingerprint authentication permission not enabled");
                            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            dialogBuilder.show();

                        } else {
                            if (!fingerprintManager.hasEnrolledFingerprints()) {

                                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SecuritySetting.this);
                                dialogBuilder.setMessage(getResources().getString(R.string.rgstr_fngr));
                                dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                dialogBuilder.show();


                            } else {
                                if (!keyguardManager.isKeyguardSecure()) {
                                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SecuritySetting.this);
                                    dialogBuilder.setMessage("Lock screen security not enabled in Settings");
                                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    dialogBuilder.show();

                                } else {
                                    // Marks enrolment in progress before the sheet starts
                                    // authentication with this mode.
                                    authMode = 1;
                                    showFingerprintSheet();
                                }
                            }

                        }
                    }else {

                        // Fingerprint was on, so turning it off needs no authentication. Writing
                        // "no" instead of removing the key keeps the PIN entries intact.
                        fingerprintSwitch.setChecked(false);
                        SharedPreferences.Editor editorR = pref.edit();
                        editorR.putString("fingerprint", "no");
                        editorR.apply();
                    }
                }
                else {
                    AddMember.showMessage(SecuritySetting.this,getResources().getString(R.string.set_pin_bfr_fngr),"i");
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. True is returned for every item, so all menu selections
        // count as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
