/*
 * Reads the path, folder and message extras once in onCreate, shows a preview of the saved image
 * and a line naming the folder, and sets a share button that hands the file and the message to a
 * chooser. The banner container is made visible and filled only when the ads extra is set, and
 * onDestroy releases the ad manager before the activity goes.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import insta.photo.editor.R;
import photo.editor.square.art.lib.ads.AdIds;
import photo.editor.square.art.lib.ads.AdManager;
import photo.editor.square.art.lib.picker.ImageLoader;

/**
 * Shows a saved picture (extra imagePath) and the folder it went to (extra folder), with a share
 * button that sends it with the twitter_message text. The banner shows only when the
 * should_show_ads extra is true.
 */
public class SaveActivity extends Activity {
    private final AdManager adManager = new AdManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Intent intent = getIntent();
        // Declared final so the share listener below can use them; a missing extra gives null.
        final String imagePath = intent.getStringExtra("imagePath");
        final String message = intent.getStringExtra("twitter_message");

        ((ImageView) findViewById(R.id.save_activity_image)).setImageBitmap(ImageLoader.loadBitmap(imagePath, 1024, 0));
        ((TextView) findViewById(R.id.save_activity_folder)).setText(
                getString(R.string.save_activity_folder, intent.getStringExtra("folder")));

        findViewById(R.id.save_activity_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The wildcard type lets the chooser offer apps that take any image format.
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                share.putExtra(Intent.EXTRA_TEXT, message);
                // createChooser shows the list of apps every time, under the title from resources,
                // instead of using a remembered default.
                startActivity(Intent.createChooser(share, getString(R.string.save_activity_share_title)));
            }
        });

        // Defaults to false, so without the extra no banner is shown or loaded.
        if (intent.getBooleanExtra("should_show_ads", false)) {
            LinearLayout banner = (LinearLayout) findViewById(R.id.save_activity_banner);
            banner.setVisibility(View.VISIBLE);
            adManager.loadBanner(this, banner, 1, AdIds.getBannerId(this));
        }
    }

    @Override
    protected void onDestroy() {
        // The ad manager is released before super.onDestroy, while the activity is still whole.
        adManager.destroy();
        super.onDestroy();
    }
}
