/*
 * Starts the load in onCreate, then routes on the callback: DataAccess answers through onDataReady
 * or onDataError, which choose the outcome and post one Runnable to handler, so activity starts,
 * toasts and finish() run on the handler's thread. The page text goes from the fetching thread to
 * showPreview through the body field, which is written before the post that reads it.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.ExtrasModel;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Opens one extra, started with its extraId (and title): loads the extras feed and finds the
 * extra. An extra with children opens their list; an extra with a page has the page fetched and
 * shown by ExtrasPreview (a moro:// link opens its screen instead). This screen then closes.
 */
public class ExtrasProxy extends AbstractFragmentActivity {
	public static final String TAG = ExtrasProxy.class.getName();
	
	private String extraId;
	private String extraTitle;
	private String body;
	private RelativeLayout progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		// The title may be absent here; onDataReady then takes it from the extra's own row.
		extraId = extras.getString(IntentExtras.get("extraId"));
		extraTitle = extras.getString(IntentExtras.get("title"));
		
		configActionBar();
		getExtra();
	}
	
	
	private void getExtra() {
		progress.setVisibility(View.VISIBLE);
		// The answer comes back through onDataReady or onDataError. This progress is hidden only
		// by error, since every other outcome closes the screen.
		DataAccess.getInstance().getData(confMan.getExtrasUrl(extraId), false, AppSections.EXTRAS, this);
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	
	/**
	 * Called off the UI thread.
	 */
	@Override
	public void onDataReady(Object data) {
		Hashtable<String, ArrayList<Hashtable<String, String>>> children = ((ExtrasModel) data).getChildren();
		
		// The extra is a child of some other extra, where its title and url are kept.
		Hashtable<String, String> extra = null;
		// The scan never stops early, so when the id sits in several lists the last row visited
		// wins.
		for (ArrayList<Hashtable<String, String>> rows : children.values()) {
			for (Hashtable<String, String> row : rows) {
				if (Utils.isEqual(row.get("id"), extraId)) extra = row;
			}
		}
		if (Utils.isEmpty(extraTitle) && extra != null) extraTitle = extra.get("title");
		
		final String url = extra == null ? null : extra.get("url");
		if (!Utils.isEmpty(children.get(extraId))) {
			handler.post(showChildren);
		} else if (Utils.isEmpty(url)) {
			handler.post(error);
		} else if (url.contains("moro://")) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					new LaunchActionHelper(ExtrasProxy.this, url, AppSections.EXTRAS, extraTitle);
					finish();
				}
			});
		} else {
			// A further thread does the GET; an empty body ends in error rather than an empty
			// preview.
			ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					body = HttpClient.getInstance(context).makeHttpGetRequestGetString(url);
					handler.post(Utils.isEmpty(body) ? error : showPreview);
				}
			}, StringHelper.build(TAG, "->", "getPage()")).start();
		}
	}
	
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	
	private Runnable showChildren = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(ExtrasProxy.this, ExtrasChildrenList.class);
			intent.putExtra(IntentExtras.get("extraId"), extraId);
			intent.putExtra(IntentExtras.get("title"), extraTitle);
			startActivity(intent);
			finish();
		}
	};
	
	
	private Runnable showPreview = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(ExtrasProxy.this, ExtrasPreview.class);
			intent.putExtra(IntentExtras.get("title"), extraTitle);
			intent.putExtra(IntentExtras.get("body"), body);
			startActivity(intent);
			finish();
		}
	};
	
	
	/**
	 * Shared end for a failed load, a missing url and an empty page: hide progress, show
	 * link_dead, close.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			finish();
		}
	};
}
