/*
 * Binds a list of StickerItem to thumbnail rows, taking the image from assets when the item has a
 * path and from resources otherwise. Clicks go only to the listener; marking is separate and goes
 * through setSelectedPosition. The marked positions show only while selectable is on. Assets are
 * decoded again on every bind, with a power-of-two sample that keeps the short side at least
 * thumbSize.
 */
package photo.editor.square.art.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import insta.photo.editor.R;

/**
 * A row of image items: an asset image (StickerItem.getPath()) decoded small, or a drawable
 * (StickerItem.resId). Marked items show the layout's overlay_pattern_selected frame while the
 * adapter is selectable; with multi-select off, marking one unmarks the others.
 */
public class OverlayPatternAdapter extends RecyclerView.Adapter<OverlayPatternAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    private final List<StickerItem> items;
    private final Context context;
    private final int layoutId;
    /**
     * 64 dp in pixels; at density 3.0 this is 192.
     */
    private final int thumbSize;
    /**
     * Holds positions, not items, so a mark stays on its index if the list contents change.
     */
    private final Set<Integer> selected = new HashSet<>();
    private boolean multiSelect;
    private boolean selectable;
    private OnItemClickListener listener;

    public OverlayPatternAdapter(List<StickerItem> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        thumbSize = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setMultiSelect(boolean multiSelect) {
        // Leaves marks already set as they are and triggers no redraw; it only changes how later
        // setSelectedPosition calls behave.
        this.multiSelect = multiSelect;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Marks the item at position (and, unless multi-select, unmarks the rest). */
    public void setSelectedPosition(int position) {
        if (!multiSelect) {
            selected.clear();
        }
        selected.add(position);
        notifyDataSetChanged();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView selectedMark;

        ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.overlay_pattern_image);
            selectedMark = (ImageView) itemView.findViewById(R.id.overlay_pattern_selected);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is attached once per holder and reads the holder's position at click time,
        // because the holder is rebound to other positions as the list scrolls.
        final ItemHolder holder = new ItemHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A position of -1, or one past the list's end, can occur while rows are removed
                // or the list changes, and such clicks are ignored.
                if (listener != null && position >= 0 && position < items.size()) {
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        StickerItem item = items.get(position);
        if (item.getPath() != null) {
            holder.image.setImageBitmap(decodeAsset(item.getPath()));
        } else {
            holder.image.setImageResource(item.resId);
        }
        holder.selectedMark.setVisibility(selectable && selected.contains(position) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Decodes an asset at about the thumbnail's size; null when it can't be read. */
    private Bitmap decodeAsset(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            InputStream in = context.getAssets().open(path);
            // The first pass reads only the size; the stream is then closed and reopened, because
            // that pass has consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample while the short side would still be at least thumbSize; e.g. a
            // 512x512 asset with thumbSize 192 stops at 2 (512/4 = 128 < 192) and decodes to
            // 256x256. If the size pass fails, outWidth is -1 and the sample stays 1.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= thumbSize) {
                options.inSampleSize *= 2;
            }
            in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
