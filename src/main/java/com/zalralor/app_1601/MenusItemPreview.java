/*
 * Detail screen for one menu item. It reads "guid" from the extras, asks DataAccess for the item
 * and, on reply, builds two tabs: an info tab running MenusItemInfo with the item row, and a
 * comments tab running CommentsList. The data callbacks hand their work to handler.post before
 * touching any view. The options menu adds comment, share, favorite and like actions whose
 * listeners call back into this activity. shareClickListener is shared by onCreate, the menu, the
 * tab result receiver and those callbacks, and whichever of onCreate or onCreateOptionsMenu runs
 * first creates it.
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
import com.zalralor.models.MenusItemDataModel;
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
 * 
 * An activity that presents a set of information, organized using a
 * TabHost (info and comments) to switch between views.
 * 
 * */
public class MenusItemPreview extends AbstractFragmentTabActivity 
						implements OnUserActionCommentPost, OnUserActionSharing, 
						OnUserActionFavorite, OnUserActionLiked {

	/** identifier for this class */
	public static final String TAG = MenusItemPreview.class.getName();


	/**
	 * Created in onCreateOptionsMenu. onActivityResult reads it, so it relies on the menu having
	 * been built first.
	 */
	private PreferenceManager prefMan;
	/**
	 * Made visible while the item loads. It is hidden on both the ready path and the error path.
	 */
	private RelativeLayout progress;
	private String itemId;
	private String title;
	/**
	 * Set on the data callback before itemReady is posted, then read by itemReady and createTabs.
	 */
	private DataRow item;
	private MenusItemDataModel dataModel;
	
	/**
	 * Created in onCreateOptionsMenu. onActivityResult re-runs it after a COMMENT request.
	 */
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_detail_view);
		super.initTabHost();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		itemId = extras.getString( IntentExtras.get("guid") );
		// The null check keeps onCreate and onCreateOptionsMenu from replacing a listener that
		// already holds the item details.
		if(shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, itemId, this);
		configActionBar();
		// Runs after the share listener exists, because itemReady configures that listener.
		getItem();
	}
	
	
	private void getItem() {
		
		progress.setVisibility(View.VISIBLE);
		
		String url = confMan.getMenusUrl(Menus.ACTION_ITEM, itemId);
		DataAccess.getInstance()
			.getData(url, false, AppSections.MENUS_ITEM_PREVIEW, this);
	}
	
	
	/**
	 * The error path only hides the spinner, so the screen stays without tabs.
	 */
	private Runnable error = new Runnable() {

		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	
	private Runnable itemReady = new Runnable() {

		@Override
		public void run() {
			
			// The header image is shown only when "fullsize" is non-empty. Otherwise the container
			// keeps the visibility the layout gives it.
			title = item.getValue("name");
			
			ThreadedImageView headerImg = (ThreadedImageView) findViewById(R.id.header_image);
			LinearLayout imageContainer = (LinearLayout) findViewById(R.id.header_container);
			headerImg.init(null, null, null, 150);
			String imageUrl = item.getValue("fullsize");
			
			if( !Utils.isEmpty(imageUrl) ) {
				headerImg.setImageUrl( imageUrl );
				imageContainer.setVisibility(View.VISIBLE);
			}
			
			// Tabs are built before the share listener is filled with the item, title and mail
			// body used when sharing.
			createTabs(false);
			shareClickListener.setAddContact(true);
			shareClickListener.setAdditionalItem(item);
			shareClickListener.setItemTitle(title);
			shareClickListener.setMessageBody( ShareActionHelper.makeShareEmailBody(title) );
			
			progress.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	public void onDataReady(Object data) {
		// The reply must be a MenusItemDataModel, or this cast throws ClassCastException. item is
		// assigned before posting, so the runnable sees it.
		dataModel = (MenusItemDataModel) data;
		item = dataModel.getItem();
		handler.post(itemReady);
	}
	
	
	private void createTabs(boolean reloadComments) {
		
		// Tabs are cleared and rebuilt on every call. A repeat call after a posted comment
		// therefore replaces both tabs instead of adding more.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Intent intent = new Intent(context, MenusItemInfo.class);
		// The DataRow travels as an extra under the key that MenusItemInfo reads back.
		intent.putExtra( IntentExtras.get("dataRowObjects"), item);
		
		TabView tabView = new TabView(this);
		String caption = getString(R.string.info);
		
		tabView.init(caption, 0);
		mTabHost.addTab( mTabHost.newTabSpec(caption)
				.setIndicator( tabView )
				.setContent( intent ) );
		
		intent = new Intent(context, CommentsList.class);
		// On a reload, FLAG_ACTIVITY_CLEAR_TOP is set on the comments intent.
		if(reloadComments)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The receiver is built with a null Handler, so Android runs onReceiveResult on whatever
		// thread CommentsList sends from.
		intent.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Only result code 120 with a non-empty comment body forwards the comment to the
				// share listener. Any other code, or an empty body, does nothing.
				if(120 == resultCode) {
					String commentBody = resultData.getString(
							IntentExtras.get("commentBody"));
					if( !Utils.isEmpty(commentBody) ) {
						commentBody = resultData.getString(IntentExtras.get("commentBody"));
						shareClickListener.execute("comment", commentBody);
					}
				}
			}
		});
		// CommentsList gets the comment type "menus" and the same item guid.
		intent.putExtra( IntentExtras.get("comment_type"), "menus");
		intent.putExtra( IntentExtras.get("guid"), itemId);
		
		tabView = new TabView(this);
		caption = getString(R.string.comments);
		
		tabView.init( caption, 1 );
		mTabHost.addTab( mTabHost.newTabSpec( caption )
				.setIndicator( tabView )
				.setContent( intent ) );
		
		// After the rebuild the Info tab is the one shown.
		mTabHost.setCurrentTab(0);
	}

	
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		// Rebuilds the tabs with reloadComments set, then passes the posted comment to the share
		// listener.
		createTabs(true);
		shareClickListener.execute("comment", commentBody);
	}
	

	@Override
	public void onItemShared() {
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// itemId is read again from the extras, so the menu does not depend on onCreate's copy.
		prefMan = new PreferenceManager(context);
		itemId = extras.getString( IntentExtras.get("guid") );
		String controller = "MenusDetailViewController";	
		// The menu is cleared first, so repeated calls do not duplicate entries. Items are added
		// in this order: comment, share, favorite, like.
		menu.clear();
		
		commentClickListener = new OnCommentClickListener(this, itemId, "0", 
				"menus", this);
		
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment),
				R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);

		if(shareClickListener == null)
			shareClickListener = new OnShareClickListener(this, itemId, this);
		
		moroMenuItem = new MoroMenuItem(getString(R.string.share),
				R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		Drawable iconD;
		// The favorite flag is stored under a key built from the literal "favortie", the
		// controller name and itemId. Any change to those pieces loses the saved state.
		String favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
		
		// A saved favorite gets the themed, colored icon. Otherwise the plain icon is used, with
		// the same listener type in both cases.
		if( prefMan.getBooleanPreference(favKey) ) {
			iconD = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
			
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite),
					iconD, new OnFavoriteClickListener(this, itemId, controller, this));
			
		} else {
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite),
					R.drawable.ab_favorite_icon, new OnFavoriteClickListener(
						this, itemId, controller, this));
		}
		
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		OnLikeClickListener likeListener = new OnLikeClickListener(
				context, itemId, controller, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.like),
				R.drawable.ab_like_icon, likeListener);
		LikeActionHelper likeActionHelper = new LikeActionHelper(
				context, itemId, controller, likeListener);
		// The like entry shows the view supplied by LikeActionHelper rather than a plain icon.
		moroMenuItem.setView( likeActionHelper.getView() );
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, 
			final Intent data) {

		switch(requestCode) {
			// A share result acts only when the user is logged in, the returned data carries a
			// non-empty "accountType", and that value names the social share to run.
			case RequestCodes.SHARE: {
				if(  prefMan.isLoggedIn() && data != null && 
						data.hasExtra( IntentExtras.get("accountType") ) ) {
					String shareType = data.getStringExtra( 
							IntentExtras.get("accountType") );
					if( !Utils.isEmpty(shareType) )
						shareClickListener.socialShare(shareType);
				}
				break;
			}
			// After the comment request returns and the user is logged in, the comment action runs
			// again.
			case RequestCodes.COMMENT: {
				if(prefMan.isLoggedIn())
					commentClickListener.execute();
				break;
			}
		}
    }


	@Override
	public void onFavoriteSuccess(String serverResponse) {
		
	}


	@Override
	public void onLikedSuccess(String serverResponse) {
		// A successful like is passed on to the share listener as a "like" action.
		shareClickListener.execute("like");
	}
	

}
