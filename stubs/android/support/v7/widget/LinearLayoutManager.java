/* Stand-in for the support library's android.support.v7.widget.LinearLayoutManager: it only
   carries the orientation (and order) in which RecyclerView lays out its items. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    int orientation;
    final boolean reverse;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverse) {
        this.orientation = orientation;
        this.reverse = reverse;
    }

    /** Sets the orientation; takes effect when the RecyclerView next lays out its items. */
    public void setOrientation(int orientation) {
        // Nothing changes on screen until setLayoutManager, setAdapter or notifyDataSetChanged
        // rebuilds the RecyclerView, while the library requests a layout at once.
        this.orientation = orientation;
    }
}
