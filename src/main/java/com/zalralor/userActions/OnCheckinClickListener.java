/*
 * Starts a check-in from a click. When offline it shows a toast. With exactly one of the
 * Foursquare and Facebook logins stored, it opens the venue picker for that service. With both it
 * asks which service to use, and with neither it offers a choice of logins. Both dialogs come from
 * createDialog, and their row listeners read the chosen option back from the adapter that
 * createDialog stores.
 */
package com.zalralor.userActions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.DialogOptionsListAdapter;
import com.zalralor.app_1601.DialogOptionsListAdapter.OptionItem;
import com.zalralor.app_1601.FacebookLogin;
import com.zalralor.app_1601.FoursquareLogin;
import com.zalralor.app_1601.RenrenLogin;
import com.zalralor.app_1601.SocialAccounts;
import com.zalralor.app_1601.Venues;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class OnCheckinClickListener extends MoroActionListener {
	
	private static final int DIALOG_CHECKIN		= 1;
	private static final int DIALOG_LOGIN		= 2;
	/**
	 * Replaced on each createDialog call; the nested listeners look up the tapped row in whichever
	 * adapter was built last.
	 */
	private DialogOptionsListAdapter optionsListAdapter;

	
	public OnCheckinClickListener(Context context){
		super(context);
	}


	public void execute() {
		if(Utils.isNetworkUp()){
			// Both flags set means a choice is needed, so the dialog lists the services instead of
			// picking one.
			if(prefMan.getBooleanPreference("isLoggedInFoursquare") && prefMan.getBooleanPreference("isLoggedInFacebook")){
				createDialog(DIALOG_CHECKIN).show();
			}else if(prefMan.getBooleanPreference("isLoggedInFacebook")){ 
				Intent intent = new Intent(context, Venues.class);
				intent.putExtra(IntentExtras.get("type"), "facebook");
				// Starting an activity from a context that is not an activity needs NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else if(prefMan.getBooleanPreference("isLoggedInFoursquare")){
				Intent intent = new Intent(context, Venues.class);
				intent.putExtra(IntentExtras.get("type"), "foursquare");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else{
				createDialog(DIALOG_LOGIN).show();
			}
		}else{
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		}
	}
	
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		optionsListAdapter = new DialogOptionsListAdapter(context);
		List<OptionItem> options = new ArrayList<OptionItem>();
		OptionItem option ;
		// Each configured check-in service becomes one row, and its icon is looked up by the
		// lower-cased name, so "Foursquare" uses the "foursquare" icon.
		for(String text : confMan.getCheckinServices()){
			option = optionsListAdapter.new OptionItem(text, confMan.getSocialIconResId(text.toLowerCase()));
			options.add(option);
		}
		optionsListAdapter.setItems(options);
	    
	    // Both ids build the same dialog, and only the title and row listener differ; any other id
	    // returns null.
	    switch(id) {
        case DIALOG_CHECKIN:
        case DIALOG_LOGIN:
        	
        	// Passing -1 as the checked item leaves no row preselected, and tapping a row fires
        	// the listener at once.
        	dialog = new AlertDialog.Builder(context)
        	.setTitle(id == DIALOG_CHECKIN  ? R.string.check_in : R.string.login_btn)
			.setSingleChoiceItems(optionsListAdapter, -1, id == DIALOG_CHECKIN ? new OnCheckinOptionClickListener() : new OnSocialClickListener())
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();
            break;
        default:
            break;
	    }
	    return dialog;
	}
	
	
	private class OnCheckinOptionClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			OptionItem option = (OptionItem) optionsListAdapter.getItem(whichButton);
	    	// The lower-cased caption becomes the type extra for the venue picker, e.g. "Facebook"
	    	// becomes "facebook".
	    	checkin(option.caption.toLowerCase());
			dialog.dismiss();
		}
	}
	
	
	private class OnSocialClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			OptionItem option = (OptionItem) optionsListAdapter.getItem(whichButton);

			Intent intent;
			// Known services open their own login screen, and any other caption falls back to the
			// general accounts screen; the key goes along as the account type either way.
			String key = option.caption.toLowerCase();
			if("facebook".equalsIgnoreCase(key)){
				intent = new Intent(context, FacebookLogin.class);
			}else if("foursquare".equalsIgnoreCase(key)){
				intent = new Intent(context, FoursquareLogin.class);
			}else if("renren".equalsIgnoreCase(key)){
				intent = new Intent(context, RenrenLogin.class);
			}else{
				intent = new Intent(context, SocialAccounts.class);
			}
			// The result returns under RequestCodes.CHECKIN, and the cast below requires context
			// to be an Activity.
			intent.putExtra(IntentExtras.get("accountType"), key);
			((Activity) context).startActivityForResult(intent, RequestCodes.CHECKIN);
			dialog.dismiss();
		}
	}


	public void checkin(String type) {
		// Invoke venue picker activity
		Intent intent = new Intent(context, Venues.class);
		intent.putExtra(IntentExtras.get("type"), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
