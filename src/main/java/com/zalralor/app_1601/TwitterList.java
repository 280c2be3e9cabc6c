/*
 * Shows a paged list of Twitter news rows inside a parent Twitter tab activity, which supplies the
 * first page's model, the background flag, search and action-bar progress. getNews either takes
 * the parent's model or passes this activity to DataAccess with a page URL, and onDataReady picks
 * the rows and posts newsReady to the handler. newsReady hands the rows to TwitterListAdapter,
 * works out the page count and shows or hides the footer More button, whose clicks advance
 * currPage and fetch again. Pausing recycles the adapter's images and keeps a copy of its rows in
 * news so onResume can rebuild the list.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsModel;

import java.util.ArrayList;
import java.util.List;

public class TwitterList extends AbstractAdmobListActivity {
	public static final String TAG = TwitterList.class.getName();

	private NewsModel newsModel;
	private TwitterListAdapter twitterListAdapter;
	private RelativeLayout progress;
	private String newsType;
	private String newsSubType;
	/**
	 * Total row count reported by the model; newsReady derives pageCount from it.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	/**
	 * Page shown last, counted from 1; page 1 replaces the adapter's rows, higher pages are
	 * appended to them.
	 */
	private int currPage = 1;
	private RelativeLayout footerView;
	private String url;
	/**
	 * True once newsReady has rendered; it makes the next render recycle the adapter's images
	 * first and tells onResume there is a list to rebuild.
	 */
	private boolean initialized;
	/**
	 * Starts true so the removeMoreButton call in onCreate detaches the footer that was handed to
	 * listViewWithFooter.
	 */
	private boolean footerAttached = true;
	
	/**
	 * Rows given to the adapter by newsReady: the latest page from onDataReady, or every adapter
	 * row saved by delayedRecycle.
	 */
	private List<DataRow> news = new ArrayList<DataRow>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.list_admob);

		newsType = extras.getString(IntentExtras.get("newsType"));
		// An empty sub-type makes onDataReady use the whole Twitter news type instead of a
		// sub-type list.
		newsSubType = extras.getString(IntentExtras.get("newsSubType"));

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
		footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));

		Button button = (Button) footerView.findViewById(R.id.footer_button);
		button = ViewBuilder.button(button, getString(R.string.more));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last page: for pageCount 3, clicks move currPage from 1 to 2 to 3
				// and then do nothing.
				if (currPage != pageCount) {
					progressVisibility(true);
					currPage++;
					// With currPage now above 1, getNews takes the network path.
					getNews(false, false);
				}
			}
		});

		super.initAdmob();
		
		twitterListAdapter = new TwitterListAdapter(context);
		twitterListAdapter.setListHasBackground(hasBackgroundImage());
		final ListView lv = ViewBuilder.listViewWithFooter(getListView(), twitterListAdapter, footerView, true);
		// Leaves the footer hidden until newsReady finds a further page.
		removeMoreButton();
		lv.setOnScrollListener(this);

		// First load: currPage is 1 and isFresh false, so the parent's already loaded model is
		// used.
		getNews(false, false);
	}

	/**
	 * footerAttached keeps the same footer from being added twice.
	 */
	public void addMoreButton() {
		if (! footerAttached) {
			this.getListView().addFooterView(footerView);
			footerAttached = true;
		}
	}

	/**
	 * footerAttached keeps removeFooterView from running when the footer is already gone.
	 */
	public void removeMoreButton() {
		if (footerAttached) {
			this.getListView().removeFooterView(footerView);
			footerAttached = false;
		}
	}


	/**
	 * With isRefresh the paging restarts at page 1 from the network. Otherwise page 1 reuses the
	 * model already loaded by the parent, and later pages or fresh requests are fetched with the
	 * extended timeout.
	 */
	public void getNews(boolean isFresh, boolean isRefresh) {
		Twitter parent = (Twitter) this.getParent();
		progressVisibility(true);
		
		if (isRefresh) {
			currPage = 1;
			url = confMan.getNewsUrl(currPage, categoryId);
			DataAccess.getInstance().getData(url, isFresh, AppSections.NEWS, this, DataAccess.TIMEOUT_EXT);
		}
		else {
			// isFresh forces a network fetch even for page 1, and is also passed on to DataAccess.
			if (currPage > 1 || isFresh) {
				url = confMan.getNewsUrl(currPage, categoryId);
				DataAccess.getInstance().getData(url, isFresh, AppSections.NEWS, this, DataAccess.TIMEOUT_EXT);
			}
			else {
				// Always true here, since currPage starts at 1 and only grows until a refresh
				// resets it.
				if (currPage == 1) {
					newsModel = parent.getNewsDataModel();
					// Called directly, yet newsReady still runs later through the handler, as on
					// the network path.
					onDataReady(newsModel);
				}
			}
		}
	}

	@Override
	public boolean hasBackgroundImage() {
		Twitter parent = (Twitter) this.getParent();
		return parent.hasBackgroundImage();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Recycle the list images shortly after pausing
		handler.postDelayed(delayedRecycle, 500);
	}
	
	private Runnable delayedRecycle = new Runnable() {
		public void run() {
			twitterListAdapter.recycle(true);
			// The rows of every page loaded so far, which newsReady shows again on resume; a list
			// already cleared leaves them as they are.
			if (twitterListAdapter.getCount() > 0) {
				news = new ArrayList<DataRow>();
				for (int i = 0; i < twitterListAdapter.getCount(); i++)
					news.add((DataRow) twitterListAdapter.getItem(i));
			}
			// With no items, getView returns only placeholder text views until newsReady sets rows
			// again.
			twitterListAdapter.clearItems();
		}
	};
	
	@Override
	public boolean onSearchRequested() {
		return getTwitterTab().onSearchRequested();
	}

	private Twitter getTwitterTab() {
		return (Twitter) getParent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A recycle still pending from a short pause runs now, before newsReady and not after it.
		handler.removeCallbacks(delayedRecycle);
		// Only re-renders when a page was shown before, since the paused list had its views
		// recycled and items cleared; news then holds the rows of all pages loaded.
		if (initialized) {
			delayedRecycle.run();
			// Cleared so newsReady skips its own recycle, the views having just been released.
			initialized = false;
			progressVisibility(true);
			handler.post(newsReady);
		}
	}

	private void progressVisibility(boolean visible) {
		Twitter parent = (Twitter) this.getParent();
		// Progress shows in the parent's action bar as well as in the large progress view.
		parent.updateActionBarProgress(visible);

		if (visible)
			progress.setVisibility(View.VISIBLE);
		else
			progress.setVisibility(View.GONE);
	}

	@Override
	public void onDataError(Exception ex) {
		// Only hides the progress on the handler; the rows and page counters are left as they
		// were.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		newsModel = (NewsModel) data;
		if (!Utils.isEmpty(newsSubType)) {
			newsModel.getNewsTypeFromData(newsType, newsModel.getNewsType("twitter"));
			// With a sub-type, the rows come from getTwitterNewsSubtype; otherwise from the whole
			// Twitter news type below.
			news = newsModel.getTwitterNewsSubtype(newsSubType);
		}
		else {
			news = newsModel.getNewsTypeFromData(newsType, newsModel.getNewsType("twitter"));
		}
		handler.post(newsReady);
	}

	private Runnable newsReady = new Runnable() {
		public void run() {
			if (initialized) {
				twitterListAdapter.recycle(true);
			}
			
			// Page 1 replaces the adapter's rows and later pages are appended, so the list grows
			// as More is clicked.
			twitterListAdapter.setItems(news, currPage);

			getListView().setSelection(lastPosition);

			rowsCount = newsModel.getTwitterCount();
			// Whole pages of 25 plus one: 60 rows give 60 / 25 + 1 = 3 pages, and 10 rows give 1.
			pageCount = (rowsCount / 25) + 1;

			progressVisibility(false);

			// The footer stays only while pages remain: pageCount 3 with currPage 2 adds it,
			// currPage 3 removes it.
			if (pageCount == 1 || currPage == pageCount)
				removeMoreButton();
			else
				addMoreButton();

			initialized = true;
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progressVisibility(false);
		}
	};
}
