/* Stand-in for the support library's android.support.v7.widget.RecyclerView: a plain view group
   that shows every item of its adapter in a scrolling row or column (no recycling, no animation). */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends FrameLayout {
    private final List<ViewHolder> holders = new ArrayList<>();
    private LayoutManager layoutManager;
    private Adapter adapter;
    private FrameLayout scroller;
    private LinearLayout list;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.observers.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.observers.add(this);
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Items are not animated here. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** Makes a view holder for every item, in a scroll view of the layout manager's orientation. */
    void rebuild() {
        LinearLayoutManager linear = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        boolean horizontal = linear != null && linear.orientation == LinearLayoutManager.HORIZONTAL;
        if (scroller == null || (scroller instanceof HorizontalScrollView) != horizontal) {
            removeAllViews();
            scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
            list = new LinearLayout(getContext());
            list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            scroller.addView(list, horizontal ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        list.removeAllViews();
        holders.clear();
        if (adapter == null) return;
        for (int i = 0, n = adapter.getItemCount(); i < n; i++) {
            // Every holder is made with view type 0 and none is reused; the library passes the
            // adapter's getItemViewType for each position and recycles holders.
            ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            holders.add(holder);
            bind(i);
            list.addView(holder.itemView, linear != null && linear.reverse ? 0 : i);
        }
    }

    void bind(int position) {
        if (position < 0 || position >= holders.size()) return;
        ViewHolder holder = holders.get(position);
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView view : observers) view.rebuild();
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : observers) view.bind(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position last bound, -1 before binding. */
        public int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
