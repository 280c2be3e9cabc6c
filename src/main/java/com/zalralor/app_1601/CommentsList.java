/*
 * Shows the comments on one item as a paged list and lets the user post, flag and open them.
 * getComments loads one page on a worker thread through CommentsModel, then posts to the UI
 * handler a step that replaces or extends the shared comments list, followed by commentsReady or
 * error. Those runnables push the list into CommentsListAdapter and show or hide the More footer
 * and the post button. currPage and pageCount are shared by the worker and the click handlers:
 * More advances currPage, and refresh paths reset it to 1. A successful post schedules a full
 * reload a second later.
 */
package com.zalralor.app_1601;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFlagCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class CommentsList extends AbstractListActivity implements OnUserActionCommentPost {
    public static final String TAG = CommentsList.class.getName();
    
    private CommentsListAdapter commentsListAdapter;
    private RelativeLayout footerView;
    private ListView lv;
    private PreferenceManager prefMan;
    
    private String commentType;
    
    private String itemId;
    private String url;
    private boolean autoStartCommentPosting;
    private CommentsModel commentsModel;
    /**
     * rowsCount is the total the model reports, and pageCount is derived from it. currPage is
     * 1-based and moves up only through the More button.
     */
    private int rowsCount = 0;
    private int pageCount = 0;
    private int currPage = 1;
    /**
     * Set true by the first successful load, so the how-to-post toast in checkForComments shows
     * only on that load.
     */
    private boolean initialized = false;
    
    private Button postCommentButton;
    private RelativeLayout progress;
    /**
     * Starts true so that the removeMoreButton call in onCreate actually calls removeFooterView.
     * After that it stops add and remove from acting twice.
     */
    private boolean footerAttached = true;
    
    private OnFlagCommentClickListener flagClickListener;
    private OnCommentClickListener commentClickListener;
    /**
     * Menu ids that are also used as order values, so Flag comes before View.
     */
    private static final int CONTEXT_FLAG_BUTTON = Menu.FIRST + 10;
    private static final int CONTEXT_VIEW_BUTTON = CONTEXT_FLAG_BUTTON + 2;
    
    /**
     * Rows behind the adapter. They are changed only in handler posts on the UI thread, and list
     * positions index into them directly.
     */
    private ArrayList<DataRow> comments = new ArrayList<DataRow>();
    //--------------------------------  Refresh after a successful post
    private Runnable commentPosted = new Runnable() {
    	public void run() {
    		getComments(true);
    	}
    };
    
    /**
     * Runs after the list-update step posted just before it, so the adapter gets the new rows. For
     * example, with 3 pages the footer stays on page 2 and is removed on page 3.
     */
    private Runnable commentsReady = new Runnable() {
        public void run() {
            commentsListAdapter.setItems(comments, commentType);
            progress.setVisibility(View.GONE);
            checkForComments();
            if (pageCount == 1 || currPage == pageCount) {
                removeMoreButton();
            } else {
                addMoreButton();
            }
            initialized = true;
        }
    };
    
    /**
     * Shows whatever rows are already held and hides the spinner, but leaves the footer and
     * initialized unchanged.
     */
    private Runnable error = new Runnable() {
        public void run() {
            commentsListAdapter.setItems(comments, commentType);
            progress.setVisibility(View.GONE);
            checkForComments();
        }
    };
    
    /**
     * Action for the post button. Posting needs the network, so offline it only shows a toast.
     */
    private  Runnable postComment = new Runnable() {
        public void run() {
            if (Utils.isNetworkUp()) {
               commentClickListener.execute();
            } else {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        // Background
        boolean loadBackground = !extras.getBoolean(IntentExtras.get("bgFromParent"), false);
        if (loadBackground) {
            ViewBuilder.windowBackground(findViewById(R.id.window_container));
            super.initBackground();
        }
        
        commentType = extras.getString(IntentExtras.get("comment_type"));
        itemId = extras.getString(IntentExtras.get("guid"));
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        // A missing key reads as false, so posting starts automatically only when the caller asks
        // for it.
        autoStartCommentPosting = extras.getBoolean(IntentExtras.get("autostartComment"));
        prefMan = new PreferenceManager(context);
        //--- More Button
        footerView =  ((RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_morebutton, null));
        footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));
        Button button = (Button) footerView.findViewById(R.id.footer_button);
        button = ViewBuilder.button(button, getString(R.string.more));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only advances while pages remain and no page is loading. The new page is
                // appended to the rows already shown.
                if(currPage != pageCount && progress.getVisibility() != View.VISIBLE) {
                    
                    currPage++;
                    getComments(false);
                }
            }
        });
        
        flagClickListener = new OnFlagCommentClickListener(CommentsList.this, 
                "0");
        // The last argument is this activity, which implements OnUserActionCommentPost for the
        // post callback.
        commentClickListener = new OnCommentClickListener(this, itemId,
                "0", commentType, this);
        
        // Runs before the list is built, so posting can open while the first page is still
        // loading.
        if(autoStartCommentPosting) {
            commentClickListener.execute();
        }
        
        postCommentButton = (Button)findViewById(R.id.post_comment);
        postCommentButton = ViewBuilder.button(postCommentButton, getString(R.string.post_comment), postComment);
        commentsListAdapter = new CommentsListAdapter(context);
        commentsListAdapter.setListHasBackground(hasBackgroundImage());
        lv = (ViewBuilder.listViewWithFooter(getListView(), commentsListAdapter, footerView, true, this));
        lv.setOnScrollListener(this);
            // The footer stays hidden until commentsReady finds another page to load.
            removeMoreButton();
            
            registerForContextMenu(lv);
            getComments(false);
    }
    
    public void addMoreButton() {
        if (!footerAttached) {
            lv.addFooterView(footerView, null, false);
            footerAttached = true;
        }
    }
    
    public void removeMoreButton() {
        if (footerAttached) {
            lv.removeFooterView(footerView);
            footerAttached = false;
        }
    }
    
    /**
     * COMMENT results are handled whatever the result code, so a cancelled screen still reaches
     * the login check. Code 118 needs RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK || requestCode == RequestCodes.COMMENT) {
        	switch (requestCode) {
			// Back from a login screen (207, which answers with its own code), posting resumes only
			// if the user is now logged in.
			case RequestCodes.COMMENT:
				if (prefMan.isLoggedIn())
					commentClickListener.execute();
				break;
			// The returned data URI is turned into a path with getRealPathFromURI and set as the
			// picture to upload with the comment.
			case 118:
				if(data.getData() != null )
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				break;
			}
        }
    }

    //---------------------Method to get Comment Data
 private void getComments(final boolean isRefresh) {
        postCommentButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if(isRefresh)
            currPage=1;
        ThreadFactory.newThread(new Runnable() {
            public void run() {
                // Build the comments URL for the current page
                url = confMan.getCommentsUrl(commentType.toLowerCase(), itemId, "0", currPage);
                try {
                    List<DataRow> mComments = null;
                    commentsModel = new CommentsModel(url, CommentsList.this);
                    mComments = commentsModel.getData();
                    
                    // Work out the page count from the total rows
                    rowsCount = commentsModel.getTotal();
                    // Pages hold 30 rows and the division rounds up. For example, 75 rows gives 3
                    // pages and 20 rows gives 1. A total of 0 stays at 0 pages.
                    pageCount = (rowsCount+29)/30;
                    if(pageCount==0 && rowsCount!=0)
                        pageCount = 1;
                    
                    // Drop the trailing row on pages other than the last
                    if (currPage != pageCount) {
                        // The last row of every page except the final one is dropped. If such a
                        // page comes back empty, the end index is -1, subList throws, and error
                        // runs.
                        mComments = mComments.subList(0, mComments.size() - 1);
                    }
                                     
                    // Page 1 replaces the list. Later pages are appended, so list positions keep
                    // matching the adapter items. The list is changed on the UI thread, which
                    // reads it, before commentsReady runs.
                    final boolean firstPage = currPage == 1;
                    final List<DataRow> page = mComments;
                    handler.post(new Runnable() {
                        public void run() {
                            if (firstPage)
                                comments.clear();
                            comments.addAll(page);
                        }
                    });
                    handler.post(commentsReady);
                    
                } catch (Exception e) {
                    handler.post(error);
                }
                
            }
        }, StringHelper.build(TAG, "->", "getComments()")).start();
        
    }
    
    /**
     * The background image address comes from the configuration for the comments screen.
     */
    @Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}

	/**
	 * Without bgFromParent, it uses its own answer. Otherwise it asks the parent if the parent is
	 * one of the three framework activity types, and falls back to its own answer for any other
	 * parent.
	 */
	@Override
	public boolean hasBackgroundImage() {
		boolean loadBackground = !extras.getBoolean(IntentExtras.get("bgFromParent"), false);
		boolean rc;
		if (loadBackground) {
			rc = super.hasBackgroundImage();
		} else {
			Activity parent = getParent();
			if (parent instanceof AbstractActivity) {
				rc = ((AbstractActivity) parent).hasBackgroundImage();
			} else if (parent instanceof AbstractListActivity) {
				rc = ((AbstractListActivity) parent).hasBackgroundImage();
			} else if (parent instanceof AbstractTabActivity) {
				rc = ((AbstractTabActivity) parent).hasBackgroundImage();
			} else {
				rc = super.hasBackgroundImage();
			}
		}
		return rc;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads page 1 for the same item, because the new intent's extras are not read.
		getComments(true);
	}

	/**
	 * Tapping a row opens the replies for that comment.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		showComments(position);
	}
	
	 public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 menu.add(Menu.NONE, CONTEXT_FLAG_BUTTON, CONTEXT_FLAG_BUTTON, getString(R.string.flag_button_text));
		 menu.add(Menu.NONE, CONTEXT_VIEW_BUTTON, CONTEXT_VIEW_BUTTON, getString(R.string.view));
		 
	    }
	 
	 public boolean onContextItemSelected(MenuItem item) {  
		 // info.position indexes comments directly. Returning false lets normal menu handling go
		 // on.
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		    switch (item.getItemId()) {  
		    case CONTEXT_FLAG_BUTTON:  
		        flagClickListener.execute(comments.get(info.position).getValue("id"));
		        break;  
		    case CONTEXT_VIEW_BUTTON: 
		    	showComments(info.position);
		    	break; 
		    default:  
		    	break;
		    }  
		    return false;  
		}  

    private void showComments(int position) {
    	// The replies screen gets the comment type, the comment's id and its item_id.
    	Intent intent = new Intent(context, CommentsReplies.class); 
		DataRow row = comments.get(position);
		intent.putExtra(IntentExtras.get("comment_type"), commentType);
		intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
        intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
		startActivity(intent);
	}
    
    /**
     * With no rows, it offers the post button. Otherwise it hides the button.
     */
    private void checkForComments() {
        if (comments.isEmpty()) {
            postCommentButton.setVisibility(View.VISIBLE);
        } else {
            
            if(!initialized)
                //only notify user on how to post comments on first load
                MoroToast.makeText(R.string.post_comment, Toast.LENGTH_SHORT, 215132);
            
            postCommentButton.setVisibility(View.GONE);
        }
    }
    
    //------------------------------------------------------------implementing OnUserActionCommentPost
    public void onCommentPostedSuccessfully(String commentBody) {
    	// The refresh waits one second instead of running at once. A caller that passed a
    	// ResultReceiver is sent code 120 with the posted body.
    	handler.postDelayed(commentPosted, 1000); 
        if(extras.containsKey(IntentExtras.get("resultReceiver")))
        {
            ResultReceiver receiver = (ResultReceiver)extras.getParcelable(IntentExtras.get("resultReceiver"));
            Bundle bundle = new Bundle();
            bundle.putString(IntentExtras.get("commentBody"), commentBody);
            receiver.send(120, bundle);
        }
    }
}
