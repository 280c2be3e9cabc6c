/*
 * Shows one tour show and its four tabs, identified by the guid in the extras. getShow loads the
 * whole tour list. onDataReady finds the matching row, derives showId and type from it, then posts
 * showReady, which fills the header, prepares the share listener and builds the tabs. A photo
 * upload goes through a chain of calls: menu, PICK_PHOTO result, TourPhotoPreviewUpload,
 * UPLOAD_PHOTO result, then reloadPhotos. Its answer, or its failure while reloadingPhotos is set,
 * rebuilds the tabs on Photos. A posted comment rebuilds them on Comments and offers the comment
 * for sharing.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.CommentTypes;
import com.zalralor.constants.Controllers;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.TourModel;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MoroToast;
import com.zalralor.views.TabView;

/**
 * Detail screen for one show (or session), opened with its guid: loads the tours, finds the show,
 * shows it in a header and builds the Info, Going, Photos and Comments tabs, with the comment,
 * share, photo upload, favorite and like actions in the menu.
 */
public class TourPreview extends AbstractFragmentTabActivity implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked {
	public static final String TAG = TourPreview.class.getName();
	
	/**
	 * These indexes match the order in which createTabs adds the tabs, so setCurrentTab(TAB_…)
	 * selects the intended screen.
	 */
	private static final int TAB_INFO = 0;
	private static final int TAB_GOING = 1;
	private static final int TAB_PHOTOS = 2;
	private static final int TAB_COMMENTS = 3;
	
	/**
	 * Request codes used by onActivityResult, alongside 118 and the RequestCodes values.
	 */
	private static final int PICK_PHOTO = 116;
	private static final int UPLOAD_PHOTO = 117;
	
	/**
	 * Used by the favorite preference key and by the favorite and like listeners.
	 */
	private static final String CONTROLLER = Controllers.DETAIL_TOUR;
	
	private String guid;
	/**
	 * The show row's id, or guid when that id is empty; it is passed to Going, Photos and the
	 * upload screen.
	 */
	private String showId;
	/**
	 * Either TourModel.UPCOMING or TourModel.PAST, as set in onDataReady.
	 */
	private int type;
	private DataRow show;
	private TourModel dataModel;
	/**
	 * True from reloadPhotos until its answer arrives, so onDataError can tell a failed photo
	 * reload from a failed show load.
	 */
	private boolean reloadingPhotos;
	
	private RelativeLayout progress;
	private PreferenceManager prefMan;
	private OnShareClickListener shareClickListener;
	private OnCommentClickListener commentClickListener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		prefMan = new PreferenceManager(context);
		
		// Must be set before getShow, because onDataReady matches rows against it.
		guid = extras.getString(IntentExtras.get("guid"));
		// The menu may already have made the listener.
		if (shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, guid, this);
		
		configActionBar();
		getShow();
	}
	
	
	private void getShow() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getToursUrl(categoryId);
		// Fetches the category's full tour list with the extended timeout. The single show is
		// picked out in onDataReady.
		DataAccess.getInstance().getData(url, false, AppSections.TOUR_PREVIEW, this, DataAccess.TIMEOUT_EXT);
	}
	
	
	/**
	 * Asks for the show's photos afresh, so the Photos tab, built again afterwards, lists an
	 * upload.
	 */
	private void reloadPhotos() {
		reloadingPhotos = true;
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getShowPhotosUrl(showId), true, AppSections.TOUR_PHOTOS, this);
	}
	
	
	private Runnable showReady = new Runnable() {
		@Override
		public void run() {
			initHeader();
			
			// For example, venue "Hall" and city "Town" give the share title "Hall Town".
			String itemTitle = StringHelper.build(show.getValue("venue"), " ", show.getValue("city"));
			shareClickListener.setItemTitle(itemTitle);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(itemTitle));
			shareClickListener.setAdditionalItem(show);
			// Only a show still to come can go into the calendar.
			shareClickListener.setAddCalendar(type == TourModel.UPCOMING);
			
			// The first build opens the Info tab without forcing any tab to restart.
			createTabs(TAB_INFO, false);
			progress.setVisibility(View.GONE);
		}
	};
	
	
	private Runnable photosReloaded = new Runnable() {
		@Override
		public void run() {
			// Rebuilds the tabs with Photos current and reload set, so the gallery tab starts
			// again with FLAG_ACTIVITY_CLEAR_TOP.
			createTabs(TAB_PHOTOS, true);
			progress.setVisibility(View.GONE);
		}
	};
	
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			// Reached both when the tour list fails and when no row matches the guid.
			MoroToast.makeText(R.string.no_preview_available, Toast.LENGTH_SHORT);
		}
	};
	
	
	/**
	 * The header is a tour row: the date box, venue, place and date with time.
	 */
	private void initHeader() {
		LinearLayout header = (LinearLayout) findViewById(R.id.header_container);
		ViewBuilder.rowColorNoHighlight(header, 0, hasBackgroundImage());
		
		findViewById(R.id.calendar_background).setBackgroundDrawable(ThemeManager.getCalendarBoxBackground());
		findViewById(R.id.calendar_background_color).setBackgroundDrawable(ThemeManager.getCalendarBoxBackgroundColor());
		findViewById(R.id.right_arrow).setVisibility(View.GONE);
		
		String when = show.getValue("when");
		if (!Utils.isEmpty(when)) {
			// The first space-separated token, upper-cased, becomes the month label and the second
			// becomes the day, so "abc 12" shows "ABC" and "12". Any later tokens are ignored.
			String[] split = when.split(" ");
			if (split.length >= 1) ViewBuilder.infoText((TextView) findViewById(R.id.event_month), split[0].toUpperCase());
			if (split.length >= 2) ViewBuilder.titleTextLarge((TextView) findViewById(R.id.event_day), split[1]);
		}
		
		String loc = show.getValue("city");
		// The state is appended only when present: city "Town" with state "ST" gives "Town, ST",
		// while an empty state leaves just "Town".
		if (!Utils.isEmpty(show.getValue("state"))) loc = StringHelper.build(loc, ", ", show.getValue("state"));
		ViewBuilder.titleText((TextView) findViewById(R.id.location), loc);
		
		TextView venue = (TextView) findViewById(R.id.venue);
		if (!Utils.isEmpty(show.getValue("venue"))) {
			ViewBuilder.infoText(venue, show.getValue("venue"));
			venue.setVisibility(View.VISIBLE);
		} else {
			venue.setVisibility(View.GONE);
		}
		
		// The long date and the show time are joined with two spaces.
		ViewBuilder.infoText((TextView) findViewById(R.id.long_date), StringHelper.build(show.getValue("longdate"), "  ", show.getValue("showtime")));
		header.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Builds the four tabs and shows current. reload starts that tab's screen again, so it loads
	 * what was just posted.
	 */
	private void createTabs(int current, boolean reload) {
		// Empties the host and refills it in TAB_INFO to TAB_COMMENTS order, so the index
		// constants match the tab positions.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Intent info = new Intent(context, TourInfo.class);
		info.putExtra(IntentExtras.get("body"), show.getValue("body"));
		info.putExtra(IntentExtras.get("lat"), show.getValue("lat"));
		info.putExtra(IntentExtras.get("lon"), show.getValue("lon"));
		info.putExtra(IntentExtras.get("link"), show.getValue("link"));
		// trim removes the outer spaces left by an empty venue or city, but a space between two
		// empty inner parts remains.
		info.putExtra(IntentExtras.get("caption"), StringHelper.build(show.getValue("venue"), " ", show.getValue("address"), " ", show.getValue("city")).trim());
		addTab(getString(R.string.info), TAB_INFO, info);
		
		Intent going = new Intent(context, TourGoing.class);
		going.putExtra(IntentExtras.get("id"), showId);
		going.putExtra(IntentExtras.get("type"), type);
		// The show itself, for the calendar event.
		going.putExtra(IntentExtras.get("keys"), show.getArrayListKeys());
		going.putExtra(IntentExtras.get("values"), show.getArrayListValues());
		// The label follows type: "going" for an upcoming show, "went" for a past one.
		addTab(getString(type == TourModel.UPCOMING ? R.string.going : R.string.went), TAB_GOING, going);
		
		Intent photos = new Intent(context, PhotosGallery.class);
		// Only the tab named by current, and only on a reload, gets FLAG_ACTIVITY_CLEAR_TOP.
		if (reload && current == TAB_PHOTOS) photos.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		photos.putExtra(IntentExtras.get("initiator"), AppSections.TOUR_PHOTOS);
		photos.putExtra(IntentExtras.get("showId"), showId);
		photos.putExtra(IntentExtras.get("title"), title);
		addTab(getString(R.string.photos), TAB_PHOTOS, photos);
		
		Intent comments = new Intent(context, CommentsList.class);
		if (reload && current == TAB_COMMENTS) comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		comments.putExtra(IntentExtras.get("comment_type"), CommentTypes.SHOW);
		comments.putExtra(IntentExtras.get("guid"), guid);
		comments.putExtra(IntentExtras.get("initiator"), AppSections.TOUR_PREVIEW);
		// Code 120 carries a comment posted from the tab, which is offered for sharing.
		comments.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				// Needs both result code 120 and a non-empty comment body before anything is
				// shared.
				if (120 == resultCode && !Utils.isEmpty(data.getString(IntentExtras.get("commentBody")))) {
					shareClickListener.execute("comment", data.getString(IntentExtras.get("commentBody")));
				}
			}
		});
		addTab(getString(R.string.comments), TAB_COMMENTS, comments);
		
		// Called last, once all four tabs exist, so the index is valid.
		mTabHost.setCurrentTab(current);
	}
	
	
	private void addTab(String caption, int position, Intent content) {
		// The caption also serves as the tab spec's tag.
		TabView tabView = new TabView(this);
		tabView.init(caption, position);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(content));
	}
	
	
	/**
	 * The listener that shares this show; the Going tab uses it to announce "going".
	 */
	public OnShareClickListener getShareListener() {
		// Created lazily, so onCreate and onCreateOptionsMenu share one listener whichever runs
		// first.
		if (shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, guid, this);
		return shareClickListener;
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getEventsBackgroundUrl();
	}
	
	
	/**
	 * Called off the UI thread: the show with this guid, upcoming or past by the model's rule.
	 */
	@Override
	public void onDataReady(Object data) {
		// A photo reload only triggers the rebuild; the model's content is not read here.
		if (data instanceof TourPhotosModel) {
			reloadingPhotos = false;
			handler.post(photosReloaded);
		} else if (data instanceof TourModel) {
			dataModel = (TourModel) data;
			show = null;
			// Takes the first row whose guid matches. If none matches, the error runnable is
			// posted instead.
			for (DataRow row : dataModel.getData()) {
				if (Utils.isEqual(row.getValue("guid"), guid)) {
					show = row;
					break;
				}
			}
			if (show == null) {
				handler.post(error);
				return;
			}
			// Going, photos and uploads are kept under the show's id.
			showId = Utils.isEmpty(show.getValue("id")) ? guid : show.getValue("id");
			// A show in the upcoming list is UPCOMING; every other matched show is treated as
			// PAST.
			type = dataModel.getPastOrUpcomingTours(TourModel.UPCOMING).contains(show) ? TourModel.UPCOMING : TourModel.PAST;
			handler.post(showReady);
		}
	}
	
	
	@Override
	public void onDataError(Exception e) {
		// Errors not tied to a photo reload end in the error toast.
		if (reloadingPhotos) {
			// No photos to list yet: the tab is built again all the same.
			reloadingPhotos = false;
			handler.post(photosReloaded);
		} else {
			handler.post(error);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reads prefMan and guid itself rather than relying on onCreate having already set them.
		prefMan = new PreferenceManager(context);
		guid = extras.getString(IntentExtras.get("guid"));
		
		// Clears the menu and then adds five options on every call, so they are never added twice.
		menu.clear();
		MoroMenuItem menuItem;
		
		// A new comment listener replaces the old one on each menu build, and onActivityResult
		// uses the latest.
		commentClickListener = new OnCommentClickListener(this, guid, "0", CommentTypes.SHOW, this);
		menuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, menuItem);
		
		menuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, getShareListener());
		menuHelper.addMenuOption(menu, menuItem);
		
		menuItem = new MoroMenuItem(getString(R.string.upload_photo), R.drawable.photo_icon_white, new OnUploadPhotoClickListener());
		menuHelper.addMenuOption(menu, menuItem);
		
		// The key is spelled as the favorite action writes it.
		if (prefMan.getBooleanPreference(StringHelper.build("favortie", "_", CONTROLLER, "_", guid))) {
			Drawable icon = ThemeManager.getColoredBitmap(R.drawable.favorite_icon, true);
			menuItem = new MoroMenuItem(getString(R.string.favorite), icon, new OnFavoriteClickListener(this, guid, CONTROLLER, this));
		} else {
			menuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, new OnFavoriteClickListener(this, guid, CONTROLLER, this));
		}
		menuHelper.addMenuOption(menu, menuItem);
		
		OnLikeClickListener likeListener = new OnLikeClickListener(context, guid, CONTROLLER, this);
		menuItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
		LikeActionHelper likeActionHelper = new LikeActionHelper(context, guid, CONTROLLER, likeListener);
		// The like item shows the helper's own view instead of a plain icon.
		menuItem.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, menuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Picks a photo from the gallery; the result goes to the upload screen.
	 */
	private class OnUploadPhotoClickListener extends MoroActionListener {
		public OnUploadPhotoClickListener() {
			super(TourPreview.this);
		}
		
		@Override
		public void execute() {
			// No upload can start until a show is loaded, because the upload screen needs its
			// showId.
			if (show == null) return;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Comment action resumed after login
			case RequestCodes.COMMENT:
				if (prefMan.isLoggedIn()) {
					// Runs the comment action again once the user is logged in after the login
					// screen returns.
					commentClickListener.execute();
				}
				break;
			// Picture picked for a comment
			case 118:
				// Attaches the picked picture's file path to the pending comment.
				if (null != data && null != data.getData()) {
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				}
				break;
			// Social share resumed after login
			case RequestCodes.SHARE:
				// Sharing resumes only if the user is logged in and the login result names a
				// non-empty account type.
				if (prefMan.isLoggedIn() && null != data && data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					if (!Utils.isEmpty(shareType)) {
						shareClickListener.socialShare(shareType);
					}
				}
				break;
			case PICK_PHOTO:
				if (RESULT_OK == resultCode && null != data && null != data.getData()) {
					Intent upload = new Intent(context, TourPhotoPreviewUpload.class);
					upload.putExtra(IntentExtras.get("id"), showId);
					// The picked image's URI is passed on as a string, along with the show id.
					upload.putExtra(IntentExtras.get("imageUri"), data.getData().toString());
					startActivityForResult(upload, UPLOAD_PHOTO);
				}
				break;
			case UPLOAD_PHOTO:
				if (RESULT_OK == resultCode) {
					// A confirmed upload starts reloadPhotos, which ends in photosReloaded on both
					// success and failure.
					reloadPhotos();
				}
				break;
		}
	}
	
	
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		// Rebuilds the tabs with Comments current and restarted, then offers the new comment for
		// sharing.
		createTabs(TAB_COMMENTS, true);
		shareClickListener.execute("comment", commentBody);
	}
	
	@Override
	public void onItemShared() {}
	
	@Override
	public void onFavoriteSuccess(String response) {}
	
	@Override
	public void onLikedSuccess(String response) {
		// A successful like is offered for sharing as a "like".
		shareClickListener.execute("like");
	}
}
