/*
 * Shows one venue, rebuilt from parallel key and value lists in the extras, and lets the user
 * check in there. The checkin Runnable, run by the button, disables the button, shows progress,
 * builds the form parameters and posts them on a new thread. That thread stores the server's reply
 * in a field and posts checkinDone to the handler. checkinDone reads the reply, hides progress and
 * either reports success with RESULT_OK or re-enables the button.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.Vals;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One venue picked in Venues (its keys and values, and the check-in service as type), with a
 * button that posts the check-in there through the content server's share address (share type
 * "checkin", the service's token, the venue and its position).
 */
public class VenuePreview extends AbstractFragmentActivity {
	public static final String TAG = VenuePreview.class.getName();
	
	private DataRow venue;
	/**
	 * Used when the extras carry no type or an empty one.
	 */
	private String serviceType = "foursquare";
	/**
	 * Written by the posting thread just before checkinDone is posted, and read only in
	 * checkinDone.
	 */
	private String reply;
	private Button checkinButton;
	private RelativeLayout progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		ArrayList<String> keys = extras.getStringArrayList(IntentExtras.get("keys"));
		ArrayList<String> vals = extras.getStringArrayList(IntentExtras.get("values"));
		// The keys and values lists pair up by index into the venue's fields.
		venue = new DataRow(keys, vals);
		if (!Utils.isEmpty(extras.getString(IntentExtras.get("type")))) {
			serviceType = extras.getString(IntentExtras.get("type"));
		}
		
		configActionBar(getString(R.string.check_in));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		ViewBuilder.rowColorNoHighlight(findViewById(R.id.header), 0, hasBackgroundImage());
		
		ViewBuilder.titleText((TextView) findViewById(R.id.title), venue.getValue("name"));
		// Gives the same address and distance text as the rows of the venue list.
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), VenueListAdapter.venueInfo(context, venue));
		ViewBuilder.infoText((TextView) findViewById(R.id.info), StringHelper.capitalize(serviceType));
		
		ThreadedImageView icon = (ThreadedImageView) findViewById(R.id.avatar);
		// Without an icon URL the image view is hidden.
		if (!Utils.isEmpty(venue.getValue("icon"))) {
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.init(null, null, 64, 64);
			icon.setImageUrl(venue.getValue("icon"));
		} else {
			icon.setVisibility(View.GONE);
		}
		
		checkinButton = (Button) findViewById(R.id.checkin_button);
		// checkin is a field set when the activity object is created, so it already holds its
		// Runnable when onCreate passes it here.
		ViewBuilder.button(checkinButton, getString(R.string.check_in), checkin);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}
	
	private Runnable checkin = new Runnable() {
		@Override
		public void run() {
			// Offline, the button stays enabled and nothing is posted.
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
				return;
			}
			// Disabling first keeps a second tap from posting again while a request is pending.
			checkinButton.setEnabled(false);
			progress.setVisibility(View.VISIBLE);
			
			PreferenceManager prefMan = new PreferenceManager(context);
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("share_type", Vals.CHECKIN));
			// The service type is sent twice, as post_type and service_type, and the venue id
			// twice below, as item_guid and venue_id.
			params.add(new BasicNameValuePair("post_type", serviceType));
			params.add(new BasicNameValuePair("service_type", serviceType));
			params.add(new BasicNameValuePair("app_title", confMan.getAppName()));
			params.add(new BasicNameValuePair("item_title", venue.getValue("name")));
			params.add(new BasicNameValuePair("item_guid", venue.getValue("id")));
			params.add(new BasicNameValuePair("venue_id", venue.getValue("id")));
			params.add(new BasicNameValuePair("lat", venue.getValue("lat")));
			params.add(new BasicNameValuePair("lon", venue.getValue("lon")));
			// The same tokens as the venue search sends, and the Facebook session as sharing does.
			if ("foursquare".equalsIgnoreCase(serviceType)) {
				// Service names match regardless of case; any other service sends no credentials.
				params.add(new BasicNameValuePair("token", prefMan.getStringPreference("token")));
			} else if ("renren".equalsIgnoreCase(serviceType)) {
				params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
			} else if ("facebook".equalsIgnoreCase(serviceType)) {
				params.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")));
				params.add(new BasicNameValuePair("fbsession", prefMan.getStringPreference("fbsession")));
			}
			
			ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					// postRequest's result is kept as it is; checkinDone treats null as a failure.
					reply = HttpClient.getInstance(context).postRequest(confMan.getShareUrl(), params);
					handler.post(checkinDone);
				}
			}, StringHelper.build(TAG, "->", "checkin()")).start();
		}
	};
	
	/**
	 * The server answers "true" for a check-in it took; anything else lets the user try again.
	 */
	private Runnable checkinDone = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			// The reply is trimmed and compared ignoring case, so surrounding whitespace does not
			// matter; a null reply fails the comparison.
			if (Vals.TRUE.equalsIgnoreCase(reply == null ? null : reply.trim())) {
				MoroToast.makeText(R.string.posted, Toast.LENGTH_SHORT);
				// The screen stays open with the button still disabled, so this venue cannot be
				// checked in again from here.
				setResult(RESULT_OK);
			} else {
				checkinButton.setEnabled(true);
				MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
			}
		}
	};
}
