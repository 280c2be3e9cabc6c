/*
 * Shows the items of one category in a coverflow, with a gallery of item groups above it that
 * stays in step with the coverflow. onCreate wires both views and then asks DataAccess for the
 * items, passing this activity as the callback. onDataReady keeps the model, items and groups,
 * then posts groupsReady and itemsReady to the handler so the adapters are filled there. A
 * coverflow selection moves the gallery to that item's group, and a gallery click jumps the
 * coverflow to the first item of the clicked group. onPause remembers the position and schedules a
 * delayed recycle, which onResume cancels before re-posting the cached data.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractSimpleCoverflowActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;

import java.util.List;

public class Speakers extends AbstractSimpleCoverflowActivity {
	public static final String TAG = Speakers.class.getName();

	private ItemsModel dataModel;

	private Gallery gallery;
	private CategoryGalleryAdapter galleryAdapter;

	private List<String> groups;
	private int itemType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);

		// Passed to getItemsUrl and forwarded unchanged in the detail and list intents, so every
		// screen opened from here asks for the same item type.
		itemType = 5;

		configActionBar();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getWindowBackground());
		galleryAdapter = new CategoryGalleryAdapter(context);
		gallery.setAdapter(galleryAdapter);
		// With this off, the Gallery reports a selection only once a fling settles, not for each
		// group it passes.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new OnGalleryItemClickListener());
		gallery.setAnimationCacheEnabled(false);
		// A zero duration makes programmatic selection changes jump straight to the target group.
		gallery.setAnimationDuration(0);

		listAdapter = new SimpleCoverFlowAdapter(context, getImageKey());
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		// A long press on the coverflow reaches onCreateContextMenu, which opens an image preview
		// instead of filling the menu.
		registerForContextMenu(coverFlow);
		ViewBuilder.coverFlow(coverFlow, listAdapter,
				new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());

		coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle, "");

		// Runs last because the data callbacks use progress, the gallery, the coverflow and both
		// adapters, so all must exist before the request goes out.
		getItems();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		Intent intent = new Intent(context, ImagePreview.class);
		// The selected item id is used directly as an index into items.
		int position = (int) coverFlow.getSelectedItemId();

		intent.putExtra(IntentExtras.get("thumbnail"),
				items.get(position).getValue(getImageKey()));
		intent.putExtra(IntentExtras.get("id"), "");
		intent.putExtra(IntentExtras.get("title"), title);

		startActivity(intent);
	}

	private void getItems() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getItemsUrl(itemType, categoryId);
		// The result comes back through onDataReady on this activity.
		DataAccess.getInstance().getData(url, false, AppSections.ITEMS, this,
				DataAccess.TIMEOUT_EXT);
	}

	@Override
	protected String getImageKey() {
		// The same key is given to SimpleCoverFlowAdapter for the cover images and read by the
		// context-menu preview for its thumbnail.
		return "img";
	}

	private void showDetail(int position) {
		Intent intent = new Intent(context, ItemsPreview.class);
		DataRow item = items.get(position);
		// The item's "id" value is sent under the guid extra.
		intent.putExtra(IntentExtras.get("guid"), item.getValue("id"));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single action that switches this category to the list screen.
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.list),
				R.drawable.ab_list_icon, new OnToggleClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming within 500 ms cancels the pending recycle, so the adapter keeps its items.
		handler.removeCallbacks(delayedRecycle);
		// After the first load, coming back re-posts the cached groups and items instead of
		// fetching again, since onPause's delayedRecycle may have cleared the adapter.
		if (initialized) {
			progress.setVisibility(View.VISIBLE);
			handler.post(groupsReady);
			handler.post(itemsReady);
		}
	}

	// ===========================================================
	// Handlers & Runnables
	// ===========================================================

	private Runnable delayedRecycle = new Runnable() {
		// Frees the coverflow images and empties the adapter while the activity is paused.
		// onResume rebuilds it from the cached items.
		@Override
		public void run() {
			listAdapter.recycle(true);
			listAdapter.clearItems();
		}
	};

	private Runnable itemsReady = new Runnable() {
		public void run() {
			// Restores the position saved in onPause, or the default when nothing has been saved
			// yet.
			listAdapter.setItems(items);
			coverFlow.setSelection(lastPosition);
			// Set only here, so onResume re-posts cached data only after at least one load has
			// finished.
			initialized = true;
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable groupsReady = new Runnable() {
		public void run() {
			// The gallery is shown only when there are two or more groups. With one group or none
			// it is hidden, and the coverflow listeners skip group syncing by the same test.
			if (groups.size() > 1) {
				gallery.setVisibility(View.VISIBLE);
				// The second argument starts the gallery on its first group.
				galleryAdapter.setItems(groups, 0);
			} else {
				gallery.setVisibility(View.GONE);
			}
		}
	};

	// ===========================================================
	// Overrides
	// ===========================================================

	@Override
	protected void onPause() {
		super.onPause();
		// Read before delayedRecycle can clear the adapter, so itemsReady can restore it later.
		lastPosition = coverFlow.getSelectedItemPosition();
		handler.postDelayed(delayedRecycle, 500);
	}

	// ===========================================================
	// Interface methods
	// ===========================================================

	@Override
	public void onDataReady(Object data) {
		dataModel = (ItemsModel) data;
		items = dataModel.getData();
		groups = dataModel.getGroups();
		// groupsReady is posted first so the gallery already holds the groups when itemsReady
		// restores the coverflow selection.
		handler.post(groupsReady);
		handler.post(itemsReady);
	}

	// ===========================================================
	// Inner Classes
	// ===========================================================

	private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showDetail(position);
		}
	}

	private class OnCoverFlowItemSelected extends OnItemSelectedAdapter {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			coverflowTitle.setText(items.get(position).getValue("title"));

			if (groups.size() > 1) {
				// Maps an item position to its group index. For example, if item 14 is the first
				// item of the third group, selecting it puts both the gallery adapter and the
				// gallery at index 2.
				int galItemIndex = dataModel.getGroupPositionForItem(position);
				galleryAdapter.setSelection(galItemIndex);
				gallery.setSelection(galItemIndex);
			}
		}
	}

	private class OnGalleryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int idx = position;
			// For a gallery id above zero, the coverflow target is the first item of the clicked
			// group. With id 0 the clicked position is used as the coverflow index. For example,
			// clicking gallery position 2 whose group starts at item 14 jumps the coverflow to 14.
			if (id > 0) {
				idx = dataModel.getFirstItemPositionForGroup(groups
						.get(position));
			}
			// The false argument makes the jump happen without animation.
			coverFlow.setSelection(idx, false);
			if (groups.size() > 1) {
				galleryAdapter.setSelection(position);
			}
		}
	}

	/* ============================= ACTION BAR CLICK LISTENERS ==================== */

	private class OnToggleClickListener extends MoroActionListener {

		public OnToggleClickListener(Context context) {
			super(context);
		}

		@Override
		public void execute() {
			Intent intent = new Intent(context, ItemsList.class);
			// CLEAR_TOP reuses an ItemsList already in the back stack instead of stacking another
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Sends the same section, category, title and item type so the list screen loads the
			// same data it would show here.
			intent.putExtra(IntentExtras.get("section"),
					AppSections.SPEAKERS);
			intent.putExtra(IntentExtras.get("categoryId"),
					categoryId);
			intent.putExtra(IntentExtras.get("controller"),
					"SpeakersViewController");
			intent.putExtra(IntentExtras.get("title"), title);
			intent.putExtra(IntentExtras.get("itemType"), itemType);
			startActivity(intent);
		}

	}
}
