/* Stand-in for the support library's android.support.v4.app.Fragment, handing on to the
   platform's android.app.Fragment; its getActivity() gives the platform's Activity, so a caller
   that needs the FragmentActivity casts to it. */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    /** Adds the entries of extras to the arguments, keeping the keys already there. */
    public void m(Bundle extras) {
        if (extras == null) return;
        Bundle args = getArguments();
        if (args == null) {
            setArguments(new Bundle(extras));
        } else {
            Bundle merged = new Bundle(extras);
            merged.putAll(args);
            args.putAll(merged);
        }
    }
}
