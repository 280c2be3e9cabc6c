/*
 * Shows a paged news list inside a News parent screen: the first page comes from the parent's
 * model and later pages come from DataAccess. Results reach onDataReady or onDataError, which post
 * the newsReady or error runnables to the handler, so list changes run there. newsReady builds the
 * list once, then appends or restores rows and shows or hides the More footer. onPause schedules a
 * recycle of row views that onResume cancels if it comes within 500 ms. After a resume, newsReady
 * rebuilds the rows from the adapter's loaded snapshot.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsModel;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsList extends AbstractAdmobListActivity {
    public static final String TAG = News.class.getName();
    
    private RelativeLayout progress;
	private NewsListAdapter newsListAdapter;
	private ListView lv;
	
	private NewsModel newsModel;
	private boolean isResuming;
	private boolean initialized;
	private boolean hasFeatured;
	/** Set when a page arrives; a newsReady without one (a resume) shows the rows loaded so far. */
	private boolean pageReady;
	
	private String newsType;
	
	private String url;
	/**
	 * Total rows for newsType as last reported by the model; pageCount is derived from it at 50
	 * rows per page.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1;
	
	/**
	 * Starts true so that the first removeMoreButton call, made from createList, really calls
	 * removeFooterView.
	 */
	private boolean footerAttached = true;
	private RelativeLayout footerView;
	
	/**
	 * Posted 500 ms after onPause; if onResume comes first it is removed, so a short pause keeps
	 * the row views.
	 */
	private Runnable delayedRecycle = new Runnable() {
		@Override
		public void run() {
			newsListAdapter.recycle(true);
			newsListAdapter.clearItems();
		}
	};
	
    /**
     * Runs on the handler after new data or a resume; it needs newsModel set, so onResume posts it
     * only once initialized is true.
     */
    private Runnable newsReady = new Runnable() {
        public void run() {
        	if (!initialized) {
            	createList();
        	} else {
        		// Rows are rebuilt below, so every cached row view is released first.
        		newsListAdapter.recycle(true);
        	}
        	
            if (pageReady) {
            	newsListAdapter.setItems(newsModel, newsType, currPage);
            } else {
            	newsListAdapter.setItems(newsListAdapter.loaded);
            }
            pageReady = false;
            
            // lastPosition comes from the superclass; restoring it keeps the scroll position
            // across pages and resumes.
            getListView().setSelection(lastPosition);

            rowsCount = newsModel.getCount(newsType);
    		// Integer division plus one, so 120 rows give 2 + 1 = 3 pages.
    		pageCount = (rowsCount/50) + 1;

            // The More footer stays only while pages remain: with 3 pages it shows on pages 1 and
            // 2 and is removed on page 3.
            if (pageCount==1 || currPage==pageCount) {
            	removeMoreButton();
            } else {
            	addMoreButton();
            }
            
			progressVisibility(false);
        	initialized = true;
        	isResuming = false;
        	// The ad request waits 3 seconds after each list update.
        	handler.postDelayed(requestAd, 3000);
        }
    };
    
    private Runnable error = new Runnable() {
		public void run() {
			// A page that failed to load is asked for again by the next More click.
			if (currPage>1) currPage--;
			progressVisibility(false);
		}
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_admob);
        
        newsType = extras.getString( IntentExtras.get("newsType"));
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        // The footer is inflated once and kept, so addMoreButton and removeMoreButton can attach
        // and detach the same view.
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
        footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true) );
        Button button = (Button) footerView.findViewById(R.id.footer_button);
        button = ViewBuilder.button(button, getString(R.string.more));
        button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored on the last page; isResuming lets progressVisibility show the large
				// spinner while the next page loads.
				if (currPage!=pageCount) {
					isResuming = true;
					currPage++;
					getNews(false, false);
				}
			}
		});
        
        super.initAdmob();
        
        newsListAdapter = new NewsListAdapter(this);
        getNews(false, false);
	}
    
    private void createList() {
    	lv = this.getListView();
    	
    	// With a featured image the list gets a 170-high header, which shifts every row position
    	// by one in onItemClick.
    	String featuredUrl = newsModel.getFeaturedImageUrl();
    	if ( Utils.isEmpty(featuredUrl) ) {
    		lv = ViewBuilder.listViewWithFooter(lv, newsListAdapter, footerView, true );
    	} else {
    		LinearLayout featureHeader = new LinearLayout(context);
        	ThreadedImageView img = new ThreadedImageView(context);
        	img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	img.initFillHorizontal(null, null, 170);
        	img.setImageUrl(featuredUrl);
        	featureHeader.addView(img);
        	
    		hasFeatured = true;
    		lv = ViewBuilder.listViewWithHeaderAndFooter(lv, newsListAdapter, featureHeader, footerView, true, true );
    	}
    	removeMoreButton();
    	lv.setOnScrollListener(this);
    }
    
	public void addMoreButton() {
		if (!footerAttached) {
			lv.addFooterView(footerView);
		    footerAttached = true;
		}
	}
	
	public void removeMoreButton() {
		if (footerAttached) {
			lv.removeFooterView(footerView);
		    footerAttached = false;
		}
	}
	
	/**
	 * isRefresh restarts at page 1 and always fetches from the network path; page 1 without
	 * isFresh reuses the parent's model and calls onDataReady at once; other pages fetch currPage.
	 */
	public void getNews(boolean isFresh, boolean isRefresh) {
		News parent = (News)getParent();
    	progressVisibility(true);
    	
    	DataAccess dao = DataAccess.getInstance();
    	if (isRefresh) {
    		currPage = 1;
    		url = confMan.getNewsUrl(currPage, categoryId);
			dao.getData(url, isFresh, AppSections.NEWS, this, DataAccess.TIMEOUT_EXT);
    	} else if (currPage<=1 && !isFresh) {
    		// first page comes from the model already loaded by the parent
    		if (currPage==1) {
    			newsModel = parent.getNewsDataModel();
    			onDataReady(newsModel);
    		}
    	} else {
    		url = confMan.getNewsUrl(currPage, categoryId);
			dao.getData(url, isFresh, AppSections.NEWS, this, DataAccess.TIMEOUT_EXT);
    	}
    }
	
	/**
	 * Delegates to the parent, so it must only be called while hosted by a News activity.
	 */
	@Override
	public boolean hasBackgroundImage() {
		News parent = (News)getParent();
		return parent.hasBackgroundImage();
	}
	
	public boolean hasFeatured()		{ return hasFeatured; }
	
	@Override
	protected void onPause() {
		super.onPause();
		handler.postDelayed(delayedRecycle, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(delayedRecycle);
		// With pageReady false, newsReady rebuilds the rows from the adapter's loaded list instead
		// of appending a page.
		isResuming = true;
		if (initialized) {
			progressVisibility(true);
			handler.post(newsReady);
		}
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		newsModel = (NewsModel) data;
		// Marks that newsReady should append this model's rows for currPage rather than restore
		// the loaded list.
		pageReady = true;
		handler.post(newsReady);
	}
	
	private void progressVisibility(boolean visible) {
	    News parent = (News)getParent();
	    // The action bar progress is always updated; the large spinner only before the first list
	    // is built or during a resume or More load.
	    parent.updateActionBarProgress(visible);
		if (!initialized || isResuming) {
			if (visible) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Keeps one built view per position in views; getView builds a row the first time a position
	 * is asked for and returns the cached view after that.
	 */
	private class NewsListAdapter extends AbstractListAdapter {
		private FullAvatarRowViewHolder holder;
		/** The rows of every page loaded so far; delayedRecycle's clearItems leaves them here. */
		private List<DataRow> loaded = new ArrayList<DataRow>();
		public NewsListAdapter(NewsList activity) {
			super(activity.getApplicationContext());
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// With no items a blank TextView is returned so the list still gets a view.
			if ( items.isEmpty() ) {
				rowView = new TextView(context);
			} else {
				// Above 10 cached views, off-screen avatars are released and the whole cache is
				// cleared, so every row is rebuilt when next shown.
				if (views.size()>10) recycle(false);
				rowView = views.get(position);
				if (rowView==null) {
					// makeView also replaces the shared holder, which the lines below fill for
					// this row.
					rowView = makeView(parent);
					views.put(position, rowView );
					
					DataRow row = items.get(position);
					
					holder.avatar.setRoundedCorner(7);
					String val = row.getValue("thumbnail");
					holder.avatar.setImageUrl(val);

					ViewBuilder.RtlText(ViewBuilder.titleText(holder.title, row.getValue("title")));
					
					ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue("description")));
					holder.body.setMaxLines(4);
					
					holder.timeago = ViewBuilder.RtlText( ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("pub_date"))) );
					
					val = row.getValue("total_comments");
					// The comment bubble opens the same preview as a row click, for this row's
					// position.
					ViewBuilder.commentBubble(holder.commentControl, val, new PreviewRunnable(position));
					// Applies the row styling, which depends on the parent's background image.
					ViewBuilder.listViewRow(rowView, position, hasBackgroundImage(), null);
				}
			}
			return rowView;
			
		}

	
		private View makeView(ViewGroup parent) {
			View rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
			holder = new FullAvatarRowViewHolder();
			holder.body = (TextView) rowView.findViewById(R.id.body);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
			holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.avatar.init(null, null, 65, 65);
			
			holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);

			rowView.setTag(holder);
			
			return rowView;
		}
		
		/**
		 * With recycleAll every avatar is released; otherwise only those whose bottom edge is above
		 * the screen. The cache is cleared in both cases.
		 */
		private void recycle(boolean recycleAll) {
			int cnt = views.size();
			for (int i=0; i<cnt; i++) {
				View view = views.get(views.keyAt(i));
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// A view counts as off-screen when its bottom edge, its top y plus its height, is
				// at or above 0.
				if (recycleAll || location[1]+view.getHeight()<=0) {
					FullAvatarRowViewHolder vh = (FullAvatarRowViewHolder) view.getTag();
					if (recycleAll) {
						vh.avatar.recycle(true);
					} else {
						vh.avatar.recycle();
					}
					// The holder drops its avatar, so a released view must not be returned again;
					// the cache clear below ensures it is not.
					vh.avatar = null;
				}
			}
			views.clear();
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long itemId) {
			if (hasFeatured()) {
				// position 0 is the featured header
				if (position>0)
					new PreviewRunnable(position-1).run();
			} else {
				new PreviewRunnable(position).run();
			}
		}

		/**
		 * Page 1 replaces the items and later pages append; loaded then takes a copy so a later
		 * clearItems leaves the rows intact.
		 */
		public void setItems(NewsModel data, String newsType, int page) {
			List<DataRow> lItems = data.getNewsType(newsType);
			if (page==1) items.clear();
			for (DataRow item : lItems) {
				items.add(item);
			}
			loaded = new ArrayList<DataRow>(items);
			notifyDataSetChanged();
		}
		
		public class PreviewRunnable implements Runnable {
			private int position;
			
			public PreviewRunnable(int position) {
				this.position = position;
			}
			
			@Override
			public void run() {
				// position is an index into items, already corrected for the featured header.
				DataRow row = items.get(position);
				
				String guid = row.getValue("guid");
				// Rows without a guid do nothing when clicked.
				if ( !Utils.isEmpty(guid) ) {
					Intent intent = new Intent(context, NewsPreview.class);
					intent.putExtra(IntentExtras.get("id"), row.getValue("id"));
					intent.putExtra(IntentExtras.get("guid"), guid);
					// Passes the list screen's title, not the row's title.
					intent.putExtra(IntentExtras.get("title"), title);
					intent.putExtra(IntentExtras.get("newsType"), row.getValue("type"));
					startActivity(intent);
				}
			}
		}
	}
}
