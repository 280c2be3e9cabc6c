/*
 * Shows a category's photo thumbnails in a grid and opens the gallery on the one tapped. onCreate
 * sets up the grid, its adapter and the column layout, then getPhotos requests the data with this
 * activity as callback. onDataReady stores the rows in photos and posts photosReady, which hands
 * them to the adapter and sets initialized. Clicks index photos by grid position, so it must match
 * what the adapter shows. Orientation changes re-run setGridColumns and redraw the cells.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos section: the thumbnails of the category's photos in a grid (3 columns, 5 in
 * landscape), locked ones under a lock. A photo opens PhotosGallery on that photo, where a locked
 * one goes to the unlock path.
 */
public class Photos extends AbstractFragmentActivity {
	public static final String TAG = Photos.class.getName();

	private GridView grid;
	private PhotosGridAdapter gridAdapter;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	/**
	 * Replaced in onDataReady. The click listener reads it by grid position, so its order is the
	 * adapter's order.
	 */
	private List<DataRow> photos = new ArrayList<DataRow>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_grid);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		grid = (GridView) findViewById(R.id.photos_grid);

		// The adapter hides the progress once the last thumbnail is in.
		gridAdapter = new PhotosGridAdapter(this, null, progress);
		// Runs before setAdapter, so the adapter already knows the orientation when it sizes its
		// first cells.
		setGridColumns();
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new OnPhotoClickListener());

		configActionBar();
		getPhotos();
	}

	/**
	 * Columns and spacing as the adapter sizes its cells: 3 columns 10 px apart, or 5 columns 7 px
	 * apart in landscape.
	 */
	private void setGridColumns() {
		int orientation = getResources().getConfiguration().orientation;
		// The adapter gets the orientation first, so its cell size and the grid's column count
		// agree.
		gridAdapter.setOrientation(orientation);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			grid.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL_HOR);
			grid.setHorizontalSpacing(7);
			grid.setVerticalSpacing(7);
		} else {
			grid.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL);
			grid.setHorizontalSpacing(10);
			grid.setVerticalSpacing(10);
		}
	}

	@Override
	protected void handleConfigurationChange() {
		// Re-applies the columns and spacing for the new orientation, then redraws every cell at
		// the new size.
		setGridColumns();
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
		// A photo unlocked in the gallery loses its lock here.
		if (initialized)
			gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}

	private void getPhotos() {
		// Hidden again either by the adapter after the last thumbnail or by the error runnable.
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getPhotosUrl(categoryId);
		DataAccess.getInstance().getData(url, false, AppSections.PHOTOS, this);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		PhotosModel photosModel = (PhotosModel) data;
		// The list is assigned here, but the grid sees it only once photosReady runs on handler.
		photos = photosModel.getData();
		handler.post(photosReady);
	}

	private Runnable photosReady = new Runnable() {
		public void run() {
			gridAdapter.setItems(photos);
			// Set only after the first items are delivered, so onResume refreshes the grid only
			// once it has content.
			initialized = true;
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private class OnPhotoClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid position indexes photos directly, in the order passed to setItems.
			DataRow photo = photos.get(position);
			Intent intent = new Intent(context, PhotosGallery.class);
			intent.putExtra(IntentExtras.get("guid"), photo.getValue(PhotosModel.GUID));
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			// Passes this screen's own title on to the gallery.
			intent.putExtra(IntentExtras.get("title"), title);
			startActivity(intent);
		}
	}
}
