/*
 * Replaces AssetManager's native listing on API 34 and up so that a folder lists only its direct
 * entries, collapsed from Robolectric's full file paths.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's part: Robolectric lists every file below an asset folder ("a/one.png"), where Android lists the
 * folder's own entries ("a"). This gives the editor Android's answer.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowCutAssets extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // Robolectric's own listing gives every file path below the folder.
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        // A null listing passes through unchanged.
        if (all == null) return null;
        Set<String> entries = new LinkedHashSet<>();
        for (String name : all) {
            int slash = name.indexOf('/');
            // "a/one.png" and "a/two.png" both give "a", and LinkedHashSet keeps it once, in
            // first-seen order.
            entries.add(slash < 0 ? name : name.substring(0, slash));
        }
        return entries.toArray(new String[0]);
    }
}
