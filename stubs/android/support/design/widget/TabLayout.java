/* Stand-in for the support design library's android.support.design.widget.TabLayout: a horizontal
   row of icon tabs (ImageViews); a click selects a tab and tells the listeners. */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    /** Appends the tab; the first tab added is selected without telling the listeners. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected == null) {
            selected = tab;
            tab.view.setSelected(true);
        }
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener added twice is kept twice here and told twice, while the library's TabLayout
        // ignores a listener that is already added.
        listeners.add(listener);
    }

    void select(Tab tab) {
        if (tab == selected) {
            for (OnTabSelectedListener l : listeners) l.onTabReselected(tab);
            return;
        }
        Tab old = selected;
        selected = tab;
        old.view.setSelected(false);
        for (OnTabSelectedListener l : listeners) l.onTabUnselected(old);
        tab.view.setSelected(true);
        for (OnTabSelectedListener l : listeners) l.onTabSelected(tab);
    }

    public final class Tab {
        final ImageView view = new ImageView(getContext());
        int position;

        Tab() {
            view.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    select(Tab.this);
                }
            });
        }

        public Tab setIcon(int iconRes) {
            view.setImageResource(iconRes);
            return this;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabReselected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabSelected(Tab tab);
    }
}
