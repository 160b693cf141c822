/* Stand-in for the support library's android.support.v4.content.LocalBroadcastManager, handing on
   to Context.sendBroadcast with the broadcast kept inside the app. */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context.getApplicationContext());
    }

    /** Sends the intent to the app's own receivers. */
    public boolean sendBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // This stub always returns true; the library returns false when no receiver registered
        // with it matches the intent.
        return true;
    }
}
