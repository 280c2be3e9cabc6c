/*
 * Shows one discography album. onCreate reads the guid extra and asks DataAccess for the album
 * feed. onDataReady picks the matching row and posts albumReady, which fills the header, cover
 * thumbnail and subtitle and then builds the Info and Comments tabs. Failures and missing rows
 * post error, which only hides the progress spinner. One share listener is shared by onCreate, the
 * options menu and the user-action callbacks, so liking or posting a comment also runs a share of
 * that action. onCreateOptionsMenu creates prefMan and the comment listener that onActivityResult
 * later uses.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

public class DiscographyPreview extends AbstractFragmentTabActivity implements 
										OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked {
	public static final String TAG = DiscographyPreview.class.getName();
	
	/**
	 * Guid of the album, read from the intent in onCreate and again in onCreateOptionsMenu. It is
	 * used both to build the detail URL and to pick the row out of the returned model.
	 */
	private String itemId;
	/**
	 * Set to 0 in onCreate and never changed here; it is passed to the Info tab as the itemType
	 * extra.
	 */
	private int itemType;

	private RelativeLayout progress;
	private LinearLayout header;
	private LinearLayout imageWrapper;
	private ThreadedImageView thumb;
	private OnShareClickListener shareClickListener;
	private OnCommentClickListener commentClickListener;
	private TextView titleTxt;
	private TextView recordLabelTxt;
	/**
	 * The fields from title to coverUrl are copied from the album row in albumReady. They are then
	 * read by the thumbnail click listener, initAvatar and createTabs.
	 */
	private String title;
	private String sevenDigitalUrl;
	private String description;
	private String fullsize;
	private String recordLabel;
	private String releaseYear;
	private String coverUrl;
	private PreferenceManager prefMan;
	private DiscographyModel dataModel;
	private DataRow item;
	
	
	/**
	 * Rebuilds the tabs with the Comments tab selected, after a comment has been posted.
	 */
	private Runnable reloadComments = new Runnable() {
		public void run() {
			createTabs(true);
		}
	};
	
	/**
	 * Runs on a data failure, or when the album id is absent from the feed; the header stays
	 * unfilled and no tabs are built.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable albumReady = new Runnable() {
		@Override
		public void run() {
			// Each value is read from the feed row by field name; the isEmpty checks below decide
			// which parts of the header appear.
			title = item.getValue("title");
			sevenDigitalUrl = item.getValue("7digital_url");
			coverUrl = item.getValue("cfimage");
			description = item.getValue("description");
			fullsize = item.getValue("fullsize");
			recordLabel = item.getValue("record_label");
			releaseYear = item.getValue("release_year");
			
			if (!Utils.isEmpty(title)) {
				titleTxt.setText(title);
			} else {
				titleTxt.setVisibility(View.GONE);
			}
			
			
			// Without a cover URL, no click listener is set and the image wrapper keeps its layout
			// visibility.
			if (!Utils.isEmpty(coverUrl)) {
				initAvatar();
				
				thumb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, ImagePreview.class);
						intent.putExtra(IntentExtras.get("thumbnail"), fullsize);
						intent.putExtra(IntentExtras.get("id"), "");
						intent.putExtra(IntentExtras.get("title"), "");
						startActivity(intent);
					}
				});
	
				imageWrapper.setBackgroundResource(R.drawable.shadow_bottom);
				imageWrapper.setVisibility(View.VISIBLE);
			}
			
			// Year and label are joined with a space, so 2010 and Label give "2010 Label". If
			// either is empty, only releaseYear is shown, so a label with no year leaves the
			// subtitle empty.
			if (!Utils.isEmpty(releaseYear) && !Utils.isEmpty(recordLabel)) {
				releaseYear = StringHelper.build(releaseYear
											   , " "
											   , recordLabel);
			}
			recordLabelTxt.setText(releaseYear);
			recordLabelTxt.setTextColor(Color.GRAY);
			
			// The share title and email body are set only now, because the listener was created in
			// onCreate before the title was known.
			shareClickListener.setItemTitle(title);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(title));
		
			// Passing false selects the Info tab; createTabs also hides the progress spinner.
			createTabs(false);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_preview);
		
		itemType = 0;
		// extras is inherited; its guid value names the album to load.
		itemId = extras.getString(IntentExtras.get("guid"));
		// The null check keeps a single listener if onCreateOptionsMenu ran first, so both places
		// share the same instance.
		if (shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, itemId, this);
		
		// initTabHost must run before createTabs uses mTabHost.
		super.initTabHost();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		header = (LinearLayout) findViewById(R.id.header_container);
		header.setBackgroundColor(confMan.getHeaderColor());
		thumb = (ThreadedImageView) findViewById(R.id.thumb);
		imageWrapper = (LinearLayout) findViewById(R.id.image_wrapper);
		titleTxt = (TextView) findViewById(R.id.title);
		recordLabelTxt = (TextView) findViewById(R.id.subtitle);
		
		setHeaderPadding();
		configActionBar();

		getAlbum();
	}
	
	
	/**
	 * Shows the spinner, then asks DataAccess for the detail feed with this activity as the
	 * callback; results arrive in onDataReady or onDataError.
	 */
	private void getAlbum() {
		progress.setVisibility(View.VISIBLE);
		
		String url = confMan.getDiscographyDetailUrl(itemId);
		DataAccess.getInstance().getData(url, false, AppSections.DISCOGRAPHY_PREVIEW, this);
	}
	
	
	/**
	 * Landscape uses smaller top and bottom padding (10 and 7 instead of 15). This is called again
	 * from handleConfigurationChange on rotation.
	 */
	private void setHeaderPadding() {
		if (Utils.isLandscapeMode(context)) {
			header.setPadding(15, 10, 15, 7);
		} else {
			header.setPadding(15, 15, 15, 15);
		}
	}
	
	
	/**
	 * Sizes the thumbnail to fit a 72x72 box, or a 50x50 box in landscape, keeping the cached
	 * bitmap's aspect ratio. It is rerun on rotation.
	 */
	private void initAvatar() {
		// Clears views left by an earlier call, so a rerun does not stack them.
		thumb.removeAllViews();
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		int imgHeight = 72;
		int imgWidth = 72;
		if (Utils.isLandscapeMode(context)) {
			imgHeight = 50;
			imgWidth = 50;
		}
		
		if (!Utils.isEmpty(coverUrl)) {
			Bitmap imgBitmap = ImageAccess.getInstance().getImage(coverUrl, context);
			// If the bitmap is not cached yet, the full box is used.
			if (imgBitmap != null) {
				// keep the cover's aspect ratio within the bounding box
				int newImgWidth = (imgBitmap.getWidth() * imgHeight) / imgBitmap.getHeight();
				
				// For a 200x100 cover, newImgWidth is 144, which is too wide, so the height
				// becomes 72*72/144 = 36 at width 72. For a 100x200 cover it is 36, so the width
				// becomes 36 at height 72.
				if (newImgWidth > imgWidth)
					imgHeight = (imgWidth * imgHeight) / newImgWidth;
				else
					imgWidth = newImgWidth;
			}
			
			thumb.init(3, -1, imgWidth, imgHeight);
			thumb.setImageUrl(coverUrl);
		}
	}
	
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	
	@Override
	public void onDataReady(Object data) {
		dataModel = (DiscographyModel) data;
		
		item = dataModel.getItem(itemId);
		if (item != null) {
			handler.post(albumReady);
		} else {
			handler.post(error);
		}
	}
	
	
	@Override
	protected void handleConfigurationChange() {
		setHeaderPadding();
		initAvatar();
	}
	
	
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		handler.post(reloadComments);
		shareClickListener.execute("comment", commentBody);
	}

	@Override
	public void onItemShared() {
	}
	
	@Override
	public void onFavoriteSuccess(String serverResponse) {
	}
	
	/**
	 * A successful like is passed on to the share listener as a like action.
	 */
	@Override
	public void onLikedSuccess(String serverResponse) {
		shareClickListener.execute("like");
	}
	
	
	/**
	 * prefMan and commentClickListener are created in onCreateOptionsMenu, so these branches
	 * depend on the menu having been built.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {	
			case 118:
				if (data != null && data.getData() != null) {
					// The returned content URI is turned into a file path and handed to the
					// comment listener as the picture to upload.
					String picturePath = StringHelper.getRealPathFromURI(data.getData(), this);
					
					commentClickListener.setUploadPictureUri(picturePath);
				}
				break;
			case RequestCodes.SHARE:
				// Sharing happens only for a logged-in user whose result carries a non-empty
				// accountType naming the social account.
				if (prefMan.isLoggedIn()) {
					if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
						String shareType = data.getStringExtra(IntentExtras.get("accountType"));
						if (!Utils.isEmpty(shareType))
							shareClickListener.socialShare(shareType);
					}
				}
				break;
			case RequestCodes.COMMENT:
				if (prefMan.isLoggedIn())
					commentClickListener.execute();
				break;
			default:
				break;
		}
	} 	

	
	/**
	 * Builds four actions in order: comment, share, favorite and like. It also creates prefMan and
	 * rereads itemId from the intent.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		prefMan = new PreferenceManager(context);
		
		String parentId = "0"; 
		String controller = "DiscDetailViewController";
		
		itemId = extras.getString(IntentExtras.get("guid"));
		
		menu.clear();
		
		commentClickListener = new OnCommentClickListener(this, itemId, parentId, "discography", this);
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		if (shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, itemId, this);
		MoroMenuItem shareMenuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, shareMenuItem);

		// favorite state is stored per controller and item
		String favKey = StringHelper.build("favortie", "_", controller, "_", itemId);

		// A favorited item gets a tinted icon from ThemeManager; otherwise the plain resource is
		// used.
		if (prefMan.getBooleanPreference(favKey)) {
			Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite), iconD, new OnFavoriteClickListener(this, itemId, controller, this));
		} else {
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, new OnFavoriteClickListener(this, itemId, controller, this));
		}

		menuHelper.addMenuOption(menu, moroMenuItem);
		
		OnLikeClickListener likeListener = new OnLikeClickListener(context, itemId, controller, this);
		MoroMenuItem likeMenuItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
		// The like item shows a custom view from LikeActionHelper, which is given the same
		// listener.
		LikeActionHelper likeActionHelper = new LikeActionHelper(context, itemId, controller, likeListener);
		likeMenuItem.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, likeMenuItem);
		

		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Clears and rebuilds both tabs on every call. It passes the album fields to the Info tab and
	 * the guid to the Comments list, then hides the spinner.
	 */
	private void createTabs(boolean isReloadComments) {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Intent info = new Intent(context, ItemsInfo.class);
		info.putExtra(IntentExtras.get("hasBackground"), hasBackgroundImage());
		info.putExtra(IntentExtras.get("itemId"), itemId);
		info.putExtra(IntentExtras.get("description"), description);
		info.putExtra(IntentExtras.get("itemType"), itemType);
		info.putExtra(IntentExtras.get("sevenDigitalUrl"), sevenDigitalUrl);
		
		TabView tabView = new TabView(this);
		String caption = getString(R.string.info);
		tabView.init(caption, 0);
		mTabHost.addTab(mTabHost.newTabSpec(caption)
								.setIndicator(tabView)
								.setContent(info));
		
		Intent comments = new Intent(context, CommentsList.class);
		comments.putExtra(IntentExtras.get("bgFromParent"), hasBackgroundImage());
		comments.putExtra(IntentExtras.get("guid"), itemId);
		comments.putExtra(IntentExtras.get("comment_type"), AppSections.DISCOGRAPHY);
		// The receiver has no Handler, so its callback is not routed through the activity's
		// handler. A result code of 120 with a non-empty commentBody shares that comment.
		comments.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
		    @Override
		    protected void onReceiveResult(int resultCode, Bundle resultData) {
		    	if (120 == resultCode) {
		    		if (!Utils.isEmpty(resultData.getString(IntentExtras.get("commentBody")))) {
		    			String commentBody = resultData.getString(IntentExtras.get("commentBody"));
		    			shareClickListener.execute("comment", commentBody);
	    			}
	    		}
		    }
		});
		TabView tabView1 = new TabView(this);
		caption = getString(R.string.comments);
		tabView1.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption)
								.setIndicator(tabView1)
								.setContent(comments));
		
		// After a posted comment (true), the Comments tab at index 1 is shown; otherwise the Info
		// tab is shown.
		if (isReloadComments) {
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.setCurrentTab(0);
		}
		
		progress.setVisibility(View.GONE);
	}
	
}
