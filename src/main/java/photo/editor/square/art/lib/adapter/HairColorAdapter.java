/*
 * Adapter for a row of colour swatches with one extra leading "none" item, so the count is
 * ColorTable.colors.length + 1 and a colour's index is its position minus one. A click reports its
 * position and, when selectable, moves the single mark first, so the listener sees the new mark
 * already in place.
 */
package photo.editor.square.art.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import insta.photo.editor.R;
import photo.editor.square.art.lib.util.ColorTable;

/**
 * Row of colour swatches: position 0 is "no colour", position i > 0 is ColorTable.colors[i - 1].
 * A click reports the position; when selectable it also marks that swatch.
 */
public class HairColorAdapter extends RecyclerView.Adapter<HairColorAdapter.Holder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

    private final LayoutInflater inflater;
    private OnColorSelectedListener listener;
    private boolean selectable;
    /**
     * Starts at 0, so the "none" swatch is marked until another position is chosen.
     */
    private int selectedPosition;

    public HairColorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        // Rebinding both the old and the new row clears the old mark and shows the new one;
        // passing the current position just rebinds it twice.
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_hair_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == 0) {
            holder.swatch.setBackgroundResource(R.drawable.hair_color_none);
        } else {
            holder.swatch.setBackgroundColor(ColorTable.colors[position - 1]);
        }
        // The mark follows selectedPosition whatever selectable is, so a position set from outside
        // shows even when clicks don't select.
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return ColorTable.colors.length + 1;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View swatch;
        final View selected;

        Holder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.hair_color_swatch);
            selected = itemView.findViewById(R.id.hair_color_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives -1 while the row is being removed or not yet laid out, and
            // such clicks are dropped.
            if (position < 0) return;
            if (selectable) setSelectedPosition(position);
            if (listener != null) listener.onColorSelected(position);
        }
    }
}
