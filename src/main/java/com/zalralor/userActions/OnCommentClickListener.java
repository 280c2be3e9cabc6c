/*
 * Lets a logged-in user post a comment, with an optional picture, on an item. When offline it
 * shows a toast, when logged out it offers login services, and otherwise it shows a text dialog.
 * Posting shows a progress dialog and sends the request on a background thread. The result passes
 * through shared fields to commentPosted, which runs via handler, reports the outcome and closes
 * the progress dialog. Location updates start in the constructor and stop after a post, so
 * coordinates are ready when the request is built.
 */
package com.zalralor.userActions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.DialogOptionsListAdapter;
import com.zalralor.app_1601.DialogOptionsListAdapter.OptionItem;
import com.zalralor.app_1601.FacebookLogin;
import com.zalralor.app_1601.RenrenLogin;
import com.zalralor.app_1601.SocialAccounts;
import com.zalralor.app_1601.WeiboLogin;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnCommentClickListener extends MoroActionListener {

	private static final int DIALOG_POST_COMMENT = 1;
	private static final int DIALOG_POSTING		 = 2;
	private static final int DIALOG_LOGIN		 = 3;
	public static final String TAG = OnCommentClickListener.class.getName();
	
	/**
	 * Holds the last dialog built for each id; createDialog overwrites the entry, so dismissDialog
	 * closes only the newest one.
	 */
	private Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	private String commentType = "0";
	private String itemId = "0";
	private String parentId = "0";
	/**
	 * Written on the UI thread when Post is pressed, then read by the posting thread and by
	 * commentPosted.
	 */
	private String commentBody;
	/**
	 * When non-empty, postComment sends a multipart request with the picture as the "image" part;
	 * this listener never clears it, so it also applies to later posts.
	 */
	private String uploadPictureUri;
	/**
	 * Set by the posting thread and read by commentPosted once handler delivers it.
	 */
	private boolean postFailed;
	private DialogOptionsListAdapter optionsListAdapter;
	
	
	public OnCommentClickListener(Context context, String itemId, String parentId, String commentType, OnUserActionCommentPost callback){
		super(context, callback);
		this.itemId = itemId;
		this.parentId = parentId;
		this.commentType = commentType;
		
		// so we get a fix early
		LocationHelper.startLocationUpdates();
	}
	
	
	public void setUploadPictureUri(String uri) {
		this.uploadPictureUri = uri;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	@Override
	public void execute() {
		if(!Utils.isNetworkUp()){
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		}else if(prefMan.isLoggedIn()){
			createDialog(DIALOG_POST_COMMENT).show();
		}else{
			createDialog(DIALOG_LOGIN).show();
		}
	}
	
	
	public Dialog createDialog(int id) {
		final LayoutInflater factory = LayoutInflater.from(context);
	    
		Dialog d;
		String title;
		switch(id) {
        case DIALOG_POST_COMMENT:
    	    View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
			final EditText postCommentTxt = (EditText) postCommentView.findViewById(R.id.post_comment_text);
			Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
			ImageButton photo = (ImageButton) postCommentView.findViewById(R.id.photo);
			// The photo button is made visible here and opens the system content picker for
			// images.
			photo.setVisibility(View.VISIBLE);
			photo.setOnClickListener( new View.OnClickListener() {
			    public void onClick(View v) {
			    	startGalleryIntent();
			    }
			});

			clearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postCommentTxt.setText("");
				}
			});
			
			title = context.getString(R.string.post_comment);
        	final AlertDialog postCommentDialog = new AlertDialog.Builder(context)
	       	.setTitle(title)
	       	.setView(postCommentView)
	       	.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
	 	        public void onClick(DialogInterface dialog, int whichButton) {		
	 	        	// Rejects only when both the text and the picture are empty, so a picture
	 	        	// alone can be posted with an empty body.
	 	        	if(Utils.isEmpty(postCommentTxt.getText().toString()) && Utils.isEmpty(uploadPictureUri)){
	 	        		MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
	 	        	}else{
	 	        		// Stored in the field before postComment, because the background thread
	 	        		// and commentPosted read the body from there.
	 	        		commentBody = postCommentTxt.getText().toString().trim();
	 	        		postCommentTxt.setText("");
	 	        		postComment();
	 	        	}
	            }
	        })
	        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	postCommentTxt.setText("");
	            	dialog.dismiss();
	            }
	        })
	       	.create();
        	// Registered after create() because the listener needs the dialog's window to force
        	// the soft keyboard visible.
        	postCommentTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           		@Override
           		public void onFocusChange(View v, boolean hasFocus) {
           			// show the soft keyboard once the comment field has focus
           			if(hasFocus){
	           			Window theWindow = postCommentDialog.getWindow();
	           			theWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
           			}
           		}
			});
        	d = postCommentDialog;
        	break;
		case DIALOG_POSTING:
			// Not cancelable, so the progress dialog stays up until commentPosted dismisses it.
			d = createProgressDialog(R.string.posting, false);
			break;
       
        case DIALOG_LOGIN:
        	optionsListAdapter = new DialogOptionsListAdapter(context);
    		ArrayList<OptionItem> options = new ArrayList<OptionItem>();
    		OptionItem option;
        	// Login choices here come from the configured share services, not the check-in
        	// services.
        	for(String text : confMan.getShareServices()){
    			option = optionsListAdapter.new OptionItem(text, confMan.getSocialIconResId(text.toLowerCase()));
    			options.add(option);
    		}
    		optionsListAdapter.setItems(options);
        	
            d = new AlertDialog.Builder(context)
	       	.setTitle(R.string.login_btn)
			.setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener())
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();
            break;
        default:
            d = null;
		}
        
        // Stored even when d is null for an unknown id.
        dialogs.put(id, d);
		return d;
	}
    
    
    private void postComment(){
    	// Shown and mapped before the thread starts, so commentPosted finds this dialog to
    	// dismiss.
    	createDialog(DIALOG_POSTING).show();
    	ThreadFactory.newThread(new Runnable() {	
			@Override
			public void run() {
				Double lat = LocationHelper.getLat();
				Double lon = LocationHelper.getLon();
				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("body", commentBody));
				// Coordinates are sent as decimal strings, e.g. 52.5 becomes "52.5".
				params.add(new BasicNameValuePair("lat", Double.toString(lat)));
				params.add(new BasicNameValuePair("lon", Double.toString(lon)));
				String commentPostUrl = confMan.getCommentsPostUrl(commentType, itemId, parentId);
				
				if(!Utils.isEmpty(uploadPictureUri)){
					MultipartPostRequest mpr = new MultipartPostRequest(commentPostUrl, params, uploadPictureUri, "image");
					MultipartPostRequest.ReturnCode posted = mpr.uploadPicture();
					// A picture post counts as success only on the http201 return code; any other
					// code marks it failed.
					postFailed = !posted.equals(MultipartPostRequest.ReturnCode.http201);
				}else{
					HttpClient httpClient = HttpClient.getInstance(context);
					// A plain post succeeds only when the response is exactly "true"; null or any
					// other text counts as failure.
					postFailed = !"true".equals(httpClient.postRequest(commentPostUrl, params));
				}

				// commentPosted runs through handler on the thread that built this listener, and
				// reports a failed post instead of telling the callback.
				handler.post(commentPosted);
			}
		}, StringHelper.build(TAG, "->postComment()")).start();
    }
    
    
    private Runnable commentPosted = new Runnable() {
		@Override
		public void run() {
			// The callback is cast to OnUserActionCommentPost, the type the constructor requires,
			// and receives the trimmed body.
			if(postFailed)
				MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
			else if(callback != null)
			((OnUserActionCommentPost) callback).onCommentPostedSuccessfully(commentBody); 
			
			// The progress dialog and location updates end on both outcomes.
			dismissDialog(DIALOG_POSTING);
			LocationHelper.stopLocationUpdates();
		}
	};
	
    
    private class OnSocialClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			OptionItem option = (OptionItem) optionsListAdapter.getItem(whichButton);

			Intent intent;
			// The match ignores case, so "Weibo" opens the Weibo login, and unknown captions go to
			// the accounts screen.
			if("facebook".equalsIgnoreCase(option.caption.toLowerCase())){
				intent = new Intent(context, FacebookLogin.class);
			}else if("weibo".equalsIgnoreCase(option.caption.toLowerCase())){
				intent = new Intent(context, WeiboLogin.class);
			}else if("renren".equalsIgnoreCase(option.caption.toLowerCase())){
				intent = new Intent(context, RenrenLogin.class);
			}else{
				intent = new Intent(context, SocialAccounts.class);
			}
			// The result returns under RequestCodes.COMMENT, and the cast below requires context
			// to be an Activity.
			intent.putExtra(IntentExtras.get("accountType"), option.caption.toLowerCase());
			((Activity) context).startActivityForResult(intent, RequestCodes.COMMENT);
			dialog.dismiss();
		}
	}
    
    
    private ProgressDialog createProgressDialog(int textResId, boolean cancellable) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(textResId));
        dialog.setIndeterminate(true);
        // The posting dialog passes false here, so the back key cannot close it during a request.
        dialog.setCancelable(cancellable);
        return dialog;
    }
    
    
    private void dismissDialog(int dialogId) {
    	Dialog d = dialogs.get(dialogId);
    	if(d != null)
    		d.dismiss();
    }

    
    private void startGalleryIntent(){
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	// The picker's result arrives under request code 118 in the hosting activity's
    	// onActivityResult.
    	intent.setType("image/*");
    	((Activity) context).startActivityForResult(intent, 118);
    }
}
