/*
 * Shows the home data rows as a photo gallery. init finds the gallery view and makes it visible,
 * builds a photo adapter that reads each row's image URL and caption under the configured keys,
 * attaches the adapter and then hands it the rows. recycle and resume only forward to that
 * adapter, so init must run first.
 */
package com.zalralor.app_1601.home;

import android.content.Context;
import android.view.View;

import com.zalralor.app_1601.PhotosGalleryAdapter;
import com.zalralor.app_1601.R;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroGallery;

import java.util.List;

public class GalleryStrategy extends AbstractHomeStrategy
{

	public static final String TAG = GalleryStrategy.class.getName();

	private MoroGallery gallery;

	private PhotosGalleryAdapter galleryAdapter;


	public GalleryStrategy(Context context, AbstractHome home, List<DataRow> data)
	{
		super(context, home, data);
	}


	@Override
	public void init()
	{
		gallery = (MoroGallery) home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		// The strategy itself receives item taps, so its base class has to implement the gallery's
		// item click listener.
		gallery.setOnItemClickListener(this);

		galleryAdapter = new PhotosGalleryAdapter(home);
		galleryAdapter.setScaleType(scaleType);
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		galleryAdapter.setCaptionKey(Keys.get(R.string.K_CAPTION));

		gallery.setAdapter(galleryAdapter);
		galleryAdapter.setItems(data);
	}


	@Override
	public void recycle()
	{
		galleryAdapter.recycle(true);
	}


	@Override
	public void resume()
	{
		galleryAdapter.notifyDataSetChanged();
	}

}
