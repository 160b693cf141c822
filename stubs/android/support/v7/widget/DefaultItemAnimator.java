/* Stand-in for the support library's android.support.v7.widget.DefaultItemAnimator (items are not
   animated by the RecyclerView stand-in). */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
