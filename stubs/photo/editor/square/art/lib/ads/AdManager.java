/* Stand-in for the ad network's manager (photo.editor.square.art.lib.ads.AdManager): no ads are
   loaded or shown. */
package photo.editor.square.art.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

public class AdManager {

    public void loadBanner(Activity activity, LinearLayout container, int type, String adId) {
    }

    public void loadInterstitial(Context context, String adId) {
    }

    /** No interstitial is shown, so the callback, when there is one, hears at once that it finished. */
    public void showInterstitial(Activity activity, InterstitialCallback callback) {
        if (callback != null) callback.onFinished();
    }

    public void destroy() {
    }

    public void resume() {
    }

    public void pause() {
    }
}
