/*
 * Shows the detail screen for one music track. onCreate reads the guid and initiator extras, lays
 * out the header and asks DataAccess for the track detail, with this activity as the callback.
 * onDataReady and onDataError only store the result and post trackReady or error to the handler,
 * so all view work happens in those runnables. trackReady fills the header and buy button, builds
 * the tabs and starts streaming unless the item is still locked. The tabs are a comments activity
 * plus optional Notes and Lyrics WebViews, which are kept in webViews so onDestroy can destroy
 * them. The action bar listeners handle comment, share, favorite and like, and onActivityResult
 * routes returning requests back to them.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.MusicModel;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageViewReflection;

import java.util.ArrayList;
import java.util.List;

public class MusicPreview extends AbstractFragmentTabActivity implements
		TabHost.TabContentFactory, OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked {
	public static final String TAG = MusicPreview.class.getName();

	/**
	 * Row for itemId taken from the fetched model; it is null until onDataReady, and trackReady
	 * and checkForUnlock read it.
	 */
	private DataRow item;
	private MusicModel dataModel;
	/**
	 * Passed as the parent id when the comment listener is built in onCreateOptionsMenu.
	 */
	private String parentId = "0";
	private String itemId;
	/**
	 * checkForUnlock compares this against "unlock".
	 */
	private String initiator;
	private ThreadedImageViewReflection thumbnailImg;
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout topContainer;
	private RelativeLayout progress;
	private String title;
	private TextView titleTxt;
	private TextView headerTxt;
	private Button buyBtn;
	private String fullsizeUrl;
	private String lyrics;
	private String headerText;
	private String notes;
	private String sevenDigitalUrl;
	private String thumbUrl;
	private OnCommentClickListener commentClickListener;
	private String likes;
	private String artist;
	private PreferenceManager prefMan;
	private OnShareClickListener shareClickListener;
	private String playCount;
	private LockedContentManager lockedMan;
	/**
	 * Created lazily in createTabContent, with one entry per Notes or Lyrics tab built; destroyed
	 * in onDestroy.
	 */
	private List<WebView> webViews;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		lockedMan = LockedContentManager.getInstance();

		// itemId keys both the detail URL and the row lookup in onDataReady, so it must be read
		// before getTrack runs.
		itemId = extras.getString(IntentExtras.get("guid"));

		initiator = extras.getString(IntentExtras.get("initiator"));
		
		// onCreateOptionsMenu creates the listener the same way if it is absent, so only one
		// instance is made; trackReady later sets its title and body.
		if (shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, itemId, this);
		
		// mTabHost must exist before createTabs runs from trackReady.
		super.initTabHost();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		topContainer = (RelativeLayout) findViewById(R.id.top_container);
		thumbnailImg = (ThreadedImageViewReflection) findViewById(R.id.thumbnail);
		buyBtn = (Button) findViewById(R.id.buy_button);
		headerTxt = (TextView) findViewById(R.id.header_text);
		titleTxt = (TextView) findViewById(R.id.title_text);
		topContainer.setBackgroundColor(Color.BLACK);

		// Needs thumbnailImg and buyBtn, which are found just above.
		setHeaderLayout();
		configActionBar();
		
		// Runs last so every view field is set before a result can be posted.
		getTrack();
	}
	
	
	
	private void getTrack() {
		// The spinner is hidden again either by the error runnable or at the end of createTabs.
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getMusicDetailUrl(itemId);
		// The result comes back through onDataReady or onDataError on this activity.
		DataAccess.getInstance().getData(url, false, AppSections.MUSIC_PREVIEW, this);
	}



	private void setHeaderLayout() {
		// Edits the existing params in place with raw pixel sizes: 75x100 in landscape and 125x175
		// in portrait. handleConfigurationChange calls this again on rotation.
		RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) thumbnailImg.getLayoutParams();
		RelativeLayout.LayoutParams buyParams = (RelativeLayout.LayoutParams) buyBtn.getLayoutParams();
		
		
		if (Utils.isLandscapeMode(context)) {
			avatarParams.width = 75;
			avatarParams.height = 100;
			
			// In landscape the buy button sits right of the title, aligned to its bottom; in
			// portrait it sits right of the thumbnail, below the title.
			buyParams.addRule(RelativeLayout.RIGHT_OF, R.id.title_text);
			buyParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.title_text);
		} else {
			avatarParams.width = 125;
			avatarParams.height = 175;
			
			buyParams.addRule(RelativeLayout.RIGHT_OF, R.id.thumbnail);
			buyParams.addRule(RelativeLayout.BELOW, R.id.title_text);
		}
	}

	private void checkForUnlock() {
		// Unlocks only when the screen was opened with initiator "unlock", an id is present and
		// the row's hidden value is "1". For example, initiator "unlock" with hidden "1" calls
		// unlockItem with the row's group id and method, while hidden "0" does nothing.
		if (!Utils.isEmpty(initiator) && initiator.equals("unlock")
				&& !Utils.isEmpty(itemId) && "1".equals(item.getValue("hidden"))) {
			lockedMan.unlockItem(
				itemId, item.getValue("unlock_group_id"),
				AppSections.MUSIC, item.getValue("unlock_method")
			);
		}
	}

	@Override
	public void onDataError(Exception e) {
		// Only hides the spinner; header and tabs are left as they were.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The lookup by itemId can miss, and a missing row takes the same error path as a failed
		// fetch.
		dataModel = (MusicModel) data;
		item = dataModel.getData(itemId);
		if (item != null)
			handler.post(trackReady);
		else
			handler.post(error);
	}

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * Order matters: unlock first so the later lock-state check sees the unlocked item, and fields
	 * are read before createTabs, which adds the Notes and Lyrics tabs only for text it has.
	 */
	private Runnable trackReady = new Runnable() {
		@Override
		public void run() {
			checkForUnlock();

			// Raw row values that may be null; populateView guards only artist, and createTabs
			// skips empty notes or lyrics.
			title = item.getValue("title");
			notes = item.getValue("description");
			lyrics = item.getValue("lyrics");
			artist = item.getValue("artist");
			sevenDigitalUrl = item.getValue("7digital_url");
			thumbUrl = item.getValue("thumbnail");
			fullsizeUrl = item.getValue("fullsize");
			playCount = item.getValue("plays");
			likes = item.getValue("likes");
			
			// With no URL the button is hidden, so BuyButtonRunnable only runs with a non-empty
			// URL.
			if (Utils.isEmpty(sevenDigitalUrl)) {
				buyBtn.setVisibility(View.GONE);
			} else {
				buyBtn.setVisibility(View.VISIBLE);
				ViewBuilder.button(buyBtn, getString(R.string.BUY), new BuyButtonRunnable());
			}
			
			shareClickListener.setItemTitle(title);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(title));

			populateView();
			// false means a first build, so the comments intent gets no FLAG_ACTIVITY_CLEAR_TOP.
			createTabs(false);
			
			// item state 1 means the track is still locked
			if ( lockedMan.getItemState(item.getValue("guid"), 
					item.getValue("unlock_group_id"), AppSections.MUSIC, 
					item.getValue("hidden")) != 1	) {
				startStreaming();
			}
		}
	};

	private void populateView() {
		// Tapping the thumbnail opens the full-size image.
		thumbnailImg.setGap(2);
		thumbnailImg.setImageUrl(thumbUrl);
		thumbnailImg.setOnTouchListener(new OnImageTouchListener());

		topContainer.setVisibility(View.VISIBLE);

		// Reset on each call so the header holds only the artist, or stays blank when the artist
		// is null.
		headerText = "";

		if (artist != null)
			headerText += artist;

		ViewBuilder.headerTitleText(titleTxt, title);
		ViewBuilder.headerSubTitleText(headerTxt, headerText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mediaPlayer is set only by startStreaming, so a locked track has nothing to reattach.
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
		
		destroyWebViews();
	}



	private void destroyWebViews() {
		// Skips when no text tab was ever built.
		if (!Utils.isEmpty(webViews))
			for (WebView webView : webViews)
				webView.destroy();
	}

	private class OnImageTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes fullsizeUrl as the thumbnail, blank id and title, and playCount as the count.
			// Returning false leaves the event to the view's other handlers.
			Intent intent = new Intent(context, ImagePreview.class);
			intent.putExtra(IntentExtras.get("thumbnail"), fullsizeUrl);
			intent.putExtra(IntentExtras.get("id"), "");
			intent.putExtra(IntentExtras.get("title"), "");
			intent.putExtra(IntentExtras.get("count"), playCount);
			startActivity(intent);
			return false;
		}

	}

	private class BuyButtonRunnable implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
			// NEW_TASK opens the store link in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void startStreaming() {
		// Looked up only here, so the player stays null for locked tracks, and onResume and
		// onDestroy skip it. Playback begins only when AbstractHome reports the streamer service
		// as bound.
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		mediaPlayer.reattach(true);
		
		if (AbstractHome.isMediaStreamerBound())
			mediaPlayer.startStreaming(item);
	}
	
	private void createTabs(boolean isReloadComments) {
		// Moves to the first tab before clearing, so the host is on tab 0 while tabs are removed
		// and added again.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		Intent intent = new Intent(this, CommentsList.class);
		if (isReloadComments)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// ResultReceiver with a null handler runs onReceiveResult on the thread that sends the
		// result. A non-empty posted comment is forwarded to the share listener as a "comment"
		// action.
		intent.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// 120: a new comment was posted from the comments list
				if (120 == resultCode && !Utils.isEmpty(resultData.getString(IntentExtras.get("commentBody")))) {
					String commentBody = resultData.getString(IntentExtras.get("commentBody"));
					shareClickListener.execute("comment", commentBody);
				}
				
			}
		});
		intent.putExtra(IntentExtras.get("comment_type"), AppSections.MUSIC);
		intent.putExtra(IntentExtras.get("guid"), itemId);
		intent.putExtra(IntentExtras.get("initiator"), AppSections.MUSIC);
		intent.putExtra(IntentExtras.get("likes"), likes);

		// The comments tab is always added and always comes first.
		TabView tabView = new TabView(this);
		tabView.init(getString(R.string.comments), 0);

		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments)).setIndicator(tabView).setContent(intent));

		if (!Utils.isEmpty(notes)) {
			tabView = new TabView(this);
			tabView.init(getString(R.string.notes), 1);
			// This activity is the content factory, and the tab tag is the notes string so
			// createTabContent can pick the text by tag.
			mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.notes)).setIndicator(tabView).setContent(this));
		}

		if (!Utils.isEmpty(lyrics)) {
			tabView = new TabView(this);
			tabView.init(getString(R.string.lyrics), 1);
			mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.lyrics)).setIndicator(tabView).setContent(this));
		}
		
		if (isReloadComments)
			mTabHost.setCurrentTab(0);
		else
			mTabHost.setCurrentTab(0);
		
		progress.setVisibility(View.GONE);
	}

	@Override
	public View createTabContent(String tag) {
		if (webViews == null)
			webViews = new ArrayList<WebView>();
		
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		ViewBuilder.rowColorNoHighlight(sv, 0, hasBackgroundImage());
		
		// Any tag other than lyrics or notes leaves the text empty.
		String text = "";
		if (tag.equals(getString(R.string.lyrics)))
			text = lyrics;
		else if (tag.equals(getString(R.string.notes)))
			text = notes;

		WebView webview = new WebView(context);
		webViews.add(webview);
		webview.setWebViewClient(new MoroWebViewClient());
		webview.setBackgroundColor(Color.TRANSPARENT);

		// If the formatted content is empty, the WebView is added but nothing is loaded.
		String formattedContent = WebHelper.constructWebDetail(context, text, confMan);
		if (!Utils.isEmpty(formattedContent))
			WebHelper.loadWebPage(webview, formattedContent);
		
		sv.addView(webview);
		return sv;
	}

	@Override
	protected void handleConfigurationChange() {
		setHeaderLayout();
	}

	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		// Rebuilds the tabs with the reload flag, which adds CLEAR_TOP to the comments intent, and
		// then shares the comment.
		createTabs(true);
		shareClickListener.execute("comment", commentBody);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMusicBackgroundUrl();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// prefMan is first created here, and onActivityResult reads it, so the menu must have been
		// built before a result returns.
		prefMan = new PreferenceManager(context);
		String controller = "MusicDetailViewController";  
		itemId = extras.getString(IntentExtras.get("guid"));
		menu.clear();

		commentClickListener = new OnCommentClickListener(this, itemId, parentId, "music", this);
		MoroMenuItem moroMenuItem = new MoroMenuItem(
			getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener
		);
		menuHelper.addMenuOption(menu, moroMenuItem);
		if (shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, itemId, this);
		moroMenuItem = new MoroMenuItem(
			getString(R.string.share), R.drawable.ab_share_icon, shareClickListener
		);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		// Key is "favortie_" + controller + "_" + itemId; for item "42" it becomes
		// "favortie_MusicDetailViewController_42". A stored true value selects the colored
		// favorite icon.
		String favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
		if (prefMan.getBooleanPreference(favKey)) {
			Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.favorite_icon, true);
			moroMenuItem = new MoroMenuItem(
				getString(R.string.favorite), iconD, 
				new OnFavoriteClickListener(this, itemId, controller, this)
			);
		} else {
			moroMenuItem = new MoroMenuItem(
				getString(R.string.favorite), R.drawable.ab_favorite_icon, 
				new OnFavoriteClickListener(this, itemId, controller, this)
			);
		}
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		OnLikeClickListener likeListener = new OnLikeClickListener(context, itemId, controller, this);
		moroMenuItem = new MoroMenuItem(
			getString(R.string.like), R.drawable.ab_like_icon, likeListener
		);
		LikeActionHelper likeActionHelper = new LikeActionHelper(context, itemId, controller, likeListener);
		// The like item shows the helper's custom view instead of a plain icon.
		moroMenuItem.setView(likeActionHelper.getView());
		
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 118: {
				// commentClickListener is rebuilt each time the menu is created, so the picture
				// uri is set on the current instance.
				if (data != null && data.getData() != null) {
					//reassign the upload picture uri; commentClickListener was reassigned on action bar recreate
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				}
				break;
			}
			case RequestCodes.COMMENT: {
				// The comment is retried only if the user is logged in by the time the request
				// returns.
				if (prefMan.isLoggedIn())
					commentClickListener.execute();
				break;
			}
			case RequestCodes.SHARE: {
				// Sharing needs a logged-in user and a non-empty accountType extra that names the
				// target.
				if (prefMan.isLoggedIn() && data != null &&
						data.hasExtra(IntentExtras.get("accountType"))) {

					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					if ( !Utils.isEmpty(shareType) )
						shareClickListener.socialShare(shareType);
				}
				break;
			}
		}
	}

	@Override
	public void onItemShared() {
		//no-op	
	}
	
	@Override
	public void onFavoriteSuccess(String serverResponse) {
		//no-op
	}
	
	@Override
	public void onLikedSuccess(String serverResponse) {
		// A successful like is also posted through the share listener as a "like" action.
		shareClickListener.execute("like");
	}
}
