/*
 * Loads the image from the path extra, shows BlurEraserFragment on it and waits for its callback.
 * onSaved writes the bitmap and finishes with RESULT_OK, while onCancel and the back key finish
 * with RESULT_CANCELED. The bitmap and the callback are set on every onCreate, including after
 * recreation, but the fragment is added only the first time.
 */
package com.bramerel.collage.musically.grid.cut;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import app.blur.BlurEraserFragment;
import insta.photo.editor.R;
import photo.editor.square.art.lib.picker.ImageLoader;

/**
 * Cuts an image out of its background: hosts BlurEraserFragment in "cut" mode on the image at the
 * extra path. Save writes the result as PNG to the app file temp.png and finishes with RESULT_OK;
 * cancel and back finish with RESULT_CANCELED.
 */
public class CutActivity extends FragmentActivity {
    private static final String TAG_CUT = "cut_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        Bitmap bitmap = ImageLoader.loadBitmap(getIntent().getStringExtra("path"), 1024, 0);
        // An image that cannot be loaded ends the activity at once, before any fragment is made.
        if (bitmap == null) {
            Toast.makeText(this, R.string.square_lib_load_error, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A fragment restored after recreation gets its bitmap and callback again.
        BlurEraserFragment fragment = (BlurEraserFragment) getSupportFragmentManager().findFragmentByTag(TAG_CUT);
        boolean isNew = fragment == null;
        if (isNew) {
            fragment = BlurEraserFragment.newInstance("cut");
        }
        fragment.setSourceBitmap(bitmap);
        fragment.setCallback(new BlurEraserFragment.EditorCallback() {
            @Override
            public void onSaved(Bitmap result) {
                saveResult(result);
            }

            @Override
            public void onCancel() {
                cancelCut();
            }
        });
        // A restored fragment is already in the container, so only a new one is added.
        if (isNew) {
            getSupportFragmentManager().beginTransaction().add(R.id.cut_fragment_container, fragment, TAG_CUT).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not go to the fragment; it always cancels the whole cut.
        cancelCut();
    }

    private void saveResult(Bitmap result) {
        // openFileOutput in MODE_PRIVATE replaces any earlier temp.png, and try-with-resources
        // closes the stream on both paths.
        try (OutputStream out = openFileOutput("temp.png", MODE_PRIVATE)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write reports RESULT_CANCELED, and finish runs either way.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void cancelCut() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
