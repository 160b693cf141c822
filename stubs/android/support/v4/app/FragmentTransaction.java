/* Stand-in for the support library's android.support.v4.app.FragmentTransaction, handing on to
   the platform's android.app.FragmentTransaction (commits run on the next main-looper turn). */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds. */
    public FragmentTransaction a(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Replaces. */
    public FragmentTransaction b(int containerId, Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    /** Removes. */
    public FragmentTransaction b(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Hides. */
    public FragmentTransaction a(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** Commits. */
    public int a() {
        return transaction.commit();
    }

    /** Commits, allowing state loss. */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
