package com.fenbevex.golibrary.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Per-screen setup, called before setContentView: applies the theme picked in MainActivity's
 * theme dialog (prefs "selectedLib", key "sTheme": "0" default, "1" black, "2" red, "3" green).
 * Type "tool" is for screens that set their own Toolbar (no action bar); any other type keeps
 * the action bar. The style is named base + "_" + sTheme (e.g. AppTheme_2); without one, the
 * base style (AppTheme or AppThemeMaterialComponentsNoAB) is used.
 */
public class ActivityHelper {

    public static void setup(Activity activity, String type) {
        String theme = activity.getSharedPreferences("selectedLib", Context.MODE_PRIVATE).getString("sTheme", "0");
        String base = "tool".equals(type) ? "AppThemeMaterialComponentsNoAB" : "AppTheme";
        int style = activity.getResources().getIdentifier(base + "_" + theme, "style", activity.getPackageName());
        if (style == 0) {
            style = activity.getResources().getIdentifier(base, "style", activity.getPackageName());
        }
        activity.setTheme(style);
    }
}
