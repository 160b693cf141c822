/*
 * Shows a sticker picker with two parts: a grid of sticker thumbnails for one category and a
 * drawer list of categories, with a limit of 12 picks in total. Categories come from
 * StickerCatalog first and then from a fixed set. They are loaded once into navItems and the
 * two-level stickers array, and drawer row n (after its header row) shows stickers[n-1]. Tapping a
 * grid cell toggles its selectedCount between 0 and 1 and keeps the selected list and the header
 * count in step. The OK button hands the picks to the StickerSelectionListener, or hides the
 * fragment when no listener is set. onCreateView must run before onActivityCreated, which builds
 * the grid from the inflated view.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.sticker.StickerCatalog;

import insta.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment
	implements AdapterView.OnItemClickListener{
	
	/**
	 * Horizontal position given to the toggle on the last drawer slide; it is zero or negative.
	 */
	float toggleOffset = 0;
	/**
	 * The OK button delivers picks only while this is zero or less, and the delayed close acts
	 * only while it is above zero.
	 */
	int pendingLoads = 0;
	
    DrawerLayout drawerLayout;

    ImageView toggleButton;
    GridView gridView;
    TextView headerText;
    ListView navList;

    StickerSelectionListener selectionListener;

    private LinearLayout gridContent;
    View progressView;

    Animation slideInAnimation;
    Animation slideOutAnimation;

    StickerGridAdapter gridAdapter;

    /**
     * Static, so it is shared by every instance. It picks the stickers row the grid shows first,
     * and, plus one for the header row, the drawer row checked at start.
     */
    public static int currentCategory = 0;
    int currentNavIndex = currentCategory;

    Context context;

    /**
     * One row per category and one StickerItem per sticker. loadStickers builds it lazily and it
     * is kept afterwards, so selectedCount values survive category switches.
     */
    StickerItem[] stickers[];
    NavItem[] navItems;
    /**
     * Right edge of the toggle in screen pixels; zero means it has not been measured yet.
     */
    int toggleRight = 0;
    /**
     * Lets the inner listener classes hide this fragment by reference.
     */
    StickerGalleryFragment owner = this;
    
    View.OnClickListener menuClickListener = new MenuClickListener();
    
    /**
     * Picked items in tap order, each at most once; every entry has selectedCount 1.
     */
    List<StickerItem> selected = new ArrayList<StickerItem>();
    
    /**
     * Count set through setSelectedCount. It is added to selected.size() for both the header text
     * and the 12-item limit.
     */
    int baseCount = 0;
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {

    	super.onResume();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        View rootView;

        rootView = inflater.inflate( R.layout.sticker_fragment_gallery, container, false ); 
        
        progressView = rootView.findViewById( R.id.progress_download );
        
        // The progress view is optional in the layout, so it is hidden only when it is found.
        if ( progressView != null ) {
            progressView.setVisibility( View.INVISIBLE );
        }
        
        headerText = (TextView)rootView.findViewById( R.id.textView_header );
        // The header starts from the zero-selection text; 12 is the limit filled into the string's
        // format.
        headerText.setText( String.format( getString( R.string.sticker_items_selected_zero ), 12 ) );



        ImageButton button = (ImageButton)rootView.findViewById( R.id.imb_fragment_sticker_menu );
        // The menu button and the OK button share one listener, which branches on the view id.
        button.setOnClickListener( menuClickListener );

        gridContent = (LinearLayout)rootView.findViewById(R.id.grid_content_layout);

        button = (ImageButton)rootView.findViewById( R.id.sticker_gallery_ok );
        button.setOnClickListener( menuClickListener );

        toggleButton = (ImageView)rootView.findViewById( R.id.toggle_button );

        slideInAnimation  = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_left_galler_toggle );
        slideOutAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_left_gallery_toggle );

        slideInAnimation.setFillAfter( true );
        slideOutAnimation.setFillAfter( true );

        // Any touch on the toggle opens the drawer and consumes the event.
        toggleButton.setOnTouchListener( new DrawerTouchListener() );

        // Posted so the toggle is measured after layout, when its width and screen position are
        // known.
        toggleButton.post( new ShowToggleRunnable() );

        // Must run before the nav adapter is built, because navItems is null until it is loaded.
        loadNavItems();

        StickerNavAdapter navAdapter = new StickerNavAdapter( getActivity(), navItems );
        drawerLayout = (DrawerLayout)rootView.findViewById( R.id.layout_gallery_fragment_drawer );
        navList = (ListView)rootView.findViewById( R.id.sticker_nav_drawer );

        // The header row is not selectable and shifts every adapter row down by one list position.
        // That is why positions are reduced by one before they index stickers.
        View view = inflater.inflate( R.layout.layout_sticker_header, null, false );
        navList.addHeaderView(view, null, false );

        navList.setAdapter( navAdapter );

        // The +1 skips the header row.
        navList.setItemChecked( currentCategory+1, true );
        navList.setOnItemClickListener( new NavItemClickListener() );

        drawerLayout.setDrawerListener(new DrawerCallback());

        return rootView;
    }
    
    @Override
    public void onAttach( Activity activity ) {
    	super.onAttach( activity );
    	// Kept for string lookups and adapter construction; getActivity already returns the
    	// activity once super.onAttach has run.
    	context = getActivity();
    }

    public void setSelectionListener( StickerSelectionListener listener ) {
        selectionListener = listener;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        
        super.onActivityCreated( savedInstanceState );

        // setupGrid reads getView(), which exists only after onCreateView has returned, so the
        // grid is built here.
        setupGrid();

        onViewReady();

        if ( drawerLayout != null ) {
            // The drawer opens 600 ms after setup rather than at once.
            drawerLayout.postDelayed(new OpenDrawerRunnable(), 600 );
        }
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {

    	super.setUserVisibleHint( isVisibleToUser );
    	// When the page is hidden, the grid is redrawn so that each cell's overlay matches its
    	// selectedCount again.
    	if ( gridView != null && ( !isVisibleToUser ) ) {
    		gridAdapter.notifyDataSetChanged();
    		gridView.invalidateViews();
    	}
    }

    /**
     * With the drawer open, this clears every pick in all categories and tells the listener; with
     * the drawer closed, it opens the drawer.
     */
    public void onMenuClicked() {

        if ( drawerLayout.isDrawerOpen( Gravity.LEFT ) ) {
        	
        	// The reset covers every category, not just the one shown, because picks can come from
        	// several categories.
        	for ( int i = 0, n = stickers.length; i < n; i++ ) {
        		for ( int j = 0, k = stickers[i].length; j < k; j++ ) {
        			stickers[i][j].selectedCount = 0;
        		}
        	}

          	selected.clear();
        	
        	if ( selectionListener != null ) {
        		selectionListener.onClear();
        	}
        } else {
        	drawerLayout.openDrawer(navList);
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        
        super.onSaveInstanceState( outState );
    }

    /**
     * Builds navItems once; later calls keep the existing array.
     */
    void loadNavItems() {

        if ( navItems == null ) {
            NavItem[] addedItems = StickerCatalog.getStickers( context );

            // The 11 fixed categories follow any catalog entries. For example, 3 catalog entries
            // give 14 slots: catalog items at 0–2 and the fixed ones at 3–13, since baseSize-11 is
            // 3.
            int baseSize = 11;

            if ( addedItems != null ) {

                baseSize += addedItems.length;

                navItems = new NavItem[baseSize];

                for ( int i = 0; i < addedItems.length; i++ ) {
                    navItems[i] = addedItems[i];
                }

            } else {
            	navItems = new NavItem[baseSize];
            }

            navItems[baseSize-11] = new NavItem( context.getString( R.string.sticker_navigation_name_list_accessory ), R.drawable.list_accessory, 101 );
            navItems[baseSize-10] = new NavItem( context.getString( R.string.sticker_navigation_name_list_cat_face ),  R.drawable.list_cat_face_44, 102 );
            navItems[baseSize-9] = new NavItem( context.getString( R.string.sticker_navigation_name_list_dog_face ), R.drawable.list_dog_face, 103 );
            navItems[baseSize-8] = new NavItem( context.getString( R.string.sticker_navigation_name_list_emoji ), R.drawable.list_emoji, 104 );
            navItems[baseSize-7] = new NavItem( context.getString( R.string.sticker_navigation_name_list_monster ), R.drawable.list_monster, 105 );
            navItems[baseSize-6] = new NavItem( context.getString( R.string.sticker_navigation_name_list_glasses ), R.drawable.list_glasses, 106 );
            navItems[baseSize-5] = new NavItem( context.getString( R.string.sticker_navigation_name_list_hat ), R.drawable.list_hat_18, 107 );
            navItems[baseSize-4] = new NavItem( context.getString( R.string.sticker_navigation_name_list_flower_crown ), R.drawable.list_flower_crown_17, 108 );
            navItems[baseSize-3] = new NavItem( context.getString( R.string.sticker_navigation_name_list_rainbow ), R.drawable.list_rainbow_05, 109 );
            navItems[baseSize-2] = new NavItem( context.getString( R.string.sticker_navigation_name_list_text ), R.drawable.list_text_04, 110 );
            navItems[baseSize-1] = new NavItem( context.getString( R.string.sticker_navigation_name_list_others ), R.drawable.list_other_48, 111 );

            // Without catalog entries baseSize is 11, so indexes 9, 4 and 3 are the text, monster
            // and emoji entries (baseSize-2, -7 and -8).
            if ( addedItems == null ) {
                navItems[9].newBadge = true;
                navItems[4].newBadge = true;
                navItems[3].newBadge = true;
            }
        }
    }

    void onViewReady() {
    }

    /**
     * Receives the picked stickers when OK is pressed, and onClear when the menu button wipes the
     * picks.
     */
    public static interface StickerSelectionListener {
        public void onStickersSelected( StickerItem[] selected );
        public void onClear();
    }

    /**
     * The two numbers are added before the string is appended, so baseCount 3 with 2 picks shows
     * "5" followed by the formatted text.
     */
    public void setSelectedCount( int count ) {
    	baseCount = count;
    	
    	if ( headerText != null ) {
    		headerText.setText( baseCount + selected.size() + 
        			String.format( getString( R.string.sticker_items_selected ), 12 ) );
        }
    }


    class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch( View v, MotionEvent event ) {

            drawerLayout.openDrawer( navList );
            return true;
        }
    }

    class NavItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

        	// The drawer closes on every tap, even on the category already shown.
        	drawerLayout.closeDrawer( navList );

            // Tapping the current category again skips the reload and keeps the scroll position.
            if ( currentNavIndex != position ) {

                if ( stickers == null ) {
                    loadStickers();
                }

                // position-1 removes the header row. A stickers row must therefore exist for every
                // drawer item, so StickerCatalog's two arrays and StickerData must line up with
                // navItems.
                gridAdapter.setStickers( stickers[position-1] );

                gridView.smoothScrollToPosition( 0 );

                gridAdapter.notifyDataSetChanged();
            }

            currentNavIndex = position;
        }
    }


    class OpenDrawerRunnable implements Runnable {

        @Override
        public void run() {
            drawerLayout.openDrawer( navList );
        }
    }

    class DrawerCallback extends DrawerLayout.SimpleDrawerListener {

        @SuppressLint("NewApi")
        @Override
        public void onDrawerSlide( View drawerView, float slideOffset) {

            // The toggle is measured here on the first slide if the posted measurement has not
            // produced a width yet.
            if ( toggleRight <= 0 ) {
                updateTogglePosition();
            }

            // Slides the toggle left in proportion to how far the drawer is open. For example,
            // toggleRight 120 with slideOffset 0.5 gives x = -60.
            toggleOffset        = -slideOffset * toggleRight;

            // setX exists only from API 11, so older devices leave the toggle where it is.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                toggleButton.setX( toggleOffset );
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged( int newState ) {
            if ( newState == DrawerLayout.STATE_SETTLING ) {
                drawerLayout.isDrawerOpen( Gravity.LEFT );
            }
        }
    }

    /**
     * Adds the width to the left screen coordinate; for example, x 20 and width 100 give
     * toggleRight 120.
     */
    void updateTogglePosition() {
        int[] tPos = new int[2];
        toggleButton.getLocationOnScreen(tPos);
        toggleRight = tPos[0] + toggleButton.getWidth();
    }

    class ShowToggleRunnable implements Runnable {
        @Override
        public void run() {
            updateTogglePosition();
        }
    }
    
    class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick( View v ) {
			
			int id = v.getId();
			
	        if ( id == R.id.imb_fragment_sticker_menu ) {
	            onMenuClicked();
	        }

	        if ( id == R.id.sticker_gallery_ok ) {
	            // Schedules a check 30 seconds later that hides the fragment if loads are still
	            // pending then.
	            new Handler().postDelayed(new DelayedCloseRunnable(), 30 * 1000 );
	        	
	        	// All selection counts are reset before the picks are copied, so the grid starts
	        	// with nothing picked next time.
	        	for ( int i = 0, n = stickers.length; i < n; i++ ) {
	        		for ( int j = 0, k = stickers[i].length; j < k; j++ ) {
	        			stickers[i][j].selectedCount = 0;
	        		}
	        	}
	        	
	        	// Copied into an array before selected is cleared, so the listener still receives
	        	// the picks.
	        	StickerItem[] chosen = new StickerItem[selected.size()];
	        	for ( int i = 0; i < chosen.length; i++ ) {
	        		chosen[i] = selected.get(i);
	        	}

	           	selected.clear();
	    
	            // Without a listener the picks are dropped and the fragment is hidden.
	            // commitAllowingStateLoss lets this happen even after state has been saved.
	            if ( selectionListener == null ) {
	                    FragmentTransaction ft = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
	                    ft.hide( owner );
	                    ft.commitAllowingStateLoss();
	                return;
	            }

	            // Delivery happens only when no loads are pending. Otherwise nothing is sent now,
	            // and the delayed runnable may hide the fragment later.
	            if ( pendingLoads <= 0 ) {
	                if ( progressView != null ) {
	                    progressView.setVisibility( View.INVISIBLE );
	                }

	                if ( selectionListener != null ) {
	                    selectionListener.onStickersSelected( chosen );
	                } else {
	                    FragmentTransaction ft = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
	                    ft.hide( owner );
	                    ft.commitAllowingStateLoss();
	                }
	            }
	        }
		}

		class DelayedCloseRunnable implements Runnable {

			@Override
			public void run() {
	
	            // Acts only if loads are still pending after the delay; the activity check keeps a
	            // detached fragment from being hidden.
	            if ( pendingLoads > 0 ) {
	
	                if ( progressView != null ) {
	                    progressView.setVisibility( View.INVISIBLE );
	                }
	
	                if ( StickerGalleryFragment.this.getActivity() != null ) {
	
	                    FragmentTransaction ft = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
	                    ft.hide( owner );
	                    ft.commitAllowingStateLoss();
	                }
	            }
			}
		}
    }

    /**
     * Fills stickers rows from index up to to, reading sData from its first row. For example, with
     * addedLen 2 and 5 built-in rows, the first call fills 0–1 from catalog rows 0–1 and the
     * second fills 2–6 from StickerData rows 0–4.
     */
    private void fillStickers( int index, int to, int[][] sData ) {
    	// Null data leaves those rows unset; loadStickers passes a null catalog array only with an
    	// empty range.
    	if ( sData == null ) {
    		return;
    	}
    	for ( int idx = 0; index < to; index++, idx++ ) {
    		
    		stickers[index] = new StickerItem[ sData[idx].length ];
    		
    		for ( int j = 0, k = sData[idx].length; j < k; j++ ) {
    			
    			stickers[index][j] = new StickerItem( sData[idx][j] );
    		}
    	}
    }
    
    private void loadStickers() {
    
        int addedLen = 0;
        int[][] sData = StickerCatalog.getStickerResIds();
        if ( sData != null)  {
        	addedLen = sData.length;
        }

        // Catalog rows come first and built-in rows after them, the same order as navItems.
        int sLen = addedLen + StickerData.stickerIds.length;

        stickers = new StickerItem[sLen][];

        //first load added stickers

        fillStickers( 0, addedLen, sData );
        fillStickers( addedLen, sLen, StickerData.stickerIds );
    }

    private void setupGrid() {
        gridView = (GridView)getView().findViewById( R.id.gridView );

        if ( stickers == null ) {
            loadStickers();
        }

        // stickers[currentCategory] is indexed directly, without the header offset the drawer
        // uses.
        gridAdapter = new StickerGridAdapter( context, stickers[currentCategory], gridView );

        gridView.setAdapter( gridAdapter );

        gridView.setOnItemClickListener( this );
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
		
		// At the limit a new pick is refused with a dialog, but a cell that is already picked can
		// still be unpicked. For example, baseCount 4 and 8 picks make 12, so tapping an unpicked
		// cell shows the dialog.
		if  ( ( baseCount + selected.size() ) >= 12 &&
			  gridAdapter.getItem(index).selectedCount == 0 ) {
			
            AlertDialog.Builder alert = new AlertDialog.Builder( context );
            alert.setMessage( String.format( getString( R.string.sticker_choose_limit ), 12 ) );
            alert.setPositiveButton( "OK", new DialogOkListener() );
            alert.create().show();
            
            return;
		}

		// Toggles between 0 and 1, so a sticker counts once at most.
		if ( gridAdapter.getItem(index).selectedCount == 0 ) { 
			gridAdapter.getItem(index).selectedCount++;		
		} else {
			gridAdapter.getItem(index).selectedCount = 0;
		}

		// The tapped cell's overlay is updated directly, so it changes without a full grid
		// refresh.
		ImageView selectedOverlay = (ImageView)v.findViewById( R.id.image_view_item_selected );

		if ( ( selectedOverlay.getVisibility() == View.INVISIBLE ) &&
			 ( gridAdapter.getItem(index).selectedCount == 1 ) ) {

        	selectedOverlay.setVisibility( View.VISIBLE );
		}

		if ( ( selectedOverlay.getVisibility() == View.VISIBLE ) &&
			 ( gridAdapter.getItem(index).selectedCount == 0 ) ) {

        	selectedOverlay.setVisibility( View.INVISIBLE );
		}
			
    	
        StickerItem item = gridAdapter.getItem( index );
        if ( gridAdapter.getItem(index).selectedCount == 1 ) {
        	selected.add( gridAdapter.getItem(index) ); 
        } else {
        	// Removed by identity, matching the same instance that was added when it was picked.
        	for ( int i = 0; i < selected.size(); i++ ) {
        		if ( selected.get(i) == item ) {
                	selected.remove(i);
        			break;
        		}
        	}
        }
        
       	headerText.setText( baseCount + selected.size() + 
       			String.format( getString( R.string.sticker_items_selected ), 12 ) );
       
	}
	
	/**
	 * Needs no action, because the dialog closes itself when its button is pressed.
	 */
	class DialogOkListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
     }
 }
