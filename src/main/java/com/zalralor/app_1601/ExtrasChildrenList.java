/*
 * Lists the child entries of one extras section. onCreate resolves the extra id, builds the list
 * adapter and then requests the extras feed. onDataReady stores the map of child lists keyed by
 * extra id and posts extrasReady, which hides the spinner and gives the adapter the rows for this
 * id. Row clicks are handled in ExtrasChildrenListAdapter.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.ExtrasModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtrasChildrenList extends AbstractFragmentListActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = ExtrasChildrenList.class.getName();
	
	private String extraId;
	private String url;
	
	private ExtrasChildrenListAdapter listAdapter;
	private RelativeLayout progress;
	
	/**
	 * Maps an extra id to its child rows, each a table from field name to value. It is set in
	 * onDataReady and read in extrasReady.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extraChildren; 
	
	
	/**
	 * If the feed has no children for extraId, get returns null and the list stays empty.
	 */
	private Runnable extrasReady = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            if (extraChildren.get(extraId) != null)
                listAdapter.setItems(extraChildren.get(extraId));
        }
    };
    

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_admob);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		// The extraId intent extra names the extra; a tab gives none, and a configured extras id
		// other than the string "false" names it then.
		extraId = extras.getString(IntentExtras.get("extraId"));
		if (Utils.isEmpty(extraId) && !confMan.getExtrasId().equals("false"))
			extraId = confMan.getExtrasId(); 
		// Built after extraId is settled, so the configured fallback id is also used for the URL.
		url = confMan.getExtrasUrl(extraId);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		configActionBar();
		
		// initList runs before getExtra so that listAdapter exists by the time extrasReady runs.
		initList();
		getExtra();
	}
	
	
	@Override 
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	
	private void getExtra() {
		DataAccess.getInstance().getData(url, false, AppSections.EXTRAS, this);
	}
	
	@Override
	public void onDataReady(Object data) {
		ExtrasModel dataModel = (ExtrasModel) data;
		
		// The whole map is kept; only the entry for extraId is shown.
		extraChildren = dataModel.getChildren();
		
		handler.post(extrasReady);
	}
	
	
	private void initList() {
		listAdapter = new ExtrasChildrenListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);
	}
}
