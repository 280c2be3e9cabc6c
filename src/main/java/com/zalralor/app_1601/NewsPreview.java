/*
 * Displays one news item. onCreate reads the guid and type from the launch extras, builds the
 * header views and a WebView, and passes the detail URL to DataAccess with this activity as the
 * callback. onDataReady looks the item up by guid in the returned NewsModel and posts newsReady.
 * newsReady fills in the title, the elapsed-time stamp, the comment row and the HTML body, then
 * posts showWebView to swap the progress panel for the content. The options menu owns the comment,
 * share, favorite and like listeners, and onActivityResult resumes a comment or share once a login
 * or picker screen returns.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.NewsModel;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.MoroWebViewClient;

import java.util.ArrayList;
import java.util.List;

public class NewsPreview extends AbstractFragmentActivity 
	implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked{
	
	public static final String TAG = NewsPreview.class.getName();

	private WebView webView;
	private String guid;
	private RelativeLayout progress;
	private TextView title;
	private TextView timestamp;
	private ImageView commentIcon;
	private ImageView commentArrow;
	private DataRow item;
	private RelativeLayout commentDividerTop;
	private RelativeLayout commentDividerBottom;
	private RelativeLayout headerWrapper;
	private TextView commentLabel;
	private TextView commentCount;
	private RelativeLayout commentWrapper;
	/**
	 * Captured once in onCreate, right after initBackground, and passed to every ViewBuilder
	 * row-colour call in newsReady.
	 */
	private boolean hasCustomBgImage;
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;
	private String newsType;
	/**
	 * Never reassigned in this class, so every comment listener built in the menu receives "0" as
	 * its parent.
	 */
	private String parentId = "0";
	/**
	 * Null until newsReady copies the item's "id"; commentListener sends whatever value it holds
	 * at click time to Comments.
	 */
	private String id;
	private PreferenceManager prefMan;
	private NewsModel dataModel;
	/**
	 * Becomes true the first time newsReady reattaches the media player. onResume reattaches only
	 * after that, so resuming before the news has loaded does not attach the player early.
	 */
	private boolean initialized;
	private MediaPlayerLayout mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_preview);
        
        // Without extras, guid stays null when getNews builds the detail URL below.
        if (extras != null) {
        	newsType = extras.getString(IntentExtras.get("newsType"));
        	guid = extras.getString(IntentExtras.get("guid"));
        	// Creating the share listener here lets onCreateOptionsMenu reuse it instead of
        	// building a second one. The item title and message body set in newsReady therefore
        	// land on the same instance the menu holds.
        	if (shareClickListener == null) {
        		shareClickListener = new OnShareClickListener(this, guid, this);
        	}
        }
        
		super.initBackground();
		ViewBuilder.windowBackground(findViewById(R.id.container));
        hasCustomBgImage = hasBackgroundImage();
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        title = (TextView) findViewById(R.id.title);
		timestamp = (TextView) findViewById(R.id.timestamp);
		headerWrapper = (RelativeLayout) findViewById(R.id.header_wrapper);
		commentWrapper = (RelativeLayout) findViewById(R.id.comment_wrapper);
		commentLabel = (TextView) findViewById(R.id.comment_label);
		commentCount = (TextView) findViewById(R.id.comment_count);
		commentIcon = (ImageView) findViewById(R.id.icon);
		commentArrow = (ImageView) findViewById(R.id.comment_arrow);
		commentDividerTop = (RelativeLayout) findViewById(R.id.comment_divider_top);
		commentDividerBottom = (RelativeLayout) findViewById(R.id.comment_divider_bottom);
		// Also rerun from handleConfigurationChange, so the header padding follows every rotation.
		setHeaderPadding();
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.webview_container);
		// The WebView is created in code and added to the container at full width and content
		// height. Its client and JavaScript setting are applied before any page is loaded in
		// newsReady.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MoroWebViewClient());
		rl.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		configActionBar();
		// getNews runs last, after every view field is assigned, because the callbacks it triggers
		// use those fields.
		getNews();
    }
	
	private void getNews(){
		// The progress panel stays up until showWebView or error hides it.
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getNewsDetailUrl(guid);
		// This activity receives the result through onDataReady or onDataError.
		DataAccess.getInstance().getData(url, false, AppSections.NEWS_PREVIEW, this);
	}
	
	private void setHeaderPadding(){
		// setPadding takes raw pixels. Landscape gets 12 on every side; portrait gets 12 left and
		// right and 20 top and bottom.
		if (Utils.isLandscapeMode(context)) {
			headerWrapper.setPadding(12, 12, 12, 12);
		} else{
			headerWrapper.setPadding(12, 20, 12, 20);
		}
	}
	
	@Override
	protected void handleConfigurationChange() {
		setHeaderPadding();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The media player is released before the WebView is destroyed.
		if (mediaPlayer!=null){
			mediaPlayer.cleanup();
		}
		// Setting webView to null is what onDataReady and the posted runnables check, so a
		// response that arrives or is still queued after destroy is dropped.
		webView.destroy();
		webView = null;
	}

	@Override
	public void onDataError(Exception e) {
		// The exception is dropped; the only visible effect is that the progress panel is hidden
		// on the handler's thread.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The view work is posted to handler rather than done here. If the model holds no row for
		// this guid, the error path runs instead of newsReady.
		if (webView!=null){
			dataModel = (NewsModel) data;
			item = dataModel.getData(guid);
			if (item==null){
				handler.post(error);
			} else{
				handler.post(newsReady);
			}
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getNewsBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (initialized && mediaPlayer!=null){
			mediaPlayer.reattach();
		}
	}
	
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		MoroToast.makeText(R.string.comment_has_been_posted, Toast.LENGTH_SHORT);
		Intent intent = new Intent(context, Comments.class);
		intent.putExtra(IntentExtras.get("comment_type"), newsType);
		intent.putExtra(IntentExtras.get("guid"), guid);
		startActivity(intent);
	}

	@Override
	public void onItemShared() {	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onActivityResult reads prefMan and commentClickListener, and both are first assigned in
		// this method, so that method depends on the menu having been built.
		prefMan = new PreferenceManager(context);
		        
		// Rereading the extras means each menu rebuild resets newsType and guid to their launch
		// values, replacing the ones newsReady copied from the item.
		newsType = extras.getString(IntentExtras.get("newsType"));
        guid = extras.getString(IntentExtras.get("guid"));
        String controller = "NewsDetailViewController";
		MoroMenuItem moroMenuItem;
		// The menu is cleared first, so a rebuild does not duplicate the four options.
		menu.clear();
		
		// A new comment listener is built on each menu rebuild. newsReady sets the comment type on
		// whichever instance is current when it runs.
		commentClickListener = new OnCommentClickListener(this, guid, parentId, newsType, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		if (shareClickListener==null){
			shareClickListener = new OnShareClickListener(this, guid, this);
		}
		moroMenuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		// The key is joined in order. For guid "42" it becomes
		// "favortie_NewsDetailViewController_42", spelled as it stands, and whatever stores the
		// favorite flag must use the same spelling.
		String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
		// A stored true flag swaps in the coloured favorite icon; otherwise the plain drawable is
		// used.
		if (prefMan.getBooleanPreference(favKey)){
        	Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
        	moroMenuItem = new MoroMenuItem(getString(R.string.favorite), iconD, new OnFavoriteClickListener(this, guid, controller, this));
        } else{
        	moroMenuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, new OnFavoriteClickListener(this, guid, controller, this));
        }
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		OnLikeClickListener likeListener = new OnLikeClickListener(context, guid, controller, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
		// One like listener is shared by the menu item and LikeActionHelper, whose view replaces
		// the item's icon.
		LikeActionHelper likeActionHelper = new LikeActionHelper(context, guid, controller, likeListener);
		moroMenuItem.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, moroMenuItem);
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){		
		switch (requestCode) {
			case RequestCodes.COMMENT: // login before commenting
				// The comment is retried only if the login screen actually left the user logged
				// in.
				if (prefMan.isLoggedIn()) {
					commentClickListener.execute();
				}
				break;
			case 118: // picture picked for the comment
				if (data!=null && data.getData()!=null){
					// The picked content URI is turned into a file path before being handed to the
					// comment listener.
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				}
				break;
			case RequestCodes.SHARE: // login before sharing
				if (prefMan.isLoggedIn()) {
					// The accountType extra selects the social network. If it is missing or empty
					// after login, nothing is shared.
					if (data!=null && data.hasExtra(IntentExtras.get("accountType"))){
						String shareType = data.getStringExtra(IntentExtras.get("accountType"));
						if (!Utils.isEmpty(shareType)){
							shareClickListener.socialShare(shareType);
						}
					}
					
				}
				break;
		}
	}
	
	/**
	 * Attached to the comment row in newsReady. Unlike the post-success path, it also passes the
	 * item id and asks Comments to display its header.
	 */
	private Runnable commentListener = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(context, Comments.class);
			intent.putExtra(IntentExtras.get("comment_type"), newsType);
			intent.putExtra(IntentExtras.get("displayHeader"), true);
			intent.putExtra(IntentExtras.get("guid"), guid);
			intent.putExtra(IntentExtras.get("id"), id);
			startActivity(intent);
		}
	};
	
	private Runnable newsReady = new Runnable() {
		@Override
		public void run() {
			if (webView == null) return;
			String body = "";
			// The type, id and guid from the fetched item replace the values read from the extras.
			// An empty type leaves the comment listener's type unchanged.
			newsType = item.getValue("type");
			if (!Utils.isEmpty(newsType)){
				commentClickListener.setCommentType(newsType);
			}
			id = item.getValue("id");
			guid = item.getValue("guid");
			body = item.getValue("fullpost");
			final String newsTitle = item.getValue("title");
			String posted = "";
			String val = item.getValue("pub_date");
			// With no pub_date, the timestamp text stays empty; otherwise it is the "posted"
			// string, a space, and DateUtil's elapsed-time text.
			if (!Utils.isEmpty(val)){
				posted =  StringHelper.build(NewsPreview.this.getString(R.string.posted), " ", DateUtil.getTimeElapsed(val));
			} 
			
			ViewBuilder.rowColorNoHighlight(headerWrapper, 1, hasCustomBgImage);
			title.setText(newsTitle);
			title.setTextColor(ThemeManager.getListTextColorTitle());
			ViewBuilder.RtlText(title);
			ViewBuilder.RtlText(ViewBuilder.infoText(timestamp, posted, true));
			commentDividerTop.setBackgroundDrawable(listDivider);
			commentDividerBottom.setBackgroundDrawable(listDivider);
			ViewBuilder.infoText(commentCount, item.getValue("total_comments"), true);
			ViewBuilder.titleText(commentLabel, getString(R.string.comments));
			commentIcon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.comment_icon, false));
			
			List<View> selectables = new ArrayList<View>();
			selectables.add(commentLabel);
			selectables.add(commentCount);
			ViewBuilder.rowColorHighlight(commentWrapper, 0, hasCustomBgImage, commentListener, commentArrow, selectables);
			
			ViewBuilder.rowColorNoHighlight(webView, 1, hasCustomBgImage);
	        String formattedContent = WebHelper.constructWebDetail(context, body, confMan, "htmltemplates/news_detail.html");
	        // An empty rendered template leaves the WebView blank, but showWebView still runs and
	        // hides the progress panel.
	        if (!Utils.isEmpty(formattedContent)) {
	        	WebHelper.loadWebPage(webView, formattedContent);
	        }
	        webView.setBackgroundColor(Color.TRANSPARENT);
	        // The share title and email body exist only after this point, so sharing earlier sends
	        // whatever the listener held before.
	        shareClickListener.setItemTitle(newsTitle);
	        shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(newsTitle));
	        
	        // Posted rather than called directly, so the reveal runs in a later handler turn,
	        // after loadWebPage has been called.
	        handler.post(showWebView);
	        // The media player is attached on the first load only; onResume handles later
	        // reattaches.
	        if(!initialized && mediaPlayer!=null){
	        	mediaPlayer.reattach();
	        	initialized = true;
	        }
		}
	};
	
	private Runnable showWebView = new Runnable() {
		@Override
		public void run() {
			if (webView == null) return;
			webView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error= new Runnable() {
		@Override
		public void run() {
			// The error path only removes the progress panel; the header and WebView stay as they
			// were.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onFavoriteSuccess(String serverResponse) {}
	
	@Override
	public void onLikedSuccess(String serverResponse) {
		// A successful like is followed by a share action tagged "like" through the same share
		// listener.
		shareClickListener.execute("like");
	}
}
