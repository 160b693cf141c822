package com.bramerel.collage.musically.grid.shapeimage.art;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import insta.photo.editor.R;

/**
 * Starts the pick of an image to cut: asks for the read permission first when it isn't granted
 * (READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE below), then opens an image chooser
 * whose result comes back on the given request code.
 */
public class CutLauncher {

    public static void launch(Activity activity, int requestCode) {
        String permission = readPermission();
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        } else {
            pickImage(activity, requestCode);
        }
    }

    /** Picks the image once the permission asked for by launch is granted. */
    public static void handlePermissionResult(Activity activity, int requestCode, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage(activity, requestCode);
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }
}
