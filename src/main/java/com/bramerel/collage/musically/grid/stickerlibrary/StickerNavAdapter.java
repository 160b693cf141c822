/*
 * Supplies the drawer rows that list sticker categories, each showing a NavItem's title, icon and
 * new badge, and reuses row views through NavItemHolder.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import insta.photo.editor.R;

public class StickerNavAdapter extends BaseAdapter {
	Context	context;
	NavItem[] items;

	public StickerNavAdapter( Context context, NavItem[] items ) {
		
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem( int position ) {
		return items[position];
	}

	@Override
	public long getItemId( int position ) {
		// Ids are always 0; the fragment's click listener works from positions, not ids.
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		NavItemHolder holder;
		
		if ( convertView == null ) {
	        // The context must be an Activity, because its layout inflater is reached through a
	        // cast.
	        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        convertView = inflater.inflate( R.layout.layout_sticker_nav_list, parent, false );
	        
	        holder = new NavItemHolder();
	        
	        holder.title = (TextView)convertView.findViewById( R.id.nav_list_text );
	        
	        holder.icon = (ImageView)convertView.findViewById( R.id.nav_list_image );
	        holder.newBadge = (ImageView)convertView.findViewById( R.id.nav_list_new_badge );
	        
	        convertView.setTag( holder );
	        
		} else {
			holder = (NavItemHolder)convertView.getTag();
		}
		
		holder.title.setText( items[position].title );
		holder.icon.setImageResource( items[position].iconRes );
		
		// Set in both branches because a reused row keeps its last badge state; INVISIBLE keeps
		// the badge's space in the layout.
		if ( items[position].newBadge ) {
			holder.newBadge.setVisibility( View.VISIBLE );
		} else {
			holder.newBadge.setVisibility( View.INVISIBLE );
		}
		
		return convertView;
	}
	
	static class NavItemHolder {
		TextView  title;
		ImageView icon;
		ImageView newBadge;
	}
	

}
