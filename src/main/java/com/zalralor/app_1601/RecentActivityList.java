/*
 * Shows one list of recent activity items, taken from the data model held by its parent
 * RecentActivity screen. The "type" extra picks the "users" list; any other value, or none, shows
 * "official". Loading is posted to the handler as activitiesReady, so the adapter is filled on the
 * handler's thread after the call returns. refresh() sets a flag so that this fill first releases
 * every cached row.
 */
package com.zalralor.app_1601;

import android.os.Bundle;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.RecentActivityModel;

public class RecentActivityList extends AbstractListActivity {
    public static final String TAG = RecentActivityList.class.getName();

    private RecentActivityModel activityDataModel;
    private RecentActivityListAdapter listAdapter;
    private String type;
    private boolean forRefresh;

    /**
     * Runs via handler; when forRefresh is set, all cached row views are released before the new
     * items go in, so rows built for old positions are not reused.
     */
    private Runnable activitiesReady = new Runnable() {
        public void run() {
            if (forRefresh) {
                listAdapter.recycle(true);
            }

            if ("users".equals(type)) {
                listAdapter.setItems(activityDataModel.getRecentActivity("users"));
            } else {
                listAdapter.setItems(activityDataModel.getRecentActivity("official"));
            }

            forRefresh = false;
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_simple);

        type = extras.getString(IntentExtras.get("type"));

        listAdapter = new RecentActivityListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter);

        getRecentActivity();
    }

    /**
     * Delegates to the parent screen; the cast means this activity must be hosted inside a
     * RecentActivity.
     */
    @Override
    public boolean hasBackgroundImage() {
        RecentActivity parent = (RecentActivity) getParent();
        return parent.hasBackgroundImage();
    }

    private void getRecentActivity() {
        RecentActivity parent = (RecentActivity) getParent();
        activityDataModel = parent.getRecentActivityDataModel();
        handler.post(activitiesReady);
    }

    /**
     * Reuses the same load path; the flag is cleared again at the end of activitiesReady.
     */
    public void refresh() {
        forRefresh = true;
        getRecentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
