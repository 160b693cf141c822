/* Stand-in for the in-app purchase check (photo.editor.square.art.lib.common.AdFreeChecker): no
   billing here, so the ad-free upgrade is never bought. */
package photo.editor.square.art.lib.common;

import android.content.Context;

public class AdFreeChecker {

    /** Whether the user paid to remove ads: always unpaid. */
    public static boolean isAdFree(Context context) {
        return false;
    }
}
