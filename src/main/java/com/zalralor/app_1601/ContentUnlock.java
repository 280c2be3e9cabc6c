/*
 * Shows a locked content item and unlocks it once the user submits an email address or shares,
 * depending on the lock type passed in the launching intent's extras. onCreate reads the item's
 * ids and display text from the extras and turns the lock type into one style bit in setStyleBits.
 * It then hides the email or share controls to match. Submitting an email posts it on a worker
 * thread and stores the raw reply in submitResponse, then posts emailSubmitted back to the
 * handler, which parses the reply and either unlocks and closes or, for the email-then-share
 * style, reveals the share section. unlock marks the item through LockedContentManager and makes
 * the content view open the matching preview screen.
 */
package com.zalralor.app_1601;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSNumber;
import com.zalralor.plist.NSString;
import com.zalralor.plist.PropertyListParser;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.AssociatedContentView;
import com.zalralor.views.BeveledImageButton;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ShareAppButtonsSection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentUnlock extends AbstractFragmentActivity implements OnUserActionSharing {
	
	public static final String TAG = ContentUnlock.class.getName();
	/**
	 * Dialog id passed to showDialog by submitEmailRunnable and by the retry after an invalid
	 * address, and matched in onCreateDialog.
	 */
	private static final int DIALOG_SUBMIT_EMAIL = 0;
	/**
	 * Style values are distinct bits (1, 2, 4), so isStyleOn can test them with a bitwise AND.
	 */
	public static final int EMAIL = 1;
	public static final int SHARE = 2;
	public static final int EMAIL_THEN_SHARE = 4;
	
	/**
	 * Set once by setStyleBits; it stays 0 when lockType is none of the known types, and then
	 * every isStyleOn check is false.
	 */
	private int currentStyle;
	
	private String email;
	private String groupId;
	private String guid;
	private String lockType;
	private String section;
	/**
	 * Written by the worker thread in submitEmail and read by emailSubmitted only after that
	 * thread posts it to the handler.
	 */
	private String submitResponse;
	
	private String contentImageUrl;
	private String contentTitle;
	private String contentSubTitle;
	private String contentDesc;
	
	private ShareAppButtonsSection shareSection;

	private AssociatedContentView view;
	private TextView emailDesc;
	private TextView instructions;
	private BeveledImageButton submitEmailBtn;
	
	private MediaPlayerLayout mediaPlayer;
	
	private LockedContentManager lockedMan;
	private PreferenceManager prefMan;
	
	private ScrollView scrollView;
	private OnShareClickListener shareClickListener;
	
	
	/**
	 * Posted with a delay after a share, so the screen closes a few seconds after the shared toast
	 * appears.
	 */
	private Runnable finishActivity = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};
	
	/**
	 * Runs on the handler thread and expects a property-list dictionary with a boolean "status"
	 * and an optional "message" string.
	 */
	private Runnable emailSubmitted = new Runnable() {
		@Override
		public void run() {
			try {
				// A null reply, a root that is not a dictionary, or a missing status each throws
				// here or below and ends in the catch, which shows the generic error.
				NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(submitResponse.getBytes());
				NSString errorMessage = ((NSString) rootDict.objectForKey("message"));
				NSNumber status = (NSNumber) rootDict.objectForKey("status");
				boolean submitSuccess = status.boolValue();
				if(submitSuccess) {
					if(unlock()) {
						// The email-then-share style keeps the screen open for the share step; the
						// other styles return result 101 and close.
						if(isStyleOn(EMAIL_THEN_SHARE))
							showShareAfterEmailSubmission();
						else {
							setResult(101);
							finish();
						}
					} else {
						// Reached when LockedContentManager reports that the unlock did not take.
						showGenericError();
					}
				} else {
					// Get error message if it exists
					if(errorMessage != null && !Utils.isEmpty(errorMessage.toString())) {
						// With no message in a failed reply, nothing is shown and the dialog is
						// not reopened.
						MoroToast.makeText(errorMessage.toString(), 1);
					}
				}
			} catch (Exception e) {
				showGenericError();
			}
		}
	};
	
	/**
	 * Shares at once when the Facebook login preference is set; otherwise starts the Facebook
	 * login screen with request code 200.
	 */
	private Runnable facebookShareRunnable = new Runnable() {
		@Override
		public void run() {
			if (prefMan.getBooleanPreference("isLoggedInFacebook")){
				shareFacebook();
			} else {
				Intent intent = new Intent(ContentUnlock.this, FacebookLogin.class);
				startActivityForResult(intent, 200);
			}
		}
	};
	
	/**
	 * Attached to the submit email button in onCreate.
	 */
	private Runnable submitEmailRunnable = new Runnable() {
		@Override
		public void run() {
			showDialog(DIALOG_SUBMIT_EMAIL);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_unlock);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		prefMan = new PreferenceManager(context);
		lockedMan = LockedContentManager.getInstance();
		
		// These must be read before setStyleBits, which needs lockType and groupId; lockType must
		// be present, because setStyleBits calls equals on it.
		guid = extras.getString(IntentExtras.get("guid"));
		groupId = extras.getString(IntentExtras.get("groupId"));
		lockType = extras.getString(IntentExtras.get("lockType"));
		section = extras.getString(IntentExtras.get("section"));
		
		contentImageUrl = extras.getString(IntentExtras.get("image"));
		contentTitle = extras.getString(IntentExtras.get("title"));
		contentSubTitle = extras.getString(IntentExtras.get("subTitle"));
		contentDesc = extras.getString(IntentExtras.get("description"));

		// Has to run before the isStyleOn checks below, or they all see style 0.
		setStyleBits();
		configActionBar();
	    
		// scrollView is assigned only here, so later code checks it for null.
		if (hasBackgroundImage()) {
		    scrollView = (ScrollView) findViewById(R.id.scrollview);
			scrollView.setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
		}

		instructions = (TextView) findViewById(R.id.instructions_text);
		ViewBuilder.titleText(instructions, getString(R.string.submit_email_to_unlock));
		instructions.setTextSize(12.0F);
		
		view = (AssociatedContentView) findViewById(R.id.associated_content_view);
		view.setContentImageUrl(contentImageUrl);
		view.setTitle(contentTitle);
		view.setSubtitle(contentSubTitle);
		view.setDetail(contentDesc);
		view.setLocked(true);
		view.init();
		
		emailDesc = (TextView) findViewById(R.id.email_explanation);
		ViewBuilder.titleText(emailDesc, getString(R.string.submit_email_to_unlock_desc));
		emailDesc.setTextSize(12.0F);
		emailDesc.setTypeface(Typeface.DEFAULT);
		
		submitEmailBtn = (BeveledImageButton) findViewById(R.id.submit_email_button);
		ViewBuilder.button(submitEmailBtn, submitEmailBtn.getButtonText(), getString(R.string.submit_email_title), submitEmailRunnable);
		submitEmailBtn.setIcon(R.drawable.email_beveled);
		
		
		// Share-only style: the email controls are hidden and only the share path is offered.
		if (isStyleOn(ContentUnlock.SHARE)) {
			submitEmailBtn.setVisibility(View.GONE);
			emailDesc.setVisibility(View.GONE);
			// Group state 3: album is partially unlocked
			if (!Utils.isEmpty(groupId) && lockedMan.getGroupState(groupId) == 3)
				instructions.setText(R.string.partially_unlocked_album);
		}
			
		
		// Passing this as the callback makes the listener call onItemShared after a successful
		// share.
		shareClickListener = new OnShareClickListener(this, confMan.getBandId(), this);
		shareClickListener.setItemTitle(confMan.getAppName());
		shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));
		shareClickListener.setSocialOnly(true);
		
		shareSection = (ShareAppButtonsSection) findViewById(R.id.share_app_buttons_section);
		shareSection.setParentHasBackgroundImage(false);
		shareSection.init(new Runnable() {
			@Override
			public void run() {

				shareClickListener.execute();
			}
		}, getString(R.string.share));
		
		// Hidden for the email and email-then-share styles (the latter fades it in later) and
		// whenever neither the capitalized Facebook nor the Twitter name is among the configured
		// share services, even for the share style.
		if (isStyleOn(ContentUnlock.EMAIL) || isStyleOn(EMAIL_THEN_SHARE) 
				|| (!confMan.getShareServices().contains(StringHelper.capitalize("facebook"))
				&& !confMan.getShareServices().contains(StringHelper.capitalize("twitter")))
				) 
			shareSection.setVisibility(View.GONE);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reconnects the media player bar each time the screen comes back to the front.
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clean up the UI resources of media player bar 
		if (mediaPlayer != null)
		    mediaPlayer.cleanup();
	}
	
	/**
	 * Maps "e4m" to EMAIL and "share" to SHARE; "e4m_share" becomes SHARE when the group state is
	 * 3 and EMAIL_THEN_SHARE otherwise. With an empty groupId the state stays -1, so "e4m_share"
	 * gives EMAIL_THEN_SHARE.
	 */
	private void setStyleBits() {
	    int groupState = -1;
        if (!Utils.isEmpty(groupId))
            groupState = lockedMan.getGroupState(groupId);
		
		if (lockType.equals("e4m")) {
			currentStyle = EMAIL;
		} else if (lockType.equals("share") || (lockType.equals("e4m_share") && groupState == 3)) {
			currentStyle = SHARE;
		} else if (lockType.equals("e4m_share")) {
			currentStyle = EMAIL_THEN_SHARE;
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	/**
	 * Toggles the share section: visible fades out, anything else fades in; in the
	 * email-then-share flow it is GONE at this point, so it fades in.
	 */
	private void fadeShareSection() {
		boolean currentlyVisible = shareSection.getVisibility() == View.VISIBLE;
		Animation fade;
		if (currentlyVisible) {
			shareSection.setVisibility(View.INVISIBLE);
			fade = AnimationUtils.loadAnimation(context, R.anim.fade_out);			
		} else {
			shareSection.setVisibility(View.VISIBLE);
			fade = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		}
		shareSection.startAnimation(fade);
	}
	
	/**
	 * Hides the email button and its description only if the button is still visible, so a second
	 * call changes nothing.
	 */
	private void animateEmailOut() {
		boolean currentlyVisible = submitEmailBtn.getVisibility() == View.VISIBLE;
		if (currentlyVisible) {
			submitEmailBtn.setVisibility(View.GONE);
			emailDesc.setVisibility(View.GONE);
			// scrollView is only set when there is a background image
			if (scrollView != null)
				scrollView.forceLayout();
		} 
	}
	
	private void showShareAfterEmailSubmission() {
		// Turns off the progress indicator that submitEmail turned on.
		setProgressBarVisibility(false);
		instructions.setText(R.string.partially_unlocked_album);
		animateEmailOut();
		fadeShareSection();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = LayoutInflater.from(context);
		AlertDialog alertDialog = null;
        switch(id) {
        case DIALOG_SUBMIT_EMAIL:
		    final View submitEmailDialog = factory.inflate(R.layout.dialog_email, null);
			final EditText emailField = (EditText) submitEmailDialog.findViewById(R.id.email_edit);
			
			alertDialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.submit_email_title)
			.setView(submitEmailDialog)
			.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					email = emailField.getText().toString().trim();
					// An empty or invalid address shows a toast and reopens the same managed
					// dialog after 2 seconds so the user can try again.
					if (Utils.isEmpty(email) || !Validator.validateEmailAddress(email)) {
						MoroToast.makeText(R.string.error_invalid_email, 0);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showDialog(DIALOG_SUBMIT_EMAIL);
							}
						}, 2000);
						
					} else {
						submitEmail();
					}
				}
			})
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// dismissDialog keeps the dialog cached, so the next showDialog reuses it.
					dismissDialog(DIALOG_SUBMIT_EMAIL);
				}
			})
			.create();
		    break;
        }
		return alertDialog;
	}
	
	/**
	 * Reads email, which the dialog's submit button has just set and checked, and reports back
	 * only through emailSubmitted on the handler.
	 */
	private void submitEmail() {
		setProgressBarVisibility(true);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getSubmitEmailUrl();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email));
				HttpClient httpClient = HttpClient.getInstance(context);
				// The reply is stored as is; all parsing and error handling happen in
				// emailSubmitted.
				submitResponse = httpClient.postRequest(url, params);
				
				handler.post(emailSubmitted);
			}
		}, StringHelper.build(TAG, "->", "postStatus()")).start();	
	}
	
	/**
	 * Shares, unlocks and sets result 108, then closes after 3 seconds; shareTwitter follows the
	 * same steps with result 105.
	 */
	private void shareFacebook() {
		ShareActionHelper.shareSocial("facebook", "item", confMan.getAppName(), guid, null);
		MoroToast.makeText(R.string.shared, 0);
		unlock();
		setResult(108);
		handler.postDelayed(finishActivity, 3000);
	}
	
	
	private void shareTwitter() {
		ShareActionHelper.shareSocial("twitter", "item", confMan.getAppName(), guid, null);
		MoroToast.makeText(R.string.shared, 0);
		unlock();
		setResult(105);
		handler.postDelayed(finishActivity, 3000);
	}
	
	/**
	 * The content view is updated whatever unlockItem returns, and that result is passed back to
	 * the caller. For the music section this also starts streaming.
	 */
	private boolean unlock() {
		boolean unlocked = lockedMan.unlockItem(guid, groupId, section, lockType);
		if (AppSections.MUSIC.equals(section))
			startStreaming();
		view.setLocked(false);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> clazz = null;
				// The click opens MusicPreview, VideosPreview or PhotosGallery according to the
				// section; in any other section the view is clickable but does nothing.
				if (AppSections.MUSIC.equals(section))
					clazz = MusicPreview.class;
				else if (AppSections.VIDEOS.equals(section))
					clazz = VideosPreview.class;
				else if (AppSections.PHOTOS.equals(section))
					clazz = PhotosGallery.class;
				if (clazz != null) {
					Intent intent = new Intent(context, clazz);
					intent.putExtra(IntentExtras.get("guid"), guid);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		return unlocked;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only request code 203 is handled: once logged in, it shares to the account type returned
	    // in the result.
	    switch(requestCode) {
	    case 203:
	        if (prefMan.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
	            String shareType = data.getStringExtra(IntentExtras.get("accountType"));
	            if (!Utils.isEmpty(shareType))
	                shareClickListener.socialShare(shareType);
	        }
	        break;
	    }
	}
	
	private void showGenericError() {
		MoroToast.makeText(R.string.error_try_again, 1);
	}
	
	@SuppressWarnings("unused")
	private void share(String option) {
		// Only "twitter" is acted on; any other option does nothing.
		if ("twitter".equals(option)) {
			if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
				shareTwitter();
			} else {
				Intent intent = new Intent(this, SocialAccounts.class);
				intent.putExtra(IntentExtras.get("accountType"), "twitter");
				startActivityForResult(intent, 201);
			}
		}
	}
	
	private void startStreaming() {
		// The item to stream comes from the extras and is used only when the app's media streamer
		// is bound.
		DataRow item = (DataRow) extras.getSerializable(IntentExtras.get("dataRowObjects"));
		if (item != null && AbstractHome.isMediaStreamerBound()) {
			try {
				// Streaming is skipped only when the same title is already playing; with nothing
				// playing (or no current item) it starts.
				if (!AbstractHome.getMediaStreamer().isPlaying() || !AbstractHome.getMediaStreamer().getCurrentPlayingItem().getValue("title").equals(item.getValue("title"))) {
					mediaPlayer.startStreaming(item);
					// The player bar's UI state is set only when the bar is not already open.
					if (!mediaPlayer.isPlayerOpen)
						mediaPlayer.setPlayerUiState(2);
				}
			} catch (Exception e) {
				// Any streaming failure is only logged; unlocking still goes ahead.
				Logger.loge(TAG, e.getMessage());
			}
		}
	}

	/**
     * Called by shareClickListener after the item has been shared.
     */
    @Override
    public void onItemShared() {
        // Unlocks and closes after 2 seconds without setting a result code.
        unlock();
        handler.postDelayed(finishActivity, 2000);
    }

	private boolean isStyleOn(int style) {
		// Example: for currentStyle 4, isStyleOn(EMAIL) is 4 & 1 = 0, so false, and
		// isStyleOn(EMAIL_THEN_SHARE) is 4 & 4 = 4, so true.
		return (currentStyle & style) != 0;
	}
}
