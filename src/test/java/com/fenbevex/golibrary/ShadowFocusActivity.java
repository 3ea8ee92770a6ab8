package com.fenbevex.golibrary;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity reports as the current focus only a view a test names with setCurrentFocus;
 * with this shadow it also reports, as a device does, the view that took the focus in its window.
 */
@Implements(Activity.class)
public class ShadowFocusActivity extends ShadowActivity {

    @Implementation
    @Override
    protected View getCurrentFocus() {
        View named = super.getCurrentFocus();
        return named != null ? named : realActivity.getWindow().getCurrentFocus();
    }
}
