/* Stand-in for the support library's android.support.v4.app.FragmentManager, handing on to the
   platform's android.app.FragmentManager. */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** The fragment added with this tag, or null. */
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    /** Runs the committed transactions now. */
    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
