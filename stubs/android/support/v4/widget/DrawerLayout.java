/* Stand-in for the support library's android.support.v4.widget.DrawerLayout: a FrameLayout whose
   drawer (a child with layout_gravity start or left) is GONE while closed and VISIBLE when open. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_SETTLING = 2;
    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /** A drawer starts closed. */
    @Override public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) child.setVisibility(GONE);
    }

    public void openDrawer(View drawer) {
        // Any view given is shown here, while the library throws IllegalArgumentException for a
        // view that is not a sliding drawer.
        if (drawer.getVisibility() == VISIBLE) return;
        // The drawer opens at once, with a single onDrawerSlide at 1 and no onDrawerStateChanged;
        // the library animates and reports slide offsets and state changes as it goes.
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        if (listener != null) {
            listener.onDrawerSlide(drawer, 1f);
            listener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawer(View drawer) {
        if (drawer.getVisibility() == GONE) return;
        drawer.setVisibility(GONE);
        if (listener != null) {
            listener.onDrawerSlide(drawer, 0f);
            listener.onDrawerClosed(drawer);
        }
    }

    /** Whether a drawer on that side (start/left is the only side) is open. */
    public boolean isDrawerOpen(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT) return false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && child.getVisibility() == VISIBLE) return true;
        }
        return false;
    }

    private static boolean isDrawer(View child) {
        // Gravity.START shares the low bits of Gravity.LEFT; unspecified (-1) has all of them.
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public abstract static class SimpleDrawerListener implements DrawerListener {
        @Override public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override public void onDrawerOpened(View drawerView) {
        }

        @Override public void onDrawerClosed(View drawerView) {
        }

        @Override public void onDrawerStateChanged(int newState) {
        }
    }
}
