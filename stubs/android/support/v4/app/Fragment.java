/* Stand-in for the support library's android.support.v4.app.Fragment, handing on to the
   platform's android.app.Fragment; its getActivity() gives the platform's Activity, so a caller
   that needs the FragmentActivity casts to it. */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    /**
     * Adds the entries of extras to the arguments, keeping the keys already there (the editor hands
     * its extras to the blur fragment this way, which keeps the mode set by newInstance). The
     * library's setArguments would replace them, and the library has no member that adds to them.
     */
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
