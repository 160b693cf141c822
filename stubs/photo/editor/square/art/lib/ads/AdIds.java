/* Stand-in for the ad network's unit ids (photo.editor.square.art.lib.ads.AdIds): placeholders. */
package photo.editor.square.art.lib.ads;

import android.content.Context;

public class AdIds {

    public static String getBannerId(Context context) {
        return "banner-placeholder";
    }

    public static String getInterstitialId(Context context) {
        return "interstitial-placeholder";
    }
}
