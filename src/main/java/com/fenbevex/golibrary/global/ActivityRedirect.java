package com.fenbevex.golibrary.global;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * Sends Back from the given screen to the screen named by its class name (Subscription names
 * MainActivity this way), finishing the screen.
 */
public class ActivityRedirect {

    public ActivityRedirect(final Activity activity, final String className) {
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback((ComponentActivity) activity,
                    new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            activity.startActivity(new Intent().setClassName(activity, className));
                            activity.finish();
                        }
                    });
        }
    }
}
