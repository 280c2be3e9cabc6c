/*
 * Shows one feed of photos in a swipeable full-screen gallery; the "initiator" extra picks the
 * feed: tour photos, fan wall comments or a photo category. getPhotos starts the load, and
 * onDataReady stores the rows and the index of the photo whose guid was passed, then posts
 * photosReady to fill the adapter, jump to that photo and hide the controls after a second. Each
 * selection moves guid to the new photo and points the comment, favorite and share action items at
 * it, while taps toggle the action bar and caption. The play item advances the gallery every four
 * seconds, wrapping to the first photo. onCreateOptionsMenu must run before selections can update
 * the action items, because it creates prefMan and the listeners they use.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.PhotosModel;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

public class PhotosGallery extends AbstractFragmentActivity implements OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked, OnUserActionCommentPost {
	public static final String TAG = PhotosGallery.class.getName();
	/**
	 * Sent to the comments screen; onCreateOptionsMenu switches it to "fanwall" for fan wall
	 * photos, otherwise it stays "photos".
	 */
	private String commentType = "photos";
	/**
	 * Part of the favorite preference key and passed to the favorite listener, so both places that
	 * build the key use the same value.
	 */
	private String controller = "PhotoViewController";
	/**
	 * Flipped after every selection event; a selection is handled only while it is false.
	 */
	private boolean skipListener = false;
	private MoroGallery gallery;
	private String initiator;
	/**
	 * Identifies the current photo: it starts as the intent extra and is replaced on each
	 * selection, so comments, sharing and favorites follow the visible photo.
	 */
	private String guid;
	private String showId;
	/**
	 * Only -2 has a meaning here: it picks location sorting for fan wall comments, and any other
	 * value picks date sorting.
	 */
	private int sortType;
	private Animation inAnim;
	private Animation outAnim;
	private Animation photoInAnim;
	private OnFavoriteClickListener favoriteClickListener;
	private OnShareClickListener shareClickListener;
	private OnPhotoCommentClickListener commentClickListener;
	
	private MoroMenuItem moroFavoriteMenuItem;
	private MoroMenuItem moroCommentMenuItem;
	private LayoutInflater mInflater;
	
	private PhotosGalleryAdapter galleryAdapter;
	private List<DataRow> photos = new ArrayList<DataRow>();
	/**
	 * Index of the starting photo within photos; it stays null when the feed has no row for guid,
	 * and then the gallery keeps its default position.
	 */
	private Integer selectedIdx;
	private LockedContentManager lockedMan;
	private PreferenceManager prefMan;
	private RelativeLayout progress;
	/**
	 * Read by slideShow before each step is scheduled, so clearing it stops the loop after at most
	 * one more step.
	 */
	private boolean isSlideShowPlaying = false;
	
	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
		// Action bar overlay feature
		requestWindowFeature(9L);

		super.onCreate(savedInstanceState);
	    setContentView(R.layout.photos_gallery);
	    
        if(mInflater == null)
        	mInflater = LayoutInflater.from(context);
        
        lockedMan = LockedContentManager.getInstance();
	    inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	    outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
	    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
	    
	    // The four extras are read before the feed is chosen, because getPhotos and getCaptionKey
	    // depend on initiator and sortType.
	    guid = extras.getString(IntentExtras.get("guid"));
	    initiator = extras.getString(IntentExtras.get("initiator"));
	    showId = extras.getString(IntentExtras.get("showId"));
	    sortType = extras.getInt(IntentExtras.get("sortingType"));
	    
	    gallery = (MoroGallery) findViewById(R.id.gallery);
	    gallery.setOnItemSelectedListener(new OnPhotoItemSelectedListener());
	    
	    galleryAdapter = new PhotosGalleryAdapter(this);
	    galleryAdapter.setImageUrlKey("fullsize");
	    // The caption key has to be set after initiator is read, since fan wall rows keep their
	    // text under "body".
	    galleryAdapter.setCaptionKey(getCaptionKey());
	    
	    gallery.setAdapter(galleryAdapter);
	    gallery.setOnItemClickListener(new OnPhotoItemClickListener());
	    
	    photoInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	    
	    configActionBar(context.getString(R.string.photos), true);
	    
	    // Loading starts last, once the adapter, the gallery and the progress view exist for the
	    // callbacks to use.
	    getPhotos();
	}
	
	/**
	 * Points the action items at the given row: takes its id ("id" for tour photos, "guid"
	 * otherwise) and its comment count, rebuilds the comment button with that count, sets the
	 * favorite icon from the stored preference, and loads the share listener with caption, id and
	 * full-size image. Each part is skipped while its listener or menu item is still null, i.e.
	 * before onCreateOptionsMenu has run.
	 */
	private void updateActionBarMenuParams(DataRow photo) {
		String commentCount = "";
		
		
		if(Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
			guid = photo.getValue("id");
			
			if(photo.getValue("comments") == null)
				commentCount = "";
			else
				commentCount = photo.getValue("comments");
		} else {
			guid = photo.getValue("guid");
			if(photo.getValue("comments") == null)
				commentCount = "";
			else
				commentCount = photo.getValue("comments");
		}
		
		if(commentClickListener != null && moroCommentMenuItem != null) {
			// A fresh button is inflated on each call so the shown count belongs to this photo; a
			// missing count gives an empty label, not "0".
			LinearLayout commentButton = (LinearLayout) mInflater.inflate(R.layout.action_bar_comment_button, null);
			commentButton.setOnClickListener(commentClickListener);

			TextView commentCountText = (TextView) commentButton.findViewById(R.id.count);
			if(Utils.isEmpty(commentCount))
				commentCountText.setText("");
			else
				commentCountText.setText(StringHelper.formatCount(commentCount));
			moroCommentMenuItem.getMenuItem().setActionView(commentButton);
		}
		
		if(favoriteClickListener != null && moroFavoriteMenuItem != null) {
			favoriteClickListener.setItemId(guid);

			// Same key as in onCreateOptionsMenu, made of the controller and the photo id, so the
			// icon matches what the favorite listener was created with.
			String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
			boolean favorite = prefMan.getBooleanPreference(favKey);
			// Favorited photos get the theme-colored version of the icon; others get the plain
			// drawable.
			if(favorite)				
				moroFavoriteMenuItem.getMenuItem().setIcon(ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true));
			else
				moroFavoriteMenuItem.getMenuItem().setIcon(R.drawable.ab_favorite_icon);
		}
		
		if(shareClickListener != null) {
			String title = photo.getValue(getCaptionKey());
			
			shareClickListener.setItemId(guid);
			shareClickListener.setItemTitle(title);
			
			String messageSubject = context.getString(R.string.photo);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(messageSubject));
			String val = photo.getValue("fullsize");
			shareClickListener.setImageUrl(val);
		}
	}
	
	private void checkForUnlock() {
		if(Utils.isEqual(initiator, "unlock") && selectedIdx != null) {
			// Runs before setItems and relies on selectedIdx set by onDataReady; the item is
			// unlocked only when the initiator is "unlock", the item is in the list and its hidden
			// value is "1".
			DataRow row = photos.get(selectedIdx);
			if(!Utils.isEmpty(guid) && row.getValue("hidden").equals("1"))
				lockedMan.unlockItem(guid, row.getValue("unlock_group_id"), AppSections.PHOTOS, row.getValue("unlock_method"));
		}
	}
 	
	private void getPhotos() {
		// The spinner stays visible until photosReady or error hides it.
		progress.setVisibility(View.VISIBLE);
		
		DataAccess dao = DataAccess.getInstance();
		
		String url;
		if(Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
			url = confMan.getShowPhotosUrl(showId);
			dao.getData(url, false, AppSections.TOUR_PHOTOS, this);
		} else if(Utils.isEqual(initiator, AppSections.FAN_WALL)) {
			// Fan wall photos come from the comments feed of the list they were tapped in (the
			// adapter's -2/-3 are that list's sort), so onDataReady must accept a CommentsModel as well.
			url = confMan.getCommentsUrl("fanwall", confMan.getBandId(), "0", sortType == -2 ? FanWallListAbstract.SORTING_BY_LOCATION : FanWallListAbstract.SORTING_BY_DATE);
			dao.getData(url, false, AppSections.FAN_WALL, this);
		} else {
			url = confMan.getPhotosUrl(categoryId);
			dao.getData(url, false, AppSections.PHOTOS, this);
		}
	}
	
	/**
	 * Any of the three feed models is accepted; each gives the rows and the starting index for
	 * guid. For another type the earlier rows are kept, but photosReady is still posted. The UI
	 * work goes through handler instead of being done inside this callback.
	 */
	@Override public void onDataReady(Object data) {		
		if(data instanceof TourPhotosModel) {
			TourPhotosModel dataModel = (TourPhotosModel) data;
			photos = dataModel.getData();
			
			selectedIdx = dataModel.getItemIndex(guid);
		} else if(data instanceof PhotosModel) {
			PhotosModel photosModel = (PhotosModel) data;
			photos = photosModel.getData();
			
			selectedIdx = photosModel.getItemIndex(guid);
		} else if(data instanceof CommentsModel) {
			CommentsModel commentsModel = (CommentsModel) data;
			photos = commentsModel.getData();
			
			selectedIdx = commentsModel.getItemIndex(guid);
		}
		
		handler.post(photosReady);
	}
	
	@Override public void onDataError(Exception e) {
		handler.post(error);
	}
	
	private Runnable photosReady = new Runnable() {
		public void run() {
			checkForUnlock();
			
			galleryAdapter.setItems(photos);
			if(selectedIdx != null)
				gallery.setSelection(selectedIdx, false);
						
			progress.setVisibility(View.GONE);
			// Set only after the starting selection, so selection events fired while the adapter
			// fills skip the show/hide logic.
			initialized = true;
			
			// Auto-hide the controls
			handler.postDelayed(new Runnable() {
				public void run() {
					hideControls(false);
					galleryAdapter.setControlsOn(false);	
				};
			}, 1000);
		};
	};
	
	/**
	 * Toggles the controls on a tap. Example: controls on, so they fade out, the adapter records
	 * them as off and userWantsControlsOn becomes false; the next tap shows them and sets that
	 * flag to true.
	 */
	private Runnable fadeControlsOnClick = new Runnable() {
		public void run() {
			boolean onNow = galleryAdapter.isControlsOn();
			boolean userWantsShown = false;
			
			if(onNow) {
				hideControls(false);
			} else {
				userWantsShown = true;
				showControls(false);
			}
			
			// Same as !onNow: the adapter's flag always ends up the opposite of what it was.
			galleryAdapter.setControlsOn(!onNow? true : false);
			galleryAdapter.setUserWantsControlsOn(userWantsShown);
		};
	};
	
	/**
	 * On a failed load only the spinner goes away; the gallery stays empty.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		};
	};
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps items from piling up when the menu is built again.
		menu.clear();
		
		if(prefMan == null)
			prefMan = new PreferenceManager(context);
		
		if(Utils.isEmpty(guid))
			guid = extras.getString(IntentExtras.get("guid"));
		
		// Re-read from the extras so the comment type and the choice of items do not depend on
		// fields set elsewhere.
		initiator = extras.getString(IntentExtras.get("initiator"));
		if(Utils.isEqual(initiator, AppSections.FAN_WALL)) {
			commentType = "fanwall";
		}
		
		// After a rebuild the play icon matches the current slideshow state.
		int playResId = isSlideShowPlaying? R.drawable.ab_pause_icon : R.drawable.ab_play_icon;
		
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.play), playResId, new OnSlideShowClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		commentClickListener = new OnPhotoCommentClickListener(context);
		moroCommentMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		
        if(mInflater == null) {
        	mInflater = LayoutInflater.from(context);
        }
        
        LinearLayout commentButton = (LinearLayout) mInflater.inflate(R.layout.action_bar_comment_button, null);
        commentButton.setOnClickListener(commentClickListener);
        
        moroCommentMenuItem.setView(commentButton);
		menuHelper.addMenuOption(menu, moroCommentMenuItem);
		
		// Created once and reused on every rebuild, so the values that updateActionBarMenuParams
		// put on it stay set.
		if(shareClickListener == null) {
			shareClickListener = new OnShareClickListener(this, guid, this);
			shareClickListener.setAddSave(true);
		}
		
		MoroMenuItem shareMenuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, shareMenuItem);
		
		// Favorites are offered only for category photos; fan wall and tour photos get play,
		// comment and share only.
		if(!Utils.isEqual(initiator, AppSections.FAN_WALL) && !Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
			String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
			favoriteClickListener = new OnFavoriteClickListener(this, guid, controller, this);
			boolean favorite = prefMan.getBooleanPreference(favKey);
			
			if(favorite)			
				moroFavoriteMenuItem = new MoroMenuItem(getString(R.string.favorite), ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true), favoriteClickListener);
			else
				moroFavoriteMenuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, favoriteClickListener);
			
			menuHelper.addMenuOption(menu, moroFavoriteMenuItem);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private class OnSlideShowClickListener extends MoroActionListener {

		public OnSlideShowClickListener(Context context) {
			super(context);
		}
		
		/**
		 * The icon is set from the state before the toggle: a playing show gets the play icon,
		 * since this click stops it.
		 */
		@Override public boolean onMenuItemClick(MenuItem item) {
			if(isSlideShowPlaying)
				item.setIcon(R.drawable.ab_play_icon);
			else
				item.setIcon(R.drawable.ab_pause_icon);
			
			return super.onMenuItemClick(item);
		}
		
		/**
		 * Starting schedules the first step; stopping only clears the flag, and the next
		 * incrementGallery sees it in slideShow and does not post again.
		 */
		@Override public void execute() {
			if(isSlideShowPlaying) {
				isSlideShowPlaying = false;
			} else {
				isSlideShowPlaying = true;
				slideShow();
			}
		}
	}
	
	// The skip flag toggles on every call, so every other selection event is ignored.
	private class OnPhotoItemSelectedListener extends OnItemSelectedAdapter {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	if(false == skipListener) {
        		GalleryImageView current = (GalleryImageView) view;
        		galleryAdapter.setCurrentView(current);
        		
    	    	DataRow row = photos.get(position);
    	    	
    	    	if(Utils.isEqual(initiator, AppSections.TOUR_PHOTOS))
    	    		guid = row.getValue("id");
    	    	else
    	    		guid = row.getValue("guid");
    	    	
    	    	// Runs on every handled selection, even before the first load finishes, so the
    	    	// action items always describe the selected photo.
    	    	updateActionBarMenuParams(row);
    	    	if(initialized) {    		
    	    		boolean locked = PhotosHelper.isLocked(row);
    			
    	    		boolean userWantsShown = galleryAdapter.isUserWantsControlsOn();
    	    		boolean nowOn = galleryAdapter.isControlsOn();
    			
    	    		// Locked photos always hide the controls. Otherwise they follow what the user
    	    		// asked for: shown but unwanted gets hidden, wanted but hidden gets shown,
    	    		// both without animation.
    	    		if(locked || (!userWantsShown && nowOn)) {
    	    			hideControls(true);
    	    			galleryAdapter.setControlsOn(false);
    	    		} else if(userWantsShown && !nowOn){
    	    			showControls(true);
    					galleryAdapter.setControlsOn(true);
    	    		}
    	    	}
    	    	
        	}
        	skipListener = !skipListener;
        }
	}	

	private class OnPhotoItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping an unlocked photo toggles the controls; tapping a locked one hands it to the
			// adapter instead.
			DataRow row = photos.get(position);
			boolean locked = PhotosHelper.isLocked(row);
			if(!locked)
				fadeControlsOnClick.run();
			else
				galleryAdapter.handleLockedItem(row);
	    }
	}
	
	private class OnPhotoCommentClickListener extends MoroActionListener {

		public OnPhotoCommentClickListener(Context context) {
			super(context);
		}

		/**
		 * Opens the comments screen for the guid current at click time, with the type picked in
		 * onCreateOptionsMenu.
		 */
		@Override public void execute() {
			Intent intent = new Intent(context, Comments.class);
			intent.putExtra(IntentExtras.get("comment_type"), commentType);
			intent.putExtra(IntentExtras.get("displayHeader"), true);
			intent.putExtra(IntentExtras.get("guid"), guid);
			
			startActivity(intent);
		}
	}
	
	private String getCaptionKey() {
		// Fan wall rows keep their text under "body"; all other feeds use "caption".
		return Utils.isEqual(initiator, AppSections.FAN_WALL)? "body" : "caption"; 
	}
	
	private void showControls(boolean noAnim) {
		ActionBar ab = getSupportActionBar();
		if(noAnim)
			ab.show();
		else
			ab.show(inAnim);
		
		GalleryImageView currentView = galleryAdapter.getCurrentView();
        
        if(currentView != null) {
        	// The caption is shown only when the selected row has text, so empty captions stay
        	// hidden.
        	String captionVal = photos.get(gallery.getSelectedItemPosition()).getValue(getCaptionKey());
        	if(!Utils.isEmpty(captionVal)) {
        		TextView caption = currentView.getCaptionTextView();            		
				caption.setVisibility(View.VISIBLE);
        		if(!noAnim)
        			caption.startAnimation(inAnim);
        	}
        }
	}
	
	private void hideControls(boolean noAnim) {
		ActionBar ab = getSupportActionBar();
		if(noAnim)
			ab.hide();
		else
			ab.hide(outAnim);
        
        GalleryImageView currentView = galleryAdapter.getCurrentView();
        
        if(currentView != null) {
        	TextView caption = currentView.getCaptionTextView();            		
			// INVISIBLE rather than GONE, so the caption keeps its space in the layout. It is
			// hidden whether or not it has text.
			caption.setVisibility(View.INVISIBLE);
        	if(!noAnim)
        		caption.startAnimation(outAnim);
        }
	}
	
	/**
	 * Moves to the next photo and wraps at the end. Example: with 5 photos at position 4, the next
	 * position is 5, which is not below 5, so selection goes to 0. It then calls slideShow to
	 * schedule the next step.
	 */
	private Runnable incrementGallery = new Runnable() {
		@Override public void run() {
			int currentPosition = gallery.getSelectedItemPosition();
			currentPosition++;
			
			gallery.startAnimation(photoInAnim);
			if(currentPosition < gallery.getCount())
				gallery.setSelection(currentPosition);
			else
				gallery.setSelection(0);
			
			slideShow();
		}
	};
	
	private void slideShow() {
		// Each step is posted four seconds after the one before, and only while playing.
		if(isSlideShowPlaying)
			handler.postDelayed(incrementGallery, 4000);
	}
	
	@Override public void onItemShared() { }

	@Override public void onFavoriteSuccess(String response) { }
	
	/**
	 * A successful like or comment is passed on to the share listener as a "like" or "comment"
	 * action, the comment with its text; both need onCreateOptionsMenu to have created that
	 * listener.
	 */
	@Override public void onLikedSuccess(String serverResponse) {
		shareClickListener.execute("like");
	}

	@Override public void onCommentPostedSuccessfully(String commentBody) {
		shareClickListener.execute("comment", commentBody);
	}
	
}
