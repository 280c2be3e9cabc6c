/*
 * Fetches the store data, opens its link with an ACTION_VIEW intent, and then closes itself. The
 * fetch is asynchronous, and both callbacks post a Runnable to the handler that hides the progress
 * view. On success it opens the link, or shows the no-data toast when no link came back. On
 * failure it shows that same toast. Both runnables end with finish(), so the screen never stays
 * open after the request completes.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.models.StoreModel;
import com.zalralor.views.MoroToast;

public class Store extends AbstractActivity {
	public static final String TAG = Store.class.getName();

	private String storeLink;
	private RelativeLayout progress;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		getStoreData();
	}

	private void getStoreData() {
		progress.setVisibility(View.VISIBLE);
		url = confMan.getStoreUrl();
		DataAccess.getInstance().getData(url, false, AppSections.STORE, this);
	}

	@Override
	public void onDataError(Exception e) {
		// Posted to the handler so the toast and finish run there and not in the data callback.
		handler.post(error);
	}

	public Runnable dataReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			if (storeLink != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(storeLink));
				// NEW_TASK is set because the activity is started through the context field and
				// not through this activity directly.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				MoroToast.makeText(R.string.error_msg_no_app_data,
						Toast.LENGTH_SHORT);
			}
			// Runs on both branches, so a null link also ends the screen.
			finish();
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data,
					Toast.LENGTH_SHORT);
			finish();
		}
	};

	@Override
	public void onDataReady(Object data) {
		StoreModel dataModel = (StoreModel) data;
		// The link is stored before the post so dataReady reads the value from this response.
		storeLink = dataModel.getLink();
		handler.post(dataReady);

	}
}
