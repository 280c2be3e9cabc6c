/*
 * Shows the users who are going to, or went to, a tour event, with a button to join. onCreate
 * reads the event id, a type, and key and value lists that rebuild the event as a DataRow. It then
 * sets up the header text, button and list, and requests the user list. onDataReady stores the
 * users and their count and posts usersReady to fill the list and count text. The button, when
 * online and logged in to Facebook or Twitter, makes a GET request on a worker thread.
 * requestResultReady disables the button and reloads fresh data on a non-zero numeric reply, and
 * for type 1 always shows a calendar dialog.
 */
package com.zalralor.app_1601;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourGoingUsersModel;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class TourGoing extends AbstractListActivity {
	public static final String TAG = TourGoing.class.getName();
	
	private int type;
	/**
	 * going holds the user count as text, set in onDataReady and parsed by makeGoingText.
	 * requestResult carries the HTTP reply from the worker thread to requestResultReady.
	 */
	private String id, going, url, requestResult;
	private ArrayList<String> keys, vals;
	private DataRow calendarItem;
	private RelativeLayout progress;
	private PreferenceManager prefMan;
	private TextView goingTxt;
	private Button goingButton;
	private TourGoingListAdapter listAdapter;
	
	private List<DataRow> goingUsers = new ArrayList<DataRow>();
	private TourGoingUsersModel dataModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_tab_detail);
		
		prefMan = new PreferenceManager(context);
		
		id = extras.getString(IntentExtras.get("id"));
		type = extras.getInt(IntentExtras.get("type"));
		
		keys = extras.getStringArrayList(IntentExtras.get("keys"));
		vals = extras.getStringArrayList(IntentExtras.get("values"));
		
		// Pairs the keys with the values into a row that makeCalendarEvent reads for city, state,
		// body, venue, address, timestamp and end.
		calendarItem = new DataRow(keys, vals);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		ViewBuilder.rowColorNoHighlight(header, 0, hasBackgroundImage());
		
		goingTxt = (TextView) findViewById(R.id.tour_text);
		// Starts empty; the count text is filled once data or an error arrives.
		ViewBuilder.titleText(goingTxt, "");
		
		goingButton = (Button) findViewById(R.id.tour_button);
		ViewBuilder.button(goingButton, makeGoingButtonText(), new GoingButtonRunnable());

		listAdapter = new TourGoingListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);

		// The first load passes fresh = false; the reload after joining passes true.
		getTours(false);
	}
	
	private void getTours(boolean fresh) {
		progress.setVisibility(View.VISIBLE);
		url = confMan.getToursGoingUsersUrl(id);
		DataAccess.getInstance().getData(url, fresh, AppSections.TOUR_GOING_USERS, this);
	}
	
	private Runnable usersReady = new Runnable() {
		
		@Override
		public void run() {
			// An empty result leaves the adapter's earlier rows in place, and only the count text
			// changes.
			if (goingUsers != null && goingUsers.size() > 0) {
				listAdapter.setItems(goingUsers);
				goingTxt.setText(makeGoingText());
			} else {
				goingTxt.setText(makeGoingText());
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			goingTxt.setText(makeGoingText());
		}
	};

	@Override
	public boolean hasBackgroundImage() {
		// The parent must be a TourPreview, or this cast throws.
		TourPreview tp = (TourPreview) getParent();
		return tp.hasBackgroundImage();
	}
	
	private class GoingButtonRunnable implements Runnable {
		@Override
		public void run() {
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			} else {
				// With neither login flag set, the user is sent to UserAccount and nothing is
				// posted.
				if (!prefMan.getBooleanPreference("isLoggedInFacebook") &&
						!prefMan.getBooleanPreference("isLoggedInTwitter")) {
					Intent intent = new Intent(context, UserAccount.class);
					startActivity(intent);
				} else {
					progress.setVisibility(View.VISIBLE);
					Thread t = ThreadFactory.newThread(new Runnable() {
						
						@Override
						public void run() {
							HttpClient httpClient = HttpClient.getInstance(context);
							// This runs off the UI thread. The reply is kept in a field and handed
							// back through the handler, so only requestResultReady touches views.
							requestResult = httpClient.makeHttpGetRequestGetString(confMan.getPostGoingUrl(id));
							handler.post(requestResultReady);
						}
					}, StringHelper.build(TAG, "->", "OnGoingButtonTouchListener"));
					t.start();
				}
			}
		}
	}
	
	private Runnable requestResultReady = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			int result = 0;
			// A non-numeric reply counts as 0. A reply of "1" takes the disable-and-reload path,
			// while "0" or any text that is not a number leaves the button enabled.
			if (Utils.isNumeric(requestResult)) {
				result = Integer.parseInt(requestResult); 
			}
			if (result != 0) {
				goingButton.setEnabled(false);
				// The reload is posted rather than called, so it runs after this runnable has
				// finished, including the dialog request below.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						getTours(true);
					}
				});
			}
			
			// For type 1 the calendar dialog appears whatever the reply was.
			if (type == 1) {
				showDialog(0);
			}
		}
	};

	private String makeGoingText() {
		String goingWentText;
		switch (type) {
			case 0:
				goingWentText = getString(R.string.went);
				break;
			case 1:
				goingWentText = getString(R.string.going);
				break;
			default:
				goingWentText = getString(R.string.going);
				break;
		}
		
		// going is null before onDataReady, and parseInt rejects null with NumberFormatException,
		// so that path shows 0 with the plural. A count of 1 gives "1  " plus the singular person
		// string, a space and the lower-cased verb. 0 or more than 1 uses the plural.
		int numPeople = 0;
		String peoplePersonText = "";
		try {
			numPeople = Integer.parseInt(going);
			if (numPeople > 1) {
				peoplePersonText = getString(R.string.persons);
			} else if (numPeople == 1) {
				peoplePersonText = getString(R.string.person);
			} else {
				peoplePersonText = getString(R.string.persons);
			}
		} catch (NumberFormatException e) {
			numPeople = 0;
			peoplePersonText = getString(R.string.persons);
		}
		return StringHelper.build(String.valueOf(numPeople), "  ", peoplePersonText, " ", goingWentText.toLowerCase());
	}
	
	private String makeGoingButtonText() {
		String wentGoingText;
		String iText;
		switch (type) {
			case 0:
				wentGoingText = getString(R.string.went);
				iText = getString(R.string.i);
				break;
			case 1:
				wentGoingText = getString(R.string.going);
				iText = getString(R.string.iam);
				break;
			default:
				wentGoingText = getString(R.string.going);
				iText = getString(R.string.iam);
				break;
		}
		// Type 0 gives the past-tense verb with R.string.i; any other type gives the present verb
		// with R.string.iam.
		return StringHelper.build(iText, " ", wentGoingText);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (TourGoingUsersModel) data;
		goingUsers = dataModel.getData();
		// The count shown is the size of the returned list.
		going = String.valueOf(goingUsers.size());
		handler.post(usersReady);
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// dialogId is ignored, so every id builds the same calendar prompt. requestResultReady
		// shows it with id 0.
		return new AlertDialog.Builder(TourGoing.this)
	         .setIcon(R.drawable.icon)
	         .setTitle(R.string.add_to_calendar_dialog_title)
	         .setPositiveButton(R.string.yes,
	            new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	   makeCalendarEvent();
	                   dismissDialog(0);
	               }
	            })
	         .setNegativeButton(R.string.no_thanks,
	            new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	                   dismissDialog(0);
	                   
	                   // Declining offers sharing instead, through the TourPreview parent's share
	                   // listener with "going". With any other parent nothing more happens.
	                   Activity parent = TourGoing.this.getParent();
	                   if (parent instanceof TourPreview) {
	                	   TourPreview preview = (TourPreview) parent;
	                	   preview.getShareListener().execute("going");
	                   }
	               }
	            })
	   .setMessage(getString(R.string.add_to_calendar_dialog_message))
	   .create();
	}
	
	private void makeCalendarEvent() {
		// The title is built from city and state, the location from venue and address, and the
		// start and end come from the row's timestamp and end strings.
		ShareActionHelper.createCalendarEvent(
				StringHelper.build(calendarItem.getValue("city"), " ", calendarItem.getValue("state")), 
				calendarItem.getValue("body"), 
				StringHelper.build(calendarItem.getValue("venue"), " ", calendarItem.getValue("address")), 
				calendarItem.getValue("timestamp"), 
				calendarItem.getValue("end"));
	}
			
}
