/*
 * Activity with no content of its own that opens a message dialog at once and posts the typed text
 * to a messages URL built from the user id and parent message id in the extras. It then reports
 * the outcome in a toast and closes. The request runs on its own thread, stores the reply in
 * serverResponse and posts messagePosted to the handler, which reads it on the main thread. Each
 * of the dialog's buttons ends in finish, directly or after the post.
 */
package com.zalralor.app_1601;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DirectMessaging extends AbstractActivity {
	
	public static final String TAG = DirectMessaging.class.getName();
	private static final int DIALOG_POST_MESSAGE = 1;
	
	private String postMessageBody;
	private String userId;
	private String parentMessageId;
	
	private EditText postMessage;
	
	/**
	 * Created when the activity is constructed, so runnables posted to it run on the main thread.
	 */
	private Handler handler = new Handler();
	private String serverResponse;
	
	
	private Runnable messagePosted = new Runnable() {
		@Override
	    public void run() {
			// The server reply must be exactly "true" to count as success; a null response (failed
			// request) counts as a failure.
			if ("true".equals(serverResponse)) {
				MoroToast.makeText(R.string.message_sent_successfully, Toast.LENGTH_SHORT);
			} else {
				MoroToast.makeText(R.string.error_sending_message, Toast.LENGTH_SHORT);
			}
			finish();
	    }
	};

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.empty_layout);
        
        setTitle(getString(R.string.messages));
        
	    userId = extras.getString(IntentExtras.get("userId"));
	    parentMessageId = extras.getString(IntentExtras.get("parentId"));
    	
    	// The dialog is the whole user interface; it is shown as soon as the screen is created.
    	showDialog(DIALOG_POST_MESSAGE);
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory = LayoutInflater.from(this);
        AlertDialog alertDialog = null;
        
        switch(id) {
        case DIALOG_POST_MESSAGE:
	        final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
	        postMessage = (EditText) postCommentView.findViewById(R.id.post_comment_text);
	        
	        Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
			clearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postMessage.setText("");
				}
			});
			
	
	        final AlertDialog messagingDialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.post_message)
	            .setView(postCommentView)
	            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
	            		@Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	postMessageBody = postMessage.getText().toString().trim();
						// The text is trimmed first, so input of only spaces counts as empty and
						// closes the screen without sending.
						if (postMessageBody.length() > 0) {
							// Clear the text, or else it will appear when the dialog is re-opened
							postMessage.setText("");
							postMessage();
						} else {
							MoroToast.makeText(R.string.error_msg_empty, Toast.LENGTH_SHORT);
							finish();
						}
	                }
	            })
	            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		            	@Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
	            			// removeDialog drops the cached dialog, so a later showDialog builds a
	            			// new one.
	            			removeDialog(DIALOG_POST_MESSAGE);
	            			finish();
	                    }
	            	}
	            )
	   
	            .create();
	        
	        	// When the text field gains focus, asks for the soft keyboard to stay visible in
	        	// the dialog window.
	        	postMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							messagingDialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
	        	});
	        
	        	alertDialog = messagingDialog;
	        	break;
        }
        return alertDialog;
	}
	
	/**
	 * Sends an empty subject and the trimmed body; the progress indicator is turned on here and
	 * the reply is handled in messagePosted.
	 */
	private void postMessage() {
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread(StringHelper.build(TAG, "->", "postMessage()")) {
			@Override
			public void run() {
				String url = confMan.getMessagesPostUrl(userId, parentMessageId);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("subject", ""));
				params.add(new BasicNameValuePair("body", postMessageBody));
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				serverResponse = httpClient.postRequest(url, params);
				
				handler.post(messagePosted);
			}
		};
		t.start();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
	}

}
