package com.fenbevex.golibrary.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Lets the user pick an image from the gallery: pickImage starts the picker, and the host
 * activity hands its onActivityResult on to handleResult, which puts the picked image into the
 * target view (as a BitmapDrawable) and shows the delete icon.
 */
public class ImagePicker {
    public static final int PICK_IMAGE = 7001;
    private final Activity activity;
    private ImageView deleteIcon;
    private ImageView target;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void pickImage(ImageView deleteIcon, ImageView target) {
        this.deleteIcon = deleteIcon;
        this.target = target;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || target == null) {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return;
            }
            target.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            if (deleteIcon != null) {
                deleteIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }
}
