package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Base for list fragments: the data, scroll and click callbacks are all empty, so a subclass
 * overrides only the ones it needs.
 */
public abstract class AbstractListFragment extends ListFragment implements
	OnDataReadyListener, OnScrollListener, OnItemClickListener {

	protected Context context;
	protected ConfigurationManager confMan;
	protected Bundle extras;
	protected ImageView backgroundImageView;
	protected RelativeLayout progress;
	protected View view;
	protected List<DataRow> list;
	protected AbstractListAdapter listAdapter;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the shared application context rather than the hosting activity, so no activity is
		// kept alive through this field.
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		// Null when the fragment was created without arguments; subclasses must check before
		// reading extras.
		extras = getArguments();
	}

	/**
	 * Empty. For child adapter implementation. Notifies of the an error event.
	 * @param ex (Exception) The exception thrown.
	 */
	public void onDataError(final Exception ex) {
		//EMPTY. FOR CHILD ADAPTER IMPLEMENTATION.
	}

	/**
	 * Implicit hook method to do something to the item at position of
	 * listView when the item at that position is clicked.
	 * @param listView (AdapterView [listView]) The listView that was clicked.
	 * @param view (View) The selected view within listView.
	 * @param position (int) The position of View within listView.
	 * @param id (long) The id of the item.
	 */
	public void onItemClick(final AdapterView<?> listView,
		final View view, final int position, final long id) {
		// EMPTY. OVERWRITE IN CONCRETE CLASS LOGIC TO GET ITEMS CLICKABLE
	}

	/**
	 * Empty. For child adapter implementation. Notifies of the first visible item
	 * in listView, and how many items are visiable.
	 * @param listView (AbsListView [listView])
	 * @param firstVisibleItem (int) The first item visible in listView.
	 * @param visibleItemCount (int) The number of items visible in listView.
	 * @param totalItemCount (int) The total items in listView.
	 */
	public void onScroll(final AbsListView listView,
		final int firstVisibleItem, final int visibleItemCount,
		final int totalItemCount) {
		//EMPTY. FOR CHILD ADAPTER IMPLEMENTATION.
	}

	/**
	 * Empty. For child adapter implementation. Notifies of a change in
	 * the state of scrolling for listView.
	 * @param listView (AbsListView [listView])
	 * @param scrollState (int) The state of listView,
	 * OnScrollListener.SCROLL_STATE_FLING - The user is scrolling using a fling
	 * gesture, or the impact of the fling using a gesture is still happening.
	 * OnScrollListener.SCROLL_STATE_IDLE - The list is not in a touch scroll
	 * and not in a fling.
	 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL - A touch scroll is happening.
	 */
	public void onScrollStateChanged(final AbsListView listView,
		final int scrollState) {
		//EMPTY. FOR CHILD ADAPTER IMPLEMENTATION.
	}

	/**
	 * Empty. Should be overridden in concrete classes.
	 * Notification that a data request has succeeded.
	 * @param entity (Object) The entity requested.
	 * @param identifier (String) Unique identifier for the data being returned.
	 */
	public void onDataReady(final Object entity, final String identifier) {
		//EMPTY METHOD BODY
	}

	/**
	 * Empty. Should be overridden in concrete classes.
	 * Notification that a data request has succeeded.
	 * @param entity (Object) The entity requested.
	 * @param identifier (String) Unique identifier for the data being returned.
	 * @param args (Object) Arguments specific to the concrete class method.
	 */
	public void onDataReady(final Object entity, final String identifier, final Object args) {
		//EMPTY
	}

	/**
	 * Empty. Should be overridden in concrete classes.
	 * Notification that a data request has succeeded.
	 * @param entity (Object) The entity requested.
	 */
	public void onDataReady(final Object entity) {
		//EMPTY METHOD BODY
	}

	/**
	 * Empty. Should be overridden in concrete classes.
	 * Notification that a data request has failed.
	 * @param e (Exception) The Exception thrown.
	 * @param identifier (String) Unique identifier for the data being returned.
	 */
	@Override
	public void onDataError(final Exception e, final String identifier) {
		//EMPTY METHOD BODY
	}

	/**
	 * Empty. Should be overridden in concrete classes.
	 * Notification that a data request has failed.
	 * @param e (Exception) The Exception thrown.
	 * @param identifier (String) Unique identifier for the data being returned.
	 * @param args (Object) Arguments specific to the concrete class method.
	 */
	@Override
	public void onDataError(final Exception e, final String identifier, final Object args) {
		//EMPTY
	}

	/**
	 * Gets the xml resource id of the backround image.
	 * @return resId (int) The resId of the background ImageView.
	 */
	protected int getBackgroundXmlResId() {
		// Override when the layout uses a different id for its background image.
		return R.id.background_image;
	}

	/**
	 * Checks whether current adapter/view has background image.
	 * Use getBackgroundImageUrl()'s return to get the image URL.
	 * @return (boolean) true if has custom background image.
	 */
	public boolean hasCustomBgImage() {
		// False for the default empty URL, so subclasses get a custom background only by
		// overriding getBackgroundImageUrl.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	/**
	 * Gets the background image URL. Empty by default.
	 * Use hasCustomBgImage() to see whether current adapter/view
	 * has custom background.
	 */
	protected String getBackgroundImageUrl() {
		return "";
	}

	/**
	 * Sets the background for the view using the ViewBuilder and
	 * the url from getBackgroundImageUrl().
	 */
	protected void initBackground() {
		// Requires view to be set by the subclass first; otherwise this throws a
		// NullPointerException.
		backgroundImageView = (ImageView)view.findViewById(getBackgroundXmlResId());
		// Called even when the URL is empty, unlike the tab activity version which skips it.
		ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
	}
}
