/*
 * Shows a pushed notification as a dialog. onCreate reads the notification id, message, title,
 * queue id and action URL from the extras and clears the status-bar entry with that id. It then
 * opens the dialog built in onCreateDialog. Pressing OK reports the queue id to a tracking URL on
 * a background thread when one is present, then either finishes or hands the action URL to
 * LaunchActionHelper. Cancelling the dialog finishes the activity.
 */
package com.zalralor.app_1601;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

public class NotificationServicePopup extends AbstractActivity {
	
	public static final String TAG = NotificationServicePopup.class.getName();	
	
	private NotificationManager noteMan;
	private int notificationId;
	private String queueId;
	private String message;
	private String title;
	private String actionUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_service_popup);
		LinearLayout windowContainer = (LinearLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground());
		// Bundle.getInt returns 0 when the key is absent, so a missing id cancels notification 0.
		notificationId = extras.getInt(IntentExtras.get("id"));
		message = extras.getString(IntentExtras.get("message"));
		title = extras.getString(IntentExtras.get("title"));
		queueId = extras.getString(IntentExtras.get("queueId"));
		actionUrl = extras.getString(IntentExtras.get("action"));
		// An empty title falls back to the configured app name.
		if (Utils.isEmpty(title)){
			title = confMan.getAppName();
		}
		noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		noteMan.cancel(notificationId);
		
		// Goes through the managed-dialog path to onCreateDialog, which ignores the id and always
		// builds the same alert.
		showDialog(0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    return new AlertDialog.Builder(this)
	        .setIcon(R.drawable.icon)
	        .setTitle(title)
	        .setMessage(message)
	        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Tracking is fire-and-forget and skipped when no queue id was sent.
	            	if (!Utils.isEmpty(queueId)){
	            		trackPush();
	            	}
	            	if (Utils.isEmpty(actionUrl)){
	            		finish();
	            	} else{
	            		// On this branch the helper is only constructed, its instance is
	            		// discarded, and the activity is not finished here.
	            		new LaunchActionHelper(context, actionUrl, AppSections.RECENT_ACTIVITY);
	            	}
	            }
	        })
	        // Dismissed with the back key or by a touch outside, it closes the activity too.
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	finish();
	            }
	        })
	        .create();
	}
	
	private void trackPush(){
		// The request runs on its own thread, named like "<TAG>->trackPush()", so the network call
		// stays off the UI thread; the response string is ignored.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// The tracking URL uses category "Push" and label "queue-" plus the id, so queue
				// id "7" becomes "queue-7".
				String url = confMan.getTrackUrl("Push", StringHelper.build("queue-", queueId));
				HttpClient client = HttpClient.getInstance(AppContext.get());
				client.makeHttpGetRequestGetString(url);
			}
		}, StringHelper.build(TAG, "->", "trackPush()")).start();
	}
}
