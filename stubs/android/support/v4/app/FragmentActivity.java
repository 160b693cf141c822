/* Stand-in for the support library's android.support.v4.app.FragmentActivity: a platform
   Activity whose getSupportFragmentManager() gives its platform fragment manager. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Each call wraps the manager in a new object, while the library gives the same
        // FragmentManager every time.
        return new FragmentManager(getFragmentManager());
    }
}
