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

    /** The tab at index. */
    public Tab b(int index) {
        return tabs.get(index);
    }

    /** Adds a listener. */
    public void a(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    void select(Tab tab) {
        if (tab == selected) {
            for (OnTabSelectedListener l : listeners) l.a(tab);
            return;
        }
        Tab old = selected;
        selected = tab;
        old.view.setSelected(false);
        for (OnTabSelectedListener l : listeners) l.b(old);
        tab.view.setSelected(true);
        for (OnTabSelectedListener l : listeners) l.c(tab);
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

        /** Sets the icon. */
        public Tab b(int iconRes) {
            view.setImageResource(iconRes);
            return this;
        }

        /** Position in the row. */
        public int c() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        /** Reselected. */
        void a(Tab tab);

        /** Unselected. */
        void b(Tab tab);

        /** Selected. */
        void c(Tab tab);
    }
}
