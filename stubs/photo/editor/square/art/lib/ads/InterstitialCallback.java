/* Stand-in for the ad network's interstitial callback (photo.editor.square.art.lib.ads). */
package photo.editor.square.art.lib.ads;

public interface InterstitialCallback {
    /** The interstitial is done (or was never shown). */
    void onFinished();
}
