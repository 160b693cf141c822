/* Stand-in for the support library's android.support.v4.app.FragmentManager, handing on to the
   platform's android.app.FragmentManager. */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    /** Runs the committed transactions now. */
    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
