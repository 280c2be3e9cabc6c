/*
 * Toggles an item's favorite state on the server. When offline it shows a toast; otherwise the
 * stored flag for this item chooses between a remove request and an add request, each sent on a
 * background thread. Afterwards saved or deleted is posted through handler to update the flag, the
 * menu icon and a toast, and the callback gets the raw response. The menu item is captured in
 * onMenuItemClick so those runnables can change its icon.
 */
package com.zalralor.userActions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.MenuItem;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnFavoriteClickListener extends MoroActionListener {
	
	private static final int DIALOG_CONFIRM_SAVE_FAVORITE		= 1;
	
	public static final String TAG = OnFavoriteClickListener.class.getName();

	private String itemId;
	private String controller;
	/**
	 * Preference key built from the controller and item id, e.g. controller "news" and id "42"
	 * give "favortie_news_42"; it is rebuilt whenever the id changes.
	 */
	private String favKey;
	/**
	 * Set only in onMenuItemClick; saved and deleted change its icon.
	 */
	private MenuItem menuItem;
	private Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	
	public OnFavoriteClickListener(Context context, String itemId, String controller, OnUserActionFavorite callback){
		super(context);
		this.callback = callback;
		this.itemId = itemId;
		this.controller = controller;
		this.favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
	}
	

	public boolean onMenuItemClick(MenuItem item) {
		// Stored before the superclass calls execute, so the runnables know which icon to change.
		this.menuItem = item;
		return super.onMenuItemClick(item);
	}
	
	
	public void execute() {
		if(!Utils.isNetworkUp()){
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			
		}else if(prefMan.getBooleanPreference(favKey)){
			deleteFavorite();
			
		}else{
			saveFavorite();
		}
	}
	
	
	/**
	 * Yes dismisses the confirmation and saves; the map records every id, even when no dialog was
	 * built.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
	    switch (id) {
	    	case DIALOG_CONFIRM_SAVE_FAVORITE:
		        dialog = new AlertDialog.Builder(context)
		            .setIcon(R.drawable.icon)
		            .setTitle(R.string.save_favorite_dialog_title)
		            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
							saveFavorite();
		                }
		            })
		            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
		                }
		            })
		            .setMessage(context.getString(R.string.save_favorite_dialog_text))
		            .create();
		    break;
	    }
	    
	    dialogs.put(id, dialog);
	    return dialog;
	}
	

	public void setItemId(String itemId){
		this.itemId = itemId;
		// The key is rebuilt so the stored flag follows the new item.
		this.favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
	}
	
	
	private void dismissDialog(int dialogId) {
    	Dialog d = dialogs.get(dialogId);
    	if(d != null)
    		d.dismiss();
    }
	

	private void saveFavorite(){
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// The item id goes both into the URL and into the "guid" field.
				String dataSource = confMan.getFavoritesUrl("add", itemId);
				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("guid", itemId));
				params.add(new BasicNameValuePair("controller", controller));
				
				HttpClient httpClient = HttpClient.getInstance(context);
				String response = httpClient.postRequest(dataSource, params);
				
				// The flag update is queued on handler while the callback runs right away on this
				// background thread, so the callback can run before saved.
				handler.post(saved);
				if(callback != null)
					((OnUserActionFavorite)callback).onFavoriteSuccess(response);
			}
		}, StringHelper.build(TAG, "->", "saveFavorite()")).start();
	}
	
	
	private void deleteFavorite(){
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String dataSource = confMan.getFavoritesUrl("remove", itemId);
				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("guid", itemId));
				params.add(new BasicNameValuePair("controller", controller));
				
				HttpClient httpClient = HttpClient.getInstance(context);
				// deleted runs whatever the response is, and the response goes unchanged to the
				// callback.
				String response = httpClient.postRequest(dataSource, params);
				
				handler.post(deleted);
				if(callback != null)
					((OnUserActionFavorite)callback).onFavoriteSuccess(response);
			}
		}, StringHelper.build(TAG, "->", "saveFavorite()")).start();
	}
	
	
	private Runnable saved = new Runnable() {
	@Override
		public void run() {
			prefMan.setBooleanPreference(favKey, true);
			// The icon is tinted through ThemeManager when saved, and deleted resets it to the
			// plain drawable.
			menuItem.setIcon(ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true));
			MoroToast.makeText(R.string.favorite_added, Toast.LENGTH_SHORT);
		}
	};
	
	
	private Runnable deleted = new Runnable() {
		public void run() {
			prefMan.setBooleanPreference(favKey, false);
			menuItem.setIcon(R.drawable.ab_favorite_icon);
			MoroToast.makeText(R.string.favorite_removed, Toast.LENGTH_SHORT);
		}
	};
}
