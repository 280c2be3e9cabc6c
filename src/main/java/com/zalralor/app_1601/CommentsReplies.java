/*
 * Shows one parent comment above a paged list of its replies, and lets the user post a reply, flag
 * a reply or open a reply's own replies. getReplies fetches a page of CommentsModel data on a
 * worker thread and posts the results back through handler: first the list update, then
 * repliesReady, which fills the header, binds the adapter and shows or hides the "more" footer.
 * replies, parentComment, currPage and pageCount are shared between that worker and the UI thread.
 * Posting and flagging go through listeners that are built only in onCreateOptionsMenu.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFlagCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentsReplies extends AbstractFragmentListActivity implements AdapterView.OnItemClickListener, OnUserActionCommentPost {
	public static final String TAG = CommentsReplies.class.getName();
	
	private CommentsListAdapter repliesAdapter;
	private CommentsModel commentsModel;
	private Button replyBtn;
	private RelativeLayout progress;
	private RelativeLayout footerView;
	private OnCommentClickListener commentClickListener;
	private OnFlagCommentClickListener flagClickListener;
	private ThreadedImageView avatarImageView;
	private ThreadedImageView thumbImageView;
	private MediaPlayerLayout mediaPlayer;
	
	private String contentId;
	private String parentCommentId;
	private String commentType;
	
	/**
	 * Pages are 1-based. pageCount is derived from the total that the server reports, and currPage
	 * is the page that the next or most recent request asks for.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1;
	
	private boolean initialized = false;
	/**
	 * This starts false because the "more" footer is not on the list at start, so the first
	 * addMoreButton adds it.
	 */
	private boolean footerAttached = false;
	
	private PreferenceManager prefMan;
	
	/**
	 * The adapter shows this list, and list positions from clicks and the context menu index
	 * straight into it. It is only changed inside runnables posted to handler.
	 */
	private List<DataRow> replies = new ArrayList<DataRow>();
	/**
	 * Replaced on the worker thread before repliesReady is posted, so the header reads the parent
	 * from the latest response.
	 */
	private DataRow parentComment = new DataRow();
	
	/**
	 * Fills the header from the parent comment, hands the reply list to the adapter and updates
	 * the footer. Because handler runs the list-update runnable first, the adapter always sees the
	 * new rows.
	 */
	private Runnable repliesReady = new Runnable() {
		public void run() {
			String str = parentComment.getValue("profile_image");
			avatarImageView.setImageUrl(str);
			
			str = parentComment.getValue("device_id");
			String nickname = parentComment.getValue("nickname");
			avatarImageView.setOnClickListener(new OnAvatarClickListener(context, str, nickname));
			
			str = parentComment.getValue("thumbnail");
			if(!Utils.isEmpty(str)) {
				thumbImageView.setImageUrl(str);
				thumbImageView.setVisibility(View.VISIBLE);
				thumbImageView.setOnClickListener(new OnThumbnailClickListener());
			}
			else {
				thumbImageView.setVisibility(View.GONE);
			}
				
			ViewBuilder.RtlText(ViewBuilder.bodyText((TextView) findViewById(R.id.comment), parentComment.getValue("body")));
			ViewBuilder.RtlText(ViewBuilder.titleText((TextView) findViewById(R.id.nickname), parentComment.getValue("nickname")));
			ViewBuilder.RtlText(ViewBuilder.timeAgoText((TextView) findViewById(R.id.timeago), DateUtil.getTimeElapsed(parentComment.getValue("created"))));
			repliesAdapter.setItems(replies, commentType);
			
			progress.setVisibility(View.GONE);
			
			checkForReplies();
			
			// With pageCount 3, the footer stays while currPage is 1 or 2 and is removed once page
			// 3 has loaded. With a single page it is never added.
			if(pageCount > 1 && currPage != pageCount) {
				addMoreButton();
			}
			else {
				removeMoreButton();
			}
			
			// Set only after a successful load, so checkForReplies shows its toast on the first
			// successful load only.
			initialized = true;
		}
	};
	
	/**
	 * Runs on any failure in getReplies. It hides the spinner and sets the reply button from
	 * whatever rows are already in replies, and it leaves initialized unchanged.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			checkForReplies();
		}
	};
	
	/**
	 * commentClickListener is assigned in onCreateOptionsMenu, so this needs the options menu to
	 * have been created before the reply button is tapped.
	 */
	private Runnable postComment = new Runnable() {
		public void run() {
			if(Utils.isNetworkUp()) {
				commentClickListener.execute();
			}
			else {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			}
		}
	};
	
	/**
	 * Reloads from page 1, so the new reply appears and any pages loaded earlier are dropped.
	 */
	private Runnable replyPosted = new Runnable() {
		public void run() {
			getReplies(true);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_replies);
		
		contentId = extras.getString(IntentExtras.get("itemId"));
		parentCommentId = extras.getString(IntentExtras.get("commentId"));
		commentType = extras.getString(IntentExtras.get("comment_type"));
		
		// A missing or empty comment type falls back to "fanwall", which is also lower-cased into
		// the request URL.
		if(Utils.isEmpty(commentType)) {
			commentType = "fanwall";
		}
		
		configActionBar(getString(R.string.replies));
				
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();

		//header
		ViewBuilder.windowBackground(findViewById(R.id.header));
		LinearLayout headerDivider = (LinearLayout) findViewById(R.id.header_divider);
		headerDivider.setBackgroundDrawable(listDivider);
		
		
		//avatar img view
		avatarImageView = (ThreadedImageView) findViewById(R.id.avatar);
		avatarImageView.init(null, null, 50, 50);
		avatarImageView.setRoundedCorner(12);
		avatarImageView.setChildImage(R.drawable.icon_overlay);
		
		//thumbnail img view
		thumbImageView = (ThreadedImageView) findViewById(R.id.thumbnail);
		thumbImageView.init(3, -1, 80, 80);
		
		replyBtn = (Button) findViewById(R.id.reply_btn);
		// Tapping the reply button runs postComment, which posts only when the network is up and
		// otherwise shows an offline toast.
		replyBtn = ViewBuilder.button(replyBtn, getString(R.string.post_reply), postComment);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		// Inflated once and reused. addMoreButton and removeMoreButton attach and detach this same
		// view, and footerAttached tracks whether it is attached.
		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
		footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0,170,true));
		Button button = (Button) footerView.findViewById(R.id.footer_button);
		button = ViewBuilder.button(button, getString(R.string.more));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guards against requesting past the last page, and against a second tap while a
				// page is still loading. currPage only advances here and is reset to 1 by a refresh.
				if(currPage != pageCount && progress.getVisibility() != View.VISIBLE) {
					currPage++;
					getReplies(false);
				}
			}
		});

		repliesAdapter = new CommentsListAdapter(this.context);
		repliesAdapter.setListHasBackground(hasBackgroundImage());
		
		// The activity receives item clicks, which open the tapped reply's own thread.
		ListView lv = ViewBuilder.listView(getListView(), repliesAdapter, this);
		
		registerForContextMenu(lv);
		
		// The first load shows page 1 and the spinner until repliesReady or error hides it.
		getReplies(false);
	}
	
	/**
	 * Loads page currPage, or page 1 when isRefresh is set. The spinner shown here also blocks the
	 * "more" button until the load finishes.
	 */
	private void getReplies(final boolean isRefresh) {
		progress.setVisibility(View.VISIBLE);
		if(isRefresh) {
			currPage = 1;
		}
		
		Thread thread = ThreadFactory.newThread(new Runnable() {
			public void run() {	
				// currPage is read on the worker thread, so the value set before the thread
				// started decides which page is requested.
				String url = confMan.getCommentsUrl(commentType.toLowerCase(), contentId, parentCommentId, currPage);
				
				try {
					commentsModel = new CommentsModel(url, CommentsReplies.this);
					
					rowsCount = commentsModel.getTotal();
					// Rounded up, so a partial last page counts: 75 rows gives 3 pages. A total of 0
					// gives 0 pages.
					pageCount = (rowsCount + 29) / 30;
					if(pageCount == 0 && rowsCount != 0) {
						pageCount = 1;
					}
					
					// Page 1 replaces the list, whether from the first load or a refresh. Later
					// pages append, so the "more" button builds up one list across pages. The list
					// is changed on the UI thread, which reads it, before repliesReady runs.
					final boolean firstPage = currPage == 1;
					List<DataRow> rows = commentsModel.getData();
					// As in CommentsList, the trailing row of a page other than the last opens the
					// next page, so it is dropped.
					if(currPage < pageCount) {
						rows = rows.subList(0, rows.size() - 1);
					}
					final List<DataRow> page = rows;
					handler.post(new Runnable() {
						public void run() {
							if(firstPage) {
								replies.clear();
							}

							replies.addAll(page);
						}
					});
					
					// Assigned after the list-update runnable is posted but before repliesReady,
					// which is the runnable that reads it.
					parentComment = commentsModel.getParentComment();
					
					handler.post(repliesReady);
				}
				catch(Exception e) {
					// Any exception in fetching or parsing ends here, and the counters keep the
					// values they had already been given.
					handler.post(error);
				}
			}
		}, StringHelper.build(TAG, "->", "getReplies()"));
		
		thread.start();
	}
	
	private void addMoreButton() {
		if(!footerAttached) {
			// The footer is added as not selectable, so tapping it only fires its button and never
			// reaches onItemClick.
			getListView().addFooterView(footerView, null, false);
			footerAttached = true;
		}
	}
	private void removeMoreButton() {
		if(footerAttached) {
			getListView().removeFooterView(footerView);
			footerAttached = false;
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	if(mediaPlayer != null) {
    		mediaPlayer.reattach();
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null) {
            mediaPlayer.cleanup();
        }
    }
	
	public void onItemClick(AdapterView<?> a, View view, int index, long id) {
		showComments(index);
	}
	
	public void onCommentPostedSuccessfully(String comment) {
		// Waits one second before the refresh, which then clears the list and reloads page 1.
		handler.postDelayed(replyPosted, 1000);
	}
	
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids MENU_FLAG and MENU_VIEW must match the cases in onContextItemSelected.
		menu.add(ContextMenu.NONE, MenuHelper.MENU_FLAG, MenuHelper.MENU_FLAG, getString(R.string.flag_button_text));
		menu.add(ContextMenu.NONE, MenuHelper.MENU_VIEW, MenuHelper.MENU_VIEW, getString(R.string.view));
	}
	
	// ------------------------------  Creating the menu programmatically ------------------------------
	public boolean onCreateOptionsMenu(Menu menu) {
		prefMan = new PreferenceManager(this.context);
		
		contentId = extras.getString(IntentExtras.get("itemId"));
		parentCommentId = extras.getString(IntentExtras.get("commentId"));
		commentType = extras.getString(IntentExtras.get("comment_type"));
		
		if(Utils.isEmpty(commentType)) {
			commentType = "fanwall";
		}
		
		flagClickListener = new OnFlagCommentClickListener(this, parentCommentId);
		MoroMenuItem flagMenuItem = new MoroMenuItem(getString(R.string.info), R.drawable.ab_flag_icon, flagClickListener);
		menuHelper.addMenuOption(menu, flagMenuItem);
		
		commentClickListener = new OnCommentClickListener(this, contentId, parentCommentId, commentType, this);
		MoroMenuItem commentMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, commentMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 118:
				// Request code 118 carries an image picked by the user. Its URI is turned into a
				// file path for the pending post, and a result without data is ignored.
				if(data != null && data.getData() != null) {
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				}
			break;
			case RequestCodes.COMMENT:
				// Coming back from RequestCodes.COMMENT, the post is retried only when the user is
				// now logged in.
				if (prefMan.isLoggedIn()){
					commentClickListener.execute();		
				}
			break;
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
			case MenuHelper.MENU_FLAG: 
				// Flags the reply under the long-pressed row by its "id", unlike the menu item,
				// which flags the parent comment.
				flagClickListener.execute(replies.get(info.position).getValue("id"));
			break;
			case MenuHelper.MENU_VIEW:
				showComments(info.position);
			break;
		}
		// Always returns false, even after handling the item.
		return false;
	}
	
	private void showComments(int index) {
		// Opens a new instance of this activity for the chosen reply. It passes the reply's "id"
		// as the parent, passes its "item_id" as the content and keeps the same comment type.
		DataRow dr = replies.get(index);
		Intent intent = new Intent(context, CommentsReplies.class);
		intent.putExtra(IntentExtras.get("comment_type"), commentType);
		intent.putExtra(IntentExtras.get("commentId"), dr.getValue("id"));
		intent.putExtra(IntentExtras.get("itemId"), dr.getValue("item_id"));
		startActivity(intent);
	}
	
	//if this comment has any replies hide the add reply button
	private void checkForReplies() {
		// The post_reply toast appears only while initialized is false, that is, before the first
		// successful load has finished.
		if(!replies.isEmpty()) {
			if(!initialized) {
				MoroToast.makeText(R.string.post_reply, Toast.LENGTH_SHORT, 215132);
			}
			replyBtn.setVisibility(View.GONE);
		}
		else {
			replyBtn.setVisibility(View.VISIBLE);
		}
	}
	
    protected class OnThumbnailClickListener implements  View.OnClickListener {
		public void onClick(View view) {
			// Reads the parent from commentsModel rather than the parentComment field, and passes
			// an empty id, the parent's thumbnail and its body as the title.
			DataRow dr = commentsModel.getParentComment();
			Intent intent = new Intent(context, ImagePreview.class);
			intent.putExtra(IntentExtras.get("thumbnail"), dr.getValue("thumbnail"));
			intent.putExtra(IntentExtras.get("id"), "");
			intent.putExtra(IntentExtras.get("title"), dr.getValue("body"));
			startActivity(intent);
		}
		
    }
}
