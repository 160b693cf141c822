/*
 * Runs an image pick through Android's runtime permission flow: launch asks for the read
 * permission or opens the chooser at once. After it asks, the activity's permission callback must
 * pass its results to handlePermissionResult, which opens the chooser under the same request code.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Starts the pick of an image to cut: asks for the read permission first when it isn't granted
 * (READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE below), then opens an image chooser
 * whose result comes back on the given request code.
 */
public class CutLauncher {

    public static void launch(SquareArtActivity activity, int requestCode) {
        String permission = readPermission();
        // Before API 23 permissions come with the install, so no check runs there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        } else {
            activity.pickImage(requestCode);
        }
    }

    /** Picks the image once the permission asked for by launch is granted. */
    public static void handlePermissionResult(SquareArtActivity activity, int requestCode, int[] grantResults) {
        // Only the first result is read, since one permission is asked; a denial or an empty array
        // opens nothing.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.pickImage(requestCode);
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
