/*
 * Shows one athlete's profile: a header with name, number, position and team, a comments row, a
 * headshot and stat sections. onCreate reads the player id from the intent extras, finds the views
 * and asks DataAccess for the athlete detail, passing this activity as the callback. onDataReady
 * stores the model and athlete map, then posts dataReady, which fills every view and hides the
 * spinner. onDataError posts error, which only hides the spinner. The comments row and a
 * successful comment post both open Comments keyed by team and player id.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.AthleteModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroToast;
import com.zalralor.views.StatsLayout;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AthleteProfile extends AbstractFragmentActivity implements OnUserActionCommentPost {
	public static final String TAG = AthleteProfile.class.getName();
	private ThreadedImageView headshot;
	private TextView firstName;
	private TextView lastName;
	private TextView playerPosition;
	private TextView playerNumber;
	private TextView teamName;
	private TextView teamCity;
	private TextView commentLabel;
	private ImageView commentArrow;
	private ImageView commentIcon;
	private RelativeLayout commentDividerTop;
	private RelativeLayout commentDividerBottom;
	private RelativeLayout commentWrapper;
	private RelativeLayout progress;
	private LinearLayout statsContainer;
	private RelativeLayout headerWrapper;
	private RelativeLayout headerBackground;
	/**
	 * Athlete fields from the model; null until onDataReady runs, and read by dataReady and
	 * populateStats.
	 */
	private HashMap<String, Object> item;
	private AthleteModel dataModel; 
	private String playerId;
	/**
	 * Set only inside dataReady; the comment guid joins it with playerId, e.g. team "12" and
	 * player "7" give "12_7".
	 */
	private String teamId;
	/**
	 * Computed once, after initBackground, so the comment row uses the same flag each time.
	 */
	private boolean hasCustomBgImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athlete_preview);
		//grab the param for which player id we should lookup
		if (extras != null) playerId = extras.getString(IntentExtras.get("id"));
		super.initBackground();
		ViewBuilder.windowBackground(findViewById(R.id.container));
		hasCustomBgImage = hasBackgroundImage();
		
		//find the controls in the layout file
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		headerWrapper = (RelativeLayout) findViewById(R.id.header_wrapper);
		headerBackground = (RelativeLayout) findViewById(R.id.header_background);
		headerBackground.setBackgroundResource(R.drawable.athlete_profile_frame);
		commentWrapper = (RelativeLayout) findViewById(R.id.comment_wrapper);
		commentLabel = (TextView) findViewById(R.id.comment_label);
		commentIcon = (ImageView) findViewById(R.id.icon);
		commentArrow = (ImageView) findViewById(R.id.comment_arrow);
		commentDividerTop = (RelativeLayout) findViewById(R.id.comment_divider_top);
		commentDividerBottom = (RelativeLayout) findViewById(R.id.comment_divider_bottom);
		statsContainer = (LinearLayout) findViewById(R.id.stats_container);
		firstName = (TextView) findViewById(R.id.first_name);
		lastName = (TextView) findViewById(R.id.last_name);
		playerPosition = (TextView) findViewById(R.id.position);
		playerNumber = (TextView) findViewById(R.id.number);
		teamName = (TextView) findViewById(R.id.team_name);
		teamCity = (TextView) findViewById(R.id.team_city);
		
		//turn off the header if in landscape mode
		setHeaderLayout();
		
		//hookup the action bar
		configActionBar();
		
		// Runs last, so all view fields are already found before any data callback can use them.
		getAthlete();
	}
	
	//kick off the data access request for this particular record
	private void getAthlete() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getAthleteDetailUrl(playerId);
		// Results come back through onDataReady or onDataError on this activity.
		DataAccess.getInstance().getData(url, false, AppSections.ATHLETE_PROFILE, this);
	}
	
	//show/hide the top section if the user rotates the device
	private void setHeaderLayout() {
		// Landscape hides both the header and its framed background; the same check runs again on
		// each configuration change.
		if (Utils.isLandscapeMode(context)) {
			headerWrapper.setVisibility(View.GONE);
			headerBackground.setVisibility(View.GONE);
		} else {
			headerWrapper.setVisibility(View.VISIBLE);
			headerBackground.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void handleConfigurationChange() {
		// Only the header visibility is redone; views filled earlier keep their content.
		setHeaderLayout();
	}

	@Override
	public void onDataError(Exception e) {
		// The view work is handed to the handler rather than done in the callback.
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			// No message is shown, so the screen stays with an empty stats area.
			progress.setVisibility(View.GONE);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReady(Object data) {
		// Any other data type throws ClassCastException here.
		dataModel = (AthleteModel) data;
		item = dataModel.getAthlete();
		// Both fields are assigned before posting, so dataReady sees them.
		handler.post(dataReady);
	}
	
	//called from the worker thread indicating that the data is back from the server
	//and ready to be displayed in the layout page
	private Runnable dataReady = new Runnable() {
		public void run() {
			HashMap<String, Object> team = dataModel.getTeam();
			// The team map must hold an Integer under primary_color_rgba; a missing value makes
			// the cast and unboxing throw.
			teamId = (String) team.get("team_id");
			//set the header background color from the team's primary color
			int color = (Integer) team.get("primary_color_rgba");
			headerWrapper.setBackgroundColor(color);
			
			//set up the comment section
			commentDividerTop.setBackgroundDrawable(listDivider);
			commentDividerBottom.setBackgroundDrawable(listDivider);
			ViewBuilder.titleText(commentLabel, getString(R.string.comments));
			commentIcon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.comment_icon, false));
			List<View> selectables = new ArrayList<View>();
			selectables.add(commentLabel);
			// commentListener becomes the row's action, with the label as its selectable view.
			ViewBuilder.rowColorHighlight(commentWrapper, 0, 
					hasCustomBgImage, commentListener, commentArrow, selectables);

			//init the player pic
			headshot = (ThreadedImageView) findViewById(R.id.headshot);
			headshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
			headshot.init(null, null, 110, 170);
			headshot.setImageUrl((String) item.get("headshot"));
			
			//init all the text labels
			TextView numberSign = (TextView) findViewById(R.id.number_hash);
			// Fixed "#" shown before the player number.
			athleteHeaderText(numberSign, "#");
			athleteHeaderText(firstName, (String) item.get("first_name"));
			athleteHeaderTextLarge(lastName, (String) item.get("last_name"));
			athleteHeaderTextLarge(playerNumber, (String) item.get("number"));
			// Position is upper-cased only when present; like the other fields, a missing one
			// shows blank.
			athleteHeaderText(playerPosition, item.get("position") == null ? null : ((String) item.get("position")).toUpperCase());
			athleteHeaderTeamCity(teamCity, (String) team.get("city"));
			athleteHeaderTeamName(teamName, (String) team.get("name"));
			// Stats are added before the spinner is hidden, so the content appears complete.
			populateStats();
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable commentListener = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(context, Comments.class);
			intent.putExtra(IntentExtras.get("comment_type"), "roster");
			// Same guid format as in onCommentPostedSuccessfully, so both open the same thread.
			intent.putExtra(IntentExtras.get("guid"), 
					StringHelper.build(teamId, "_", playerId));
			startActivity(intent);
		}
	};
	
	//build the stats sections of the profile
	private void populateStats() {
		ArrayList<String> general = new ArrayList<String>();
		String value;
		// One entry per general key, in key order; null values are added as well, so positions
		// line up with PLAYER_GENERAL_RESIDS.
		for (String key : AthleteModel.PLAYER_GENERAL_KEYS) {
			value = (String) item.get(key);
			if (key.equals("birthdate"))
				value = DateUtil.getDateTimeFormatted(value, "MMM d, yyyy");
			general.add(value);
		}
		if (!Utils.isEmpty(general)) {
			HeaderTextView generalHeader = new HeaderTextView(context, getString(R.string.general));
			statsContainer.addView(generalHeader);
			StatsLayout statsLayout = new StatsLayout(context, general, AthleteModel.PLAYER_GENERAL_RESIDS);
			//general stats has 3 columns, the other stats sections keep the default
			statsLayout.setNumCol(3);
			statsLayout.init();
			statsContainer.addView(statsLayout);
		}
		
		// Each further section is added only when getStats returns a non-null, non-empty list, and
		// sections appear in the fixed order offense, defense, assists, penalties.
		List<String> stats = dataModel.getStats(AthleteModel.STATS_OFFENSIVE_KEYS);
		if (stats != null && stats.size() > 0) {
			HeaderTextView offenseHeader = new HeaderTextView(context, getString(R.string.offense));
			statsContainer.addView(offenseHeader);
			StatsLayout statsLayout = new StatsLayout(context, stats, AthleteModel.STATS_OFFENSIVE_RESIDS);
			statsLayout.init();
			statsContainer.addView(statsLayout);
		}
		
		// Defensive stats follow the same show-if-present rule.
		stats = dataModel.getStats(AthleteModel.STATS_DEFENSIVE_KEYS);
		if (stats != null && stats.size() > 0) {
			HeaderTextView defenseHeader = new HeaderTextView(context, getString(R.string.defense));
			statsContainer.addView(defenseHeader);
			StatsLayout statsLayout = new StatsLayout(context, stats, AthleteModel.STATS_DEFENSIVE_RESIDS);
			statsLayout.init();
			statsContainer.addView(statsLayout);
		}
		
		// Assist stats follow the same rule.
		stats = dataModel.getStats(AthleteModel.STATS_ASSISTS_KEYS);
		if (stats != null && stats.size() > 0) {
			HeaderTextView assistsHeader = new HeaderTextView(context, getString(R.string.assists));
			statsContainer.addView(assistsHeader);
			StatsLayout statsLayout = new StatsLayout(context, stats, AthleteModel.STATS_ASSISTS_RESIDS);
			statsLayout.init();
			statsContainer.addView(statsLayout);
		}
		
		// Penalty stats follow the same rule and come last.
		stats = dataModel.getStats(AthleteModel.STATS_PENALTY_KEYS);
		if (stats != null && stats.size() > 0) {
			HeaderTextView penaltiesHeader = new HeaderTextView(context, getString(R.string.penalties));
			statsContainer.addView(penaltiesHeader);
			StatsLayout statsLayout = new StatsLayout(context, stats, AthleteModel.STATS_PENALTY_RESIDS);
			statsLayout.init();
			statsContainer.addView(statsLayout);
		}
		
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
    
    @Override
    protected void onResume() {
        // Delegates only; no data is reloaded on resume.
        super.onResume();
    }

	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		// After a post, a toast confirms it and Comments opens with the same type and guid as the
		// comments row.
		MoroToast.makeText(R.string.comment_has_been_posted, Toast.LENGTH_SHORT);
		Intent i = new Intent(context, Comments.class);
		i.putExtra(IntentExtras.get("comment_type"), "roster");
		i.putExtra(IntentExtras.get("guid"),
				StringHelper.build(teamId, "_", playerId)
				);
		startActivity(i);
	}
	
	/**
	 * The four header helpers differ only in colour, typeface and size; each turns null into empty
	 * text, centres vertically and returns the same view. This one uses black bold at 24.
	 */
	private TextView athleteHeaderTextLarge(TextView textView, String text) {
		textView.setTextColor(Color.BLACK);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		text = (text == null ? "" : text);
		textView.setText(text);
		textView.setTextSize(24);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
	
	/**
	 * Light grey bold at 16, used for the first name, the "#" and the position.
	 */
	private TextView athleteHeaderText(TextView textView, String text) {
		textView.setTextColor(Color.LTGRAY);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		text = (text == null ? "" : text);
		textView.setText(text);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
	
	/**
	 * White sans-serif at 11, for the team city.
	 */
	private TextView athleteHeaderTeamCity(TextView textView, String text) {
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(Typeface.SANS_SERIF);
		text = (text == null ? "" : text);
		textView.setText(text);
		textView.setTextSize(11);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
	
	/**
	 * White sans-serif at 14, a bit larger than the city line above it.
	 */
	private TextView athleteHeaderTeamName(TextView textView, String text) {
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(Typeface.SANS_SERIF);
		text = (text == null ? "" : text);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
	
}
