/*
 * Renders ItemsInfo's rows. A row with a "description" is shown as HTML in a WebView, and a row
 * with a "title" is shown as text with an arrow. Rows are reused through a ViewHolder stored in
 * the view's tag. Each newly inflated row gets its own WebView, which is also kept in webViews so
 * destroyWebViews can release it. A click on a row that has an "id" opens ExtrasProxy.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapterHashtable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.MoroWebViewClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ItemsInfoListAdapter extends AbstractListAdapterHashtable {
	public static final String TAG = ItemsInfoListAdapter.class.getName();


	/**
	 * Holds every WebView ever created by getView, including those of reused rows; entries are
	 * never removed.
	 */
	private List<WebView> webViews = new ArrayList<WebView>();

	public ItemsInfoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// reuse views
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.items_info_item_row, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			 
			// The WebView is created in code and added to the row's webview container, filling it.
			holder.webview = new WebView(context);
			holder.webview.setWebViewClient(new MoroWebViewClient());
			webViews.add(holder.webview);
			
			holder.textContainer = (RelativeLayout)rowView.findViewById(R.id.text_container);
			holder.webviewContainer = (RelativeLayout) rowView.findViewById(R.id.webview_container);
			holder.webviewContainer.addView(holder.webview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
			
			// cache the view holder
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		Hashtable<String, String> row = items.get(position);
		String description = row.get("description");
		String extraTitle = row.get("title");
		
		// The description is checked first and takes precedence over the title. A row with neither
		// value keeps whatever visibility and content the reused view had before.
		if (!Utils.isEmpty(description)) {
			String formattedContent = WebHelper.constructWebDetail(this.context, description, this.confMan);
			// The page is loaded only when the built content is non-empty, but the WebView is
			// still made visible.
			if (!Utils.isEmpty(formattedContent)) {
				WebHelper.loadWebPage(holder.webview, formattedContent);
			}
			holder.textContainer.setVisibility(View.GONE);
			holder.webview.setVisibility(View.VISIBLE);
			holder.webviewContainer.setVisibility(View.VISIBLE);
			// A transparent background lets the list row's own background show through.
			holder.webview.setBackgroundColor(Color.TRANSPARENT);
			
			// No arrow is passed for description rows, unlike title rows.
			ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
		} else if (!Utils.isEmpty(extraTitle)) {
			holder.webviewContainer.setVisibility(View.GONE);
			holder.webview.setVisibility(View.GONE);
			holder.textContainer.setVisibility(View.VISIBLE);
			ViewBuilder.titleText(holder.title, extraTitle);
			
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		}
		
		return rowView;
	}
	
	
	public void setItems(ArrayList<Hashtable<String, String>> items){
    	// Copies the caller's rows into the adapter's own list, so later changes to the caller's
    	// list don't show until setItems is called again.
    	this.items.clear();
    	this.items.addAll(items);
    	notifyDataSetChanged();
    }
    
	private static class ViewHolder {
		 TextView title;
		 WebView webview;
		 RelativeLayout textContainer;
		 RelativeLayout webviewContainer;
		 ImageView rightArrow;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		Hashtable<String, String> row = items.get(position);
		String val = row.get("id");
		
		// Rows without an "id", such as the description row, do nothing when clicked.
		if(!Utils.isEmpty(val)){
			Intent intent = new Intent(this.context, ExtrasProxy.class);
			// NEW_TASK lets startActivity work when this context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(IntentExtras.get("extraId"), val);
			intent.putExtra(IntentExtras.get("title"), row.get("title"));

			context.startActivity(intent);
		}
    }

	public void destroyWebViews() {
		for(WebView webView : webViews){
			webView.destroy();
		}
	}
}
