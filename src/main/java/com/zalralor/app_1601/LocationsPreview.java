/*
 * Shows a detail screen for one location, whose id comes from the "guid" intent extra. onCreate
 * sets up the layout and header, then getLocation requests the detail data in the background.
 * onDataReady picks this location's row and posts locationReady to the UI handler, which sets the
 * header, title and share data and builds an info tab and a comments tab. The options menu adds
 * comment, share, favorite and like actions. shareClickListener is shared by the menu, the
 * comments result receiver and the like callback, and onActivityResult resumes a comment or share
 * after login.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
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
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsModel;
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

/**
 * The shared fields are filled in stages: views in onCreate, the data row in onDataReady, and
 * prefMan and commentClickListener only in onCreateOptionsMenu.
 */
public class LocationsPreview extends AbstractFragmentTabActivity implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked{
	public static final String TAG = LocationsPreview.class.getName();
	private OnShareClickListener shareClickListener;
	private ThreadedImageView headerImage;
	private String itemId;
	private String headerUrl;
	private LocationsModel dataModel;
	private PreferenceManager prefMan;
	private DataRow item;
	private OnCommentClickListener commentClickListener;
	private RelativeLayout progress;
	
	/**
	 * Runs on the UI thread via handler; a failed load only hides the spinner and leaves the tabs
	 * unbuilt.
	 */
	private Runnable error = new Runnable() {
        public void run() {
        	progress.setVisibility(View.GONE);
        }
    };
    
    /**
     * Must run only after onDataReady has set item, since every value below is read from it.
     */
    private Runnable locationReady = new Runnable() {
		public void run() {
        	// initAvatar already ran in onCreate before headerUrl was set, so it runs again here
        	// with the real URL.
        	headerUrl = item.getValue("imgurl");
        	initAvatar();
        	String name = item.getValue("name");
        	String address = item.getValue("address");
        	String city = item.getValue("city");
        	String state = item.getValue("state");
        	String country = item.getValue("country");
        	String postal_code = item.getValue("postal_code");
        	
        	StringBuffer locationBody = new StringBuffer(address.trim()).append("\n");
        	locationBody.append(city);
		
    	    if (!Utils.isEmpty(state)) {
    	    	locationBody.append(", ").append(state).append("  ");
    	    }
    	    locationBody.append(postal_code);
    	    if (!Utils.isEmpty(country)) {
    	    	locationBody.append("\n").append(country);
    	    }
    	    // The location name becomes both the action bar title and the share subject, and the
    	    // whole row is handed to the share listener as the extra item.
    	    getSupportActionBar().setTitle(name);
	    	shareClickListener.setItemTitle(name);	        	
	    	shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(name));
	    	shareClickListener.setAddContact(true);
	    	shareClickListener.setAdditionalItem(item);
            // Passing false opens the info tab first.
            createTabs(false);
            progress.setVisibility(View.GONE);        
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		
		setContentView(R.layout.tabbed_detail_view);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();	
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		headerImage = (ThreadedImageView) this.findViewById(R.id.header_image);	
		
		initAvatar();
		
		
		// shareClickListener may already exist if onCreateOptionsMenu ran first, hence the null
		// check.
		itemId = extras.getString(IntentExtras.get("guid"));
		if(shareClickListener==null)
			shareClickListener=new OnShareClickListener(this, itemId, this);
		
		configActionBar();
		getLocation();
		
	}
	
	private void getLocation(){
		
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getLocationsDetailUrl(itemId);
		
		// Results come back through onDataReady or onDataError on another thread.
		DataAccess.getInstance().getData(url, false, AppSections.LOCATIONS_PREVIEW, this, DataAccess.TIMEOUT_EXT);
	}
	
	/**
	 * Rebuilds both tabs from scratch on every call. With isReloadComments true (after a comment
	 * is posted), the comments intent gets FLAG_ACTIVITY_CLEAR_TOP and tab 1 is selected;
	 * otherwise tab 0 is selected.
	 */
	private void createTabs(boolean isReloadComments){
		mTabHost.setCurrentTab( 0 );
		mTabHost.clearAllTabs();
		Intent intent = new Intent( context, LocationsInfo.class );
		intent.putExtra(IntentExtras.get("object"), item);
		TabView tv;
		tv = new TabView(this);
		String caption = getString( R.string.info );
		tv.init( caption, 0 );
		mTabHost.addTab( mTabHost.newTabSpec( caption )
				.setIndicator( tv ).setContent( intent ) );
		intent = new Intent( context, CommentsExtension.class);
		
		if (isReloadComments) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		// Lets the comments tab report back. Only result code 120 with a non-empty "commentBody"
		// reaches shareClickListener.execute("comment", body); any other code or an empty body is
		// ignored. With a null handler, onReceiveResult runs on whichever thread sends the result.
		intent.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
	            @Override
	            protected void onReceiveResult(int resultCode, Bundle data) {
	                if (120 == resultCode) {
	                    if (!Utils.isEmpty(data.getString(IntentExtras.get("commentBody")))) {
	                    	String commentBody = data.getString(IntentExtras.get("commentBody"));
	                    	shareClickListener.execute("comment", commentBody);
	                    } 
	                }
	            }
	        });		
		
		intent.putExtra(IntentExtras.get("comment_type"), "locations");
		intent.putExtra(IntentExtras.get("guid"), itemId);
		intent.putExtra(IntentExtras.get("bgFromParent"), true);
		
		TabView commentsTabView = new TabView(this);
		String commentsCaption = getString( R.string.comments );
		commentsTabView.init( commentsCaption, 1 );
		mTabHost.addTab( mTabHost.newTabSpec( commentsCaption )
				.setIndicator( commentsTabView ).setContent( intent ) );
		
		if( isReloadComments ) {
            mTabHost.setCurrentTab( 1 );
        } else {
        	mTabHost.setCurrentTab( 0 );
        }
	}	
	

	/**
	 * Does nothing when headerUrl is empty or "0". removeAllViews clears the header first, so
	 * repeated calls on configuration changes do not stack content.
	 */
	private void initAvatar(){
		if (!Utils.isEmpty(headerUrl) && !headerUrl.equals("0")){
			headerImage.removeAllViews();
			int deviceHeight = Utils.getDeviceHeight(context);
			boolean portrait;
			if (Utils.isLandscapeMode(context)) {
				portrait = false;
			} else {
				portrait = true;
			}
			
			// In landscape the header is only shown on tall screens
			final boolean showHeader;
			// Example: portrait always shows the header with FIT_XY. In landscape, a device height
			// of 700 shows it with CENTER_CROP, while 600 hides it because the test is strictly
			// greater than 600.
			if (portrait) {
				headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
				showHeader = true;
			} else if (!portrait && deviceHeight > 600) {
				headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				showHeader = true;
			} else {
				showHeader = false;
			}
			if (showHeader) {
				headerImage.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28F));
            	headerImage.setImageUrl(headerUrl);
            	headerImage.setVisibility(View.VISIBLE);
			} else {
				headerImage.setVisibility( View.GONE );

			}
		}
	}

    @Override
    protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}
    
    
	@Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }

    @Override
    public void onDataReady(Object object) {
    	
    	// The cast assumes the DataAccess section LOCATIONS_PREVIEW always delivers a
    	// LocationsModel, and the row is looked up by the same itemId used for the request URL.
    	dataModel = (LocationsModel)object;
    	item = dataModel.getLocation(itemId);
    	handler.post(locationReady);
    }
    
    /**
     * Rebuilds the tabs with the comments tab reloaded and selected, then reports the posted
     * comment through the share listener.
     */
    @Override
	public void onCommentPostedSuccessfully(String commentBody) {
		createTabs(true);
		shareClickListener.execute("comment", commentBody);		
	}
    
    /**
     * Orientation may have flipped, so the header's visibility and scale type are decided again.
     */
    @Override
	protected void handleConfigurationChange() {
		initAvatar();
	}

	/**
	 * prefMan and commentClickListener are assigned only here, and onActivityResult uses them, so
	 * it depends on this menu having been built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		prefMan = new PreferenceManager(context);
		itemId = extras.getString(IntentExtras.get("guid"));
		
	    String controller = "LocationsDetailViewController";
	    menu.clear();
	    Drawable iconD = null;
	    MoroMenuItem menuItem;
		commentClickListener = new OnCommentClickListener(this, itemId, "0", "locations", this);
		menuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, menuItem);
		
		if(shareClickListener==null)
			shareClickListener=new OnShareClickListener(this, itemId, this);	
		
		menuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, menuItem);
		
		
		// The favorite state is a boolean preference keyed by "favortie", the controller and the
		// item id joined with "_". For item "42" the key is
		// "favortie_LocationsDetailViewController_42", and true shows the coloured favorite icon.
		if (prefMan.getBooleanPreference(StringHelper.build("favortie", "_", controller, "_", itemId))) {
			iconD = ThemeManager.getColoredBitmap(R.drawable.favorite_icon, true);	
			menuItem = new MoroMenuItem(getString(R.string.favorite), iconD, new OnFavoriteClickListener(this, itemId, controller, this));
			menuHelper.addMenuOption(menu, menuItem);
		} else {
			menuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, new OnFavoriteClickListener(this, itemId, controller, this));
			menuHelper.addMenuOption(menu, menuItem);
		}
		// The like entry shows the custom view from LikeActionHelper, which is wired to the same
		// likeListener as the menu item.
		OnLikeClickListener likeListener = new OnLikeClickListener(context, itemId, controller, this);
		menuItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
		LikeActionHelper likeActionHelper = new LikeActionHelper(context, itemId, controller, likeListener);
		menuItem.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, menuItem);
		    
	return super.onCreateOptionsMenu(menu);
	}
		
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Comment action resumed after login
			case RequestCodes.COMMENT: {
				if (prefMan.isLoggedIn()) {
		        	commentClickListener.execute();
				}
	        	break;
			}
			// Picture picked for the comment
			case 118: {
				if (null != data && null != data.getData()) {
					String realPath = StringHelper.getRealPathFromURI(data.getData(), this);
					commentClickListener.setUploadPictureUri(realPath);
				}
				break;
			}
			// Social share resumed after login
			case RequestCodes.SHARE: {
				// Social sharing resumes only when the user is now logged in and the result
				// carries a non-empty accountType naming the service.
				if (prefMan.isLoggedIn() && null != data && data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));					
					if (!Utils.isEmpty(shareType)) {
						shareClickListener.socialShare(shareType);
					}
				}
				break;
			}
		}
    }
	
	@Override
    public void onItemShared() {}
    
    @Override
    public void onFavoriteSuccess(String response) {}

    /**
     * A successful like is also reported through the share listener as a "like" action.
     */
    @Override
    public void onLikedSuccess(String response) {
		shareClickListener.execute("like");
    }
}
