/*
 * Shows the detail screen for one item. onCreate reads the item id and type from the launch extras
 * and asks DataAccess for the item detail feed, with this activity as the listener. onDataReady
 * looks up the row for that id and posts either itemReady or error to the handler. itemReady fills
 * the header (thumbnail, title and subtitle), primes the share listener and builds the Info and
 * Comments tabs. The options menu wires up comment, share, favorite and like actions. Posted
 * comments and likes are forwarded to the share listener, and activity results are routed back to
 * the comment and share listeners.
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
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsModel;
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

public class ItemsPreview extends AbstractFragmentTabActivity implements
		OnUserActionCommentPost, OnUserActionSharing,
		OnUserActionFavorite , OnUserActionLiked {

	public static final String TAG = ItemsPreview.class.getName();
	
	private ThreadedImageView imageView;
	private TextView titleTxt;
	private TextView subTitleTxt;
	private RelativeLayout progress;
	private LinearLayout header;
	private LinearLayout imageWrapper;
    /**
     * Filled by itemReady from the fetched row and passed to the Info and Comments tab intents, so
     * it is only set once the data has arrived.
     */
    private String description;
    private String likes;
    
	private String itemId;
	private String image;
	private String title;
	private String subtext;
	/**
	 * Assigned in onCreateOptionsMenu; onActivityResult reads it, so the menu must have been built
	 * first.
	 */
	private PreferenceManager prefMan;
	/**
	 * Created lazily by whichever of onCreate or onCreateOptionsMenu runs first. Both paths check
	 * for null, so every share, comment and like callback reaches the same instance.
	 */
	private OnShareClickListener shareClickListener;
	private OnCommentClickListener commentClickListener;
	private ItemsModel dataModel;
	/**
	 * The row matching itemId, set off the UI thread in onDataReady and read later by itemReady on
	 * the handler.
	 */
	private DataRow item;
    private int itemType;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_preview);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
        configActionBar();
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        header = (LinearLayout) findViewById(R.id.header_container);
        header.setBackgroundColor(confMan.getHeaderColor());
        imageView = (ThreadedImageView) findViewById(R.id.thumb);
        imageWrapper = (LinearLayout) findViewById(R.id.image_wrapper);
        
        // extras and confMan come from the base activity; keys are mapped through IntentExtras.get
        // rather than used as literal strings.
        itemId = extras.getString(IntentExtras.get("guid"));
        itemType = extras.getInt(IntentExtras.get("itemType"));
        
        if(shareClickListener==null) shareClickListener= new OnShareClickListener(this, itemId, this);
        // The tab host must be initialised here, before createTabs uses mTabHost when the data
        // arrives.
        super.initTabHost();
        setHeaderPadding();
        // The request is asynchronous; the progress spinner stays visible until a posted runnable
        // changes it.
        getItem();
    }
    
    private void getItem(){
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getItemsDetailUrl(itemId);
		DataAccess.getInstance().getData(url, false, AppSections.ITEMS_PREVIEW, this);
	}

	private void setHeaderPadding(){
		if(Utils.isLandscapeMode(context)){
			header.setPadding(15, 10, 15, 7);
		}else{
			header.setPadding(15, 15, 15, 15);
		}
	}
	
	/**
	 * Sizes the thumbnail box to a 50x50 bound in landscape or 72x72 in portrait, then fits the
	 * cached bitmap's aspect ratio inside it. For a 200x100 bitmap in portrait, newImgWidth =
	 * 200*72/100 = 144, which is over 72, so the height becomes 72*72/144 = 36 and the box is
	 * 72x36. For a 100x200 bitmap, newImgWidth = 36 and the box is 36x72. If no bitmap is cached,
	 * the box stays square. Integer division truncates.
	 */
	private void initAvatar() {
		// handleConfigurationChange calls this again on rotation, so views added by an earlier
		// call are cleared first.
		imageView.removeAllViews();
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		int imgHeight;
		int imgWidth;
		if(Utils.isLandscapeMode(context)){
			imgHeight = 50;
			imgWidth = 50;
		}else{
			imgHeight = 72;
			imgWidth = 72;
		}
		
		// With an empty image URL nothing is initialised, and the view keeps whatever it already
		// showed.
		if (!Utils.isEmpty(image)) {
			Bitmap imgBitmap = ImageAccess.getInstance().getImage(image,context);
			if(imgBitmap!=null){
				int newImgWidth = imgBitmap.getWidth() * imgHeight / imgBitmap.getHeight();
				if(newImgWidth > imgWidth) imgHeight = imgWidth * imgHeight / newImgWidth;
				else 					   imgWidth = newImgWidth;
			}
			imageView.init(3, -1, imgWidth , imgHeight);
			imageView.setImageUrl(image);
		}
	}
	
	/**
	 * Rebuilds both tabs from scratch on every call, so the intents always carry the current
	 * description and likes.
	 */
	private void createTabs(boolean isReloadComments){
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Intent info = new Intent(context, ItemsInfo.class);
		info.putExtra(IntentExtras.get("itemId"), itemId);
		info.putExtra(IntentExtras.get("description"), description);
		info.putExtra(IntentExtras.get("itemType"), itemType);
		
		TabView tabView = new TabView(this);
        String caption = getString(R.string.info);
        tabView.init(caption, 0);
        mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(info));
        
        
        final Intent comments = new Intent(context, CommentsList.class);
        
		// Only when rebuilding after a successful comment post does the comments intent carry
		// FLAG_ACTIVITY_CLEAR_TOP.
		if(isReloadComments) comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		comments.putExtra(IntentExtras.get("comment_type"), "item");
		comments.putExtra(IntentExtras.get("guid"), itemId);
		comments.putExtra(IntentExtras.get("initiator"), AppSections.ITEMS);
		comments.putExtra(IntentExtras.get("likes"), likes);
		
		// The receiver is created with a null handler, so onReceiveResult runs on whatever thread
		// sends the result. Only result code 120 with a non-empty commentBody is forwarded to the
		// share listener; any other result is ignored.
		comments.putExtra(IntentExtras.get("resultReceiver"), 
        		new ResultReceiver(null){
        			@Override
        			protected void onReceiveResult(int resultCode, Bundle resultData) {
        				if(120 == resultCode &&
        						!Utils.isEmpty(resultData.getString(IntentExtras.get("commentBody")))){
        					String commentBody = resultData.getString(IntentExtras.get("commentBody"));
        					shareClickListener.execute("comment", commentBody);
        				}
        			}
        		});
		
        tabView = new TabView(this);
        caption = getString(R.string.comments);
        tabView.init(caption, 1);
        mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(comments));
        
    	// A reload selects the Comments tab (index 1) so the user sees the new comment; otherwise
    	// the Info tab is shown.
    	if(isReloadComments) mTabHost.setCurrentTab(1);
    	else mTabHost.setCurrentTab(0);
	}

	@Override
    protected void handleConfigurationChange(){ 
		setHeaderPadding();
		initAvatar();
    }
	
	@Override
	public void onCommentPostedSuccessfully(final String commentBody) { 
		// Rebuilds the tabs with Comments selected, then hands the body to the share listener.
		createTabs(true);
		shareClickListener.execute("comment", commentBody); 
	}

	@Override
	public void onItemShared() {}
	
	@Override
	public void onFavoriteSuccess(String serverResponse) {}
	
	@Override
	public void onDataError(Exception e) {
		// Posted so the progress view is changed on the handler's thread rather than the
		// callback's.
		handler.post(error);
	}
	
	/**
	 * Runs off the UI thread, so view work is posted to the handler; if the model has no row for
	 * itemId, the error path runs instead.
	 */
	@Override
	public void onDataReady(Object data) {
		dataModel = (ItemsModel)data;
		item = dataModel.getItem(itemId);
		handler.post(item != null ? itemReady : error);
	}
	
	
	private Runnable error =new Runnable(){
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Runs on the handler once item is non-null, copying its fields into the activity before any
	 * view uses them.
	 */
	private Runnable itemReady = new Runnable(){
    	@Override
    	public void run(){
    		
    		image = item.getValue("img");
    		title = item.getValue("title");
	  		subtext = item.getValue("subtext");
	        likes = item.getValue("likes");
	        description = item.getValue("description");
	        
	        
	        // The image, its click-through to ImagePreview and the shadowed wrapper are set up
	        // only when the row has an image. Otherwise the wrapper's visibility stays as the
	        // layout defines it.
	        if(!Utils.isEmpty(image)){
	        	initAvatar();
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent preview = new Intent(context,ImagePreview.class);
						preview.putExtra(IntentExtras.get("thumbnail"), image);
						preview.putExtra(IntentExtras.get("id"), "");
						preview.putExtra(IntentExtras.get("title"), "");
						startActivity(preview);
					}
				});
				imageWrapper.setBackgroundResource(R.drawable.shadow_bottom);
				imageWrapper.setVisibility(View.VISIBLE);
			}
	        
	        titleTxt = (TextView) findViewById(R.id.title);
			titleTxt.setText(title);
				
			subTitleTxt = (TextView) findViewById(R.id.subtitle);
			subTitleTxt.setText(subtext);
			subTitleTxt.setTextColor(Color.GRAY);
			// The subtitle is hidden when empty, so no blank grey line is left under the title.
			if(Utils.isEmpty(subtext)) subTitleTxt.setVisibility(View.GONE);

			
			// The share listener gets the title and email body before the tabs are built, so
			// sharing from the menu or the comment receiver uses them.
			shareClickListener.setItemTitle(title);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(title));
			
			createTabs(false);
		}
	};
	
	/**
	 * Rebuilds the whole menu each time. The controller comes from the extras; if absent, it is
	 * chosen by itemType: 5 gives "SpeakersDetailViewController", 6 gives
	 * "DirectoryDetailViewController", and any other value, including 1, gives
	 * "ItemDetailViewController".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		prefMan = new PreferenceManager(context);
		
		itemId = extras.getString(IntentExtras.get("guid"));
		itemType = extras.getInt(IntentExtras.get("itemType"));
		String controller = extras.getString(IntentExtras.get("controller"));
		String commentType = "item";
		switch (itemType) {
			case 1: 
				if(Utils.isEmpty(controller)) controller = "ItemDetailViewController";
				break;
			case 5: 
				if(Utils.isEmpty(controller)) controller = "SpeakersDetailViewController";
				break;
			case 6: 
				if(Utils.isEmpty(controller)) controller = "DirectoryDetailViewController";
				break;
			default: 
				if(Utils.isEmpty(controller)) controller = "ItemDetailViewController";
				break;
		}

		// Clearing first keeps repeated calls from adding the options twice.
		menu.clear();
		
		// Kept in a field because onActivityResult re-runs it after login or attaches a picked
		// picture to it.
		commentClickListener = new OnCommentClickListener(this, itemId, "0", commentType, this);
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		if(shareClickListener==null) shareClickListener= new OnShareClickListener(this, itemId, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);

		// The key joins the literal prefix, controller and itemId with underscores. When that
		// boolean preference is true, the favorite option gets a colored icon; otherwise it gets
		// the plain one.
		String favKey = StringHelper.build("favortie","_",controller ,"_",itemId);
		if(prefMan.getBooleanPreference(favKey)){
			Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.favorite_icon, true);
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite), iconD, new OnFavoriteClickListener(this, itemId, controller, this));
		}else{
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, new OnFavoriteClickListener(this, itemId, controller, this));
		}
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		OnLikeClickListener likeListener = new OnLikeClickListener(context, itemId, controller, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
		// The like option shares one listener with a LikeActionHelper and shows that helper's view
		// in place of a plain icon.
		LikeActionHelper likeActionHelper = new LikeActionHelper(context, itemId, controller, likeListener);
		moroMenuItem.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * COMMENT retries the comment action only if the user is now logged in. SHARE shares to the
	 * returned account type when one is present and non-empty. Code 118 turns a picked content URI
	 * into a file path and attaches it to the comment listener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCodes.COMMENT: 
			if(prefMan.isLoggedIn()) commentClickListener.execute(); 
			break;
		case RequestCodes.SHARE: 
			if(prefMan.isLoggedIn() && data!=null && data.hasExtra(IntentExtras.get("accountType"))){
				String shareType = data.getStringExtra(IntentExtras.get("accountType"));
				if(!Utils.isEmpty(shareType)) shareClickListener.socialShare(shareType);
			}
			break;
		case 118:
			if(data!=null && data.getData()!=null){
				commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
			}
			break;
		}
	}

	@Override
	public void onLikedSuccess(String serverResponse) {
		// A successful like is passed to the share listener as a "like" action.
		shareClickListener.execute("like");
	}
}
