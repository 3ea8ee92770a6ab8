package com.fenbevex.golibrary.helper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Runs one fingerprint authentication and reports its outcome as text to the screen that
 * started it: "success", or a message starting "Fingerprint Authentication error" (the sensor
 * gave up, e.g. too many attempts), "Fingerprint Authentication failed" or
 * "Fingerprint Authentication help". The context, caller name and mode are not needed for that.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface Callback {
        void onAuthStatus(String status);
    }

    public interface AuthListener {
        void onAuthResult(String msg);
    }

    private Callback callback;
    private AuthListener authListener;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context, String from, Callback callback, int mode) {
        this.callback = callback;
    }

    public FingerprintHandler(Context context, String from, AuthListener authListener, int mode) {
        this.authListener = authListener;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        report("Fingerprint Authentication error\n" + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        report("Fingerprint Authentication help\n" + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        report("Fingerprint Authentication failed.");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        report("success");
    }

    private void report(String status) {
        if (callback != null) {
            callback.onAuthStatus(status);
        }
        if (authListener != null) {
            authListener.onAuthResult(status);
        }
    }
}
