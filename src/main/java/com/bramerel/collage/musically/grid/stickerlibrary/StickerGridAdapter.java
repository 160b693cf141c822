/*
 * Feeds one category of StickerItem objects into a GridView and decodes each thumbnail in the
 * background at half size. getView shows a placeholder through AsyncDrawable, which points back to
 * the BitmapLoadTask started for that cell. A finished task sets its bitmap only if the cell's
 * drawable still points to it, so a recycled cell doesn't show a stale image. cancelPotentialLoad
 * decides whether a cell's running task is kept or cancelled, and each cell's selected overlay
 * follows its item's selectedCount.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.editor.base.lib.common.task.BackgroundTask;

import insta.photo.editor.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {
	
	/**
	 * inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	StickerItem[] stickers;
	
	GridViewHolder holder;


	LayoutInflater inflater = null;
	/**
	 * Placeholder shown while a cell's thumbnail is decoding.
	 */
	Bitmap emptyBitmap;
	Context context;


	public StickerGridAdapter(Context context, StickerItem[] stickers, GridView gridView ) {
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		
		this.emptyBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.empty_photo );
		
		this.context = context;
		
		decodeOptions.inSampleSize = 2;
		
		this.stickers = stickers;
	}
	
	/**
	 * Holds its task only weakly, so a drawable left in a view does not keep the task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable {
	    private final WeakReference<BitmapLoadTask> taskRef;

	    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
	        super(res, bitmap );
	        taskRef = new WeakReference<BitmapLoadTask>( task );
	    }

	    public BitmapLoadTask getTask() {
	        return taskRef.get();
	    }
	}
	
	class BitmapLoadTask extends BackgroundTask<Long, Void, Bitmap> {
	    private final WeakReference<ImageView> imageRef;
	    private long loadedId = 0;
	    private int resId;
	    private Resources resources;

	    public BitmapLoadTask( ImageView imageView, Resources resources, int resId ) {
	        imageRef = new WeakReference<ImageView>( imageView );
	        this.resId = resId;
	        this.resources = resources;
	    }

	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground( Long... positions ) {
	        // Records the position this task serves, which cancelPotentialLoad compares against.
	        loadedId = positions[0];
	        return BitmapFactory.decodeResource( resources, resId, decodeOptions );
	    }

	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute( Bitmap bitmap ) {
	        // A cancelled task drops its result.
	        if ( isCancelled() ) {
	            bitmap = null;
	        }

	        if ( imageRef != null && bitmap != null ) {
	            final ImageView imageView = imageRef.get();
	            final BitmapLoadTask bitmapLoadTask = getBitmapLoadTask( imageView );
	            // The view may have been reused for another position since this task started; only
	            // the task its drawable still refers to may set the image.
	            if ( this == bitmapLoadTask && imageView != null ) {
	                imageView.setImageBitmap( bitmap );
	            }
	        }
	    }
	}
	
	public static boolean cancelPotentialLoad( long position, ImageView imageView ) {
	    BitmapLoadTask bitmapLoadTask = getBitmapLoadTask( imageView );

	    if ( bitmapLoadTask != null ) {
	        // For the same position the running load is kept and no new one starts; any other
	        // position cancels it. loadedId stays 0 until the decode starts, so neither a task
	        // that has not begun nor position 0 ever matches.
	        if ( bitmapLoadTask.loadedId != 0 && bitmapLoadTask.loadedId == position ) {
	        	return false;
	        } else {
	        	bitmapLoadTask.cancel( true );
	        }
	    }

	    // Also true when the view has no pending task, for example when it already shows a decoded
	    // bitmap.
	    return true;
	}
	
	private static BitmapLoadTask getBitmapLoadTask( ImageView imageView ) {
	    if ( imageView != null ) {
	        Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getTask();
	        }
	    }
	    return null;
	}
	
	/**
	 * position is the key compared between requests. resId is the drawable that is actually decoded.
	 */
	public void loadBitmap( long position, ImageView imageView, int resId ) {
	    if (cancelPotentialLoad(position, imageView)) {
	        final BitmapLoadTask task = new BitmapLoadTask( imageView, context.getResources(), resId );
	        final AsyncDrawable asyncDrawable = new AsyncDrawable( context.getResources(), emptyBitmap, task );
	        imageView.setImageDrawable( asyncDrawable );
	        task.execute( position );
	    }
	}
	
	/**
	 * Only swaps the array; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setStickers( StickerItem[] newStickers ) {
		this.stickers = newStickers;
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public StickerItem getItem( int index ) {		
		return stickers[index];
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	static class GridViewHolder {
	    ImageView image;
	    ImageView selectedOverlay;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView( final int position, View convertView, ViewGroup parent ) {

	    // New cells are inflated once and keep their views in a tagged holder for reuse.
	    if ( convertView == null ) {      
	    	
	        convertView = inflater.inflate( R.layout.item_sticker_grid, null );

	        holder = new GridViewHolder();
	        
	        holder.image = (ImageView)convertView.findViewById( R.id.imageView );
	        holder.selectedOverlay = (ImageView)convertView.findViewById( R.id.image_view_item_selected );

	        convertView.setTag( holder );
	        
	    } else {
	    	
	        holder = (GridViewHolder)convertView.getTag();
	    }
	    
        // Items not marked loaded start a decode each time their cell is bound.
        if ( !stickers[position].loaded ) {
        	loadBitmap( position, holder.image, stickers[position].resId );
        }
        
        // Visibility is set in both directions because a reused cell keeps the previous item's
        // overlay state.
        if ( stickers[position].selectedCount > 0 ) {
        	if ( holder.selectedOverlay.getVisibility() == View.INVISIBLE ) {
	        	holder.selectedOverlay.setVisibility( View.VISIBLE );
        	}
        } else if ( holder.selectedOverlay.getVisibility() == View.VISIBLE ) {
        	holder.selectedOverlay.setVisibility( View.INVISIBLE );
        }
	    
	    return convertView;
	}
}
