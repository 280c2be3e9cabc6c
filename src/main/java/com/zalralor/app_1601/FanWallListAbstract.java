package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.EmptyView;

import java.util.ArrayList;

/**
 * Listing of already posted Fanwall comments.<br/>
 * Essentially it serves as two distinct entities, depending on {@code sortingType}:<br><br>
 * When {@code sortingType} is {@value #SORTING_BY_LOCATION}, then the list of Fanwall comments is returned
 * and should be presented in a list sorted by the nearest to furthest distance.<br/>
 * {@code sortingType} set to any other value but {@code SORTING_BY_LOCATION} should make Fanwall posts
 * appear in a chronological order, from most recent on top.<br/>
 *
 */
public abstract class FanWallListAbstract extends AbstractListActivity {

	public static final String TAG_ABSTRACT = FanWallListAbstract.class.getName();

	/** Dialog for displaying images in full screen. */
	public static final int DIALOG_IMAGE_PREVIEW = 101;

	/** Sorting type for nearby Fanwall comments. */
	public static final int SORTING_BY_LOCATION = -1;

	/** Sorting type for chronological listing of Fanwall comments. */
	public static final int SORTING_BY_DATE		= 1;

	/** holds the url for loading the comments */
	private String					url;

	/** Holds comments for the {@code ListAdapter}.*/
	private ArrayList<DataRow>		comments			= new ArrayList<DataRow>();

	/** Model generically populated with comments from json response. */
	private CommentsModel			dataModel;

	private RelativeLayout			progress;

	private EmptyView				emptyView;

	private int						sortingType			= SORTING_BY_DATE;

	protected boolean				initialized;

	protected FanWallListAdapterAbstract	listAdapter;

	/** {@ inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);

		// The sorting type comes from the launching intent, so it decides both the request url and
		// the adapter's sort code for the life of this activity.
		sortingType = extras.getInt(IntentExtras.get("sortingType"));
		
		// start location listener
		LocationHelper.startLocationUpdates();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		createList();

		getComments(false);
	}


	public void getComments(boolean refresh){
		progressVisibility(View.VISIBLE);
		// The url is rebuilt on every call so it always carries the current sortingType; "0" is
		// passed as is.
		url = confMan.getCommentsUrl("fanwall", confMan.getBandId(), "0", sortingType);
		// Refresh true asks DataAccess to bypass its cache.
		DataAccess.getInstance().getData(url, refresh, AppSections.FAN_WALL, this, DataAccess.TIMEOUT_EXT);	
	}
	
	protected abstract void createList();

	protected Runnable commentsReady = new Runnable() {
		@Override
		public void run() {
			// the adapter uses its own sorting type codes
			if(sortingType == SORTING_BY_LOCATION)
				listAdapter.setSortingType(-2);
			else
				listAdapter.setSortingType(-3);

			// On a repeat run the cached rows still hold images from the previous list, so they
			// are released before new comments are bound.
			if(initialized){
				if(listAdapter instanceof FanWallListAdapterSimple){
					((FanWallListAdapterSimple)listAdapter).recycle(true);
				} else if(listAdapter instanceof FanWallListAdapterBubbles){
					((FanWallListAdapterBubbles)listAdapter).recycle(true);
				}
			}
			
			listAdapter.setComments(comments);
			progressVisibility(View.GONE);
			// An empty view left by an earlier empty or failed load would cover the list.
			if(emptyView != null)
				emptyView.setVisibility(View.GONE);

			// Set only after the first successful bind, which from then on keeps
			// progressVisibility from toggling the spinner.
			initialized = true;			

			// Jumps back to the first row, so a refresh or resume always shows the top of the
			// list.
			getListView().setSelection(0);
		}
	};

	private Runnable error = new Runnable() {
			public void run() {
				progressVisibility(View.GONE);
				showEmptyView();
			}
		};

	private void showEmptyView(){
		if(emptyView == null){
			emptyView = new EmptyView(context);

			emptyView.setTitle(getString(R.string.empty_fanwall_title));
			emptyView.setBody(getString(R.string.empty_fanwall_body));
			emptyView.setIcon(R.drawable.activity_icon);
			emptyView.setPostButton(true);
			emptyView.setPostButtonText(context.getString(R.string.post_comment));
			emptyView.setPostButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v){
					getCoreActivity().getOnCommentClickListener().execute();
				}
			});
			emptyView.init();

			// The empty view is added over the whole content area and is created once, then only
			// made visible again.
			int	fill = RelativeLayout.LayoutParams.FILL_PARENT;
			addContentView(emptyView, new RelativeLayout.LayoutParams(fill, fill));
			// ListActivity answers addContentView by giving the list its own adapter (none here)
			// and click listener, so the list's are set again for a later load to show.
			getListView().setAdapter(listAdapter);
			getListView().setOnItemClickListener(listAdapter);
		}

		emptyView.setVisibility(View.VISIBLE);
	}


	/**
	 * The spinner is shown only before the first list is bound; later reloads update in place.
	 */
	protected void progressVisibility(int visibility){
		if(!initialized)
			progress.setVisibility(visibility);
	}

	/**
	 * @see com.zalralor.framework.AbstractListActivity#hasBackgroundImage()
	 * 
	 */
	@Override
	public boolean hasBackgroundImage(){
		FanWallActivity parent = (FanWallActivity)getParent();
		return parent.hasBackgroundImage();
	}

	/** {@ inheritDoc} */
	@Override
	public boolean onSearchRequested(){
		FanWallActivity parent = (FanWallActivity)getParent();
		return parent.onSearchRequested();
	}

	/** {@ inheritDoc} */
	@Override
	protected void onResume(){
		super.onResume();

		// Clearing initialized lets the spinner show while commentsReady rebinds the comments kept
		// in memory, without a new request.
		if(initialized){
			initialized = false;
			progressVisibility(View.VISIBLE);
			handler.post(commentsReady);
		}
	}

	/** {@ inheritDoc} */
	@Override
	protected void onDestroy(){
		super.onDestroy();

		LocationHelper.stopLocationUpdates();
	}

	/** Convenience method to avoid type casting every time. */
	private FanWall getCoreActivity(){
		FanWallActivity parent = (FanWallActivity)getParent();
		// Assumes this activity is nested two levels deep, inside FanWallActivity inside FanWall;
		// otherwise the casts throw.
		FanWall grandParent = (FanWall)parent.getParent();
		return grandParent;
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReady(Object data) {
		// The comment list is copied into the field so commentsReady, run later on the handler,
		// binds a stable list.
		dataModel = (CommentsModel) data;
	
		comments.clear();
		comments.addAll(dataModel.getData());
		
		// An empty result is treated like a failure, showing the empty view with its post button.
		if (comments.isEmpty()) {
			handler.post(error);
		} else {
			handler.post(commentsReady);
		}
		
	}
	
}
