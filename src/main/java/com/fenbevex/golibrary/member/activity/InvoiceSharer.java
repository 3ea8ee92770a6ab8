package com.fenbevex.golibrary.member.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares through WhatsApp. "help" and "helppswrd" open a chat with the given number with a
 * ready help text (general help, or a forgotten security PIN). Any other type ("invoice") sends
 * the given PDF to the member's number, with a line naming the member and the id.
 */
public class InvoiceSharer {
    private final Activity activity;

    public InvoiceSharer(Activity activity) {
        this.activity = activity;
    }

    public void share(String type, File file, String phone, String name, String id, String message) {
        String number = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (number.length() == 10) {
            number = "91" + number;
        }
        Intent intent;
        if (type.equalsIgnoreCase("help") || type.equalsIgnoreCase("helppswrd")) {
            String text = message != null ? message : type.equalsIgnoreCase("helppswrd")
                    ? "Hello, I forgot my security PIN. Please help me." : "Hello, I need help with the app.";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + Uri.encode(text)));
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.setPackage("com.whatsapp");
            intent.putExtra("jid", number + "@s.whatsapp.net");
            intent.putExtra(Intent.EXTRA_TEXT, message != null ? message : "Dear " + name + ", please find your " + type + " (" + id + ") attached.");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.fenbevex.golibrary.fileProvider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
