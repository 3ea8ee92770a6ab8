/*
 * Builds a Toast but swaps its default look for a white TextView on a rounded background, filled
 * with the colour that the type code picks; the toast comes back unshown, so the caller must call
 * show().
 */
package com.fenbevex.golibrary.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast coloured by kind: type 0 info (blue), 1 success (green), 2 warning (orange),
 * anything else error (red).
 */
public class StyledToast {
    public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;

    public static Toast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        int color;
        switch (type) {
            case 0:
                color = Color.rgb(33, 150, 243);
                break;
            case 1:
                color = Color.rgb(67, 160, 71);
                break;
            case 2:
                color = Color.rgb(251, 140, 0);
                break;
            default:
                color = Color.rgb(229, 57, 53);
                break;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The corner radius is 24dp turned into pixels: at density 2.0 it is 48 px.
        background.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        // 12dp, cut to whole pixels by the cast; at density 1.5 it gives 18 px top and bottom and
        // 36 px left and right.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        text.setBackground(background);
        // The message is set on this TextView as well, because the custom view takes the place of
        // the toast's own text.
        toast.setView(text);
        return toast;
    }
}
