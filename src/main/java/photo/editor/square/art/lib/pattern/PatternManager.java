/*
 * Drives a two-level picker: a main row loaded from PatternLibrary, and a second row in
 * colorContainer/colorRecycler that shows either the colour table or one group's patterns. Both
 * rows are ItemAdapter instances that send clicks to onItemClick. It marks the clicked item, then
 * either opens or closes the second row or reports a pick to the PatternCallback. setup must run
 * before the main adapter exists, and the item colours it sets are read by every ItemAdapter at
 * bind time.
 */
package photo.editor.square.art.lib.pattern;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.pattern.PatternItem;
import app.pattern.PatternLibrary;
import insta.photo.editor.R;
import photo.editor.square.art.lib.util.ColorTable;

/**
 * The background page: a row of pattern icons ({@link #adapter}) and a container that lists the
 * colours or a group's patterns. Item 0 of the row clears the fill to white, item 1 opens the
 * colours and every other item opens its group. A picked image becomes {@link #backgroundBitmap}.
 */
public class PatternManager {
    /** Longest side of a picked image after decoding. */
    private static final int MAX_IMAGE_SIZE = 1024;

    public interface PatternCallback {
        /** Comes before every colour or pattern pick, so that the fill shows. */
        void onReset();

        void onColorPicked(int color);

        /** index -1 means no pattern (plain white). */
        void onPatternPicked(int index, Bitmap pattern);

        void onImagePicked(Bitmap image);
    }

    /**
     * Null until setup runs; onItemClick tells the main row from a second row by comparing against
     * this reference.
     */
    public ItemAdapter adapter;
    public Bitmap backgroundBitmap;
    final Activity activity;
    final PatternCallback callback;
    final LinearLayout colorContainer;
    final RecyclerView colorRecycler;
    int backgroundColor;
    /**
     * Read by ItemAdapter when binding, so a change shows only on rows bound afterwards.
     */
    int selectedColor;

    public PatternManager(Activity activity, PatternCallback callback, LinearLayout colorContainer,
                          RecyclerView colorRecycler, int backgroundColor, int selectedColor) {
        this.activity = activity;
        this.callback = callback;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
        this.backgroundColor = backgroundColor;
        this.selectedColor = selectedColor;
    }

    /** Loads the pattern row with these item colours and closes the container. */
    public void setup(Activity activity, int backgroundColor, int selectedColor) {
        this.backgroundColor = backgroundColor;
        this.selectedColor = selectedColor;
        // This activity loads the icons; pattern decoding later uses the activity given to the
        // constructor.
        adapter = new ItemAdapter(PatternLibrary.loadIconPatterns(activity));
        hideContainer();
    }

    /** Closes the container before an image is picked, as the image replaces the fill. */
    public void prepareForPick() {
        hideContainer();
    }

    /**
     * Decodes the picked image (a file or content URI), downsampled so its longest side is at most
     * MAX_IMAGE_SIZE, into backgroundBitmap and hands it to onImagePicked.
     */
    public void handleResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked = decodeImage(data.getData());
        if (picked == null) {
            return;
        }
        // The old image is recycled only after a new one has decoded, so a failed pick keeps the
        // current background; after this the previous bitmap can no longer be drawn.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = picked;
        callback.onImagePicked(picked);
    }

    /** Hides the activity's open colour or pattern container (color_container); false when none is open. */
    public static boolean handleBack(Activity activity) {
        View container = activity.findViewById(R.id.color_container);
        // The container is found by id in the given activity, so this works without a
        // PatternManager instance.
        if (container.getVisibility() != View.VISIBLE) {
            return false;
        }
        container.setVisibility(View.INVISIBLE);
        return true;
    }

    private Bitmap decodeImage(Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample until the long side fits; e.g. for 3000x2000, 3000 > 1024 at 1
            // and 1500 > 1024 at 2, so the sample becomes 4 and the result is about 750x500.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private void hideContainer() {
        colorContainer.setVisibility(View.INVISIBLE);
    }

    private void showContainer(ItemAdapter items) {
        // Every call installs a fresh adapter, so the second row always opens with nothing marked.
        colorRecycler.setAdapter(items);
        colorContainer.setVisibility(View.VISIBLE);
    }

    void onItemClick(ItemAdapter source, int position) {
        // The clicked item is marked in whichever row it came from before anything else happens.
        source.select(position);
        if (source == adapter) {
            if (position == 0) {
                hideContainer();
                callback.onReset();
                // Item 0 closes the second row and reports the no-pattern case, preceded by
                // onReset like every other pick.
                callback.onPatternPicked(-1, null);
            } else if (position == 1) {
                // A null list makes the new row show the ColorTable colours.
                showContainer(new ItemAdapter(null));
            } else {
                showContainer(new ItemAdapter(source.items.get(position).getGroupPatterns()));
            }
        } else {
            callback.onReset();
            if (source.items == null) {
                // In the colour row the position indexes ColorTable.colors directly, without the
                // one-place shift HairColorAdapter uses.
                callback.onColorPicked(ColorTable.colors[position]);
            } else {
                // The pattern is decoded at pick time and its index is its position within the
                // group.
                callback.onPatternPicked(position, source.items.get(position).decode(activity));
            }
        }
    }

    /**
     * A row of square items: pattern items, or the colours of ColorTable when items is null. The
     * selected item sits on selectedColor, the others on backgroundColor.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
        final List<PatternItem> items;
        /**
         * -1 means nothing is marked, and select then skips rebinding an old row.
         */
        int selected = -1;

        ItemAdapter(List<PatternItem> items) {
            this.items = items;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.itemView.setBackgroundColor(position == selected ? selectedColor : backgroundColor);
            if (items == null) {
                holder.image.setImageDrawable(new ColorDrawable(ColorTable.colors[position]));
            } else if (items.get(position).path == null) {
                holder.image.setImageResource(items.get(position).resId);
            } else {
                // Asset patterns are decoded again on every bind; resource patterns are set by id.
                holder.image.setImageBitmap(items.get(position).decode(activity));
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? ColorTable.colors.length : items.size();
        }

        void select(int position) {
            int old = selected;
            selected = position;
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(position);
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView image;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.pattern_item_image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes its own adapter and the holder's position at click time, so onItemClick
                // can tell the rows apart.
                onItemClick(ItemAdapter.this, getAdapterPosition());
            }
        }
    }
}
