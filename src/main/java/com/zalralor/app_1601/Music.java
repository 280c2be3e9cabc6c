/*
 * Loads one category's music and shows it in one list whose adapter is swapped between album rows
 * and track rows. getMusic starts the request with this activity as callback. onDataReady and
 * onDataError only store results and post runnables to handler, and musicReady then fills in the
 * header, albums and starting list. The album field and the adapter currently set on the list
 * record which view is showing. onItemClick and onBackPressed read them to drill in or step back.
 * tracks must always be the list last given to tracksAdapter, because clicks index it by position.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The music section, also the target of the player's now-playing notification: the header image,
 * the albums ("all tracks" first) and, once one is chosen, its tracks. When no track names an
 * album the tracks are listed at once. A track opens MusicPreview, which plays it through the
 * player layout unless it is locked. Back from the tracks returns to the albums.
 */
public class Music extends AbstractAdmobFragmentListActivity {
	public static final String TAG = Music.class.getName();

	private MusicModel dataModel;
	/**
	 * Replaced from the model in musicReady. When it is empty there is no album view, and all
	 * tracks are shown directly.
	 */
	private ArrayList<String> albums = new ArrayList<String>();
	/**
	 * Always the list last passed to tracksAdapter.setItems; openTrack indexes it with the clicked
	 * position, so the two must change together.
	 */
	private List<DataRow> tracks = new ArrayList<DataRow>();
	/**
	 * The album whose tracks are shown, or null while the albums are.
	 */
	private String album;

	private AlbumsAdapter albumsAdapter;
	private TracksAdapter tracksAdapter;
	private RelativeLayout progress;
	private ThreadedImageView header;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initAdmob();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		header = (ThreadedImageView) findViewById(R.id.music_header);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		albumsAdapter = new AlbumsAdapter();
		tracksAdapter = new TracksAdapter(context);
		// Set before any track row is drawn, because TracksAdapter styles rows from
		// listHasBackground.
		tracksAdapter.setListHasBackground(hasBackgroundImage());

		// The list starts on the albums adapter, which has zero rows until musicReady fills
		// albums.
		ViewBuilder.listView(getListView(), albumsAdapter, this);

		configActionBar();
		getMusic();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMusicBackgroundUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}

	/**
	 * All tracks of the category, locked ones included (MusicPreview keeps those locked).
	 */
	private void getMusic() {
		// Stays visible until musicReady or error hides it.
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getMusicUrl(categoryId, null);
		// The answer arrives through onDataReady or onDataError.
		DataAccess.getInstance().getData(url, false, AppSections.MUSIC, this);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Stored before musicReady is posted, because that runnable reads dataModel.
		dataModel = (MusicModel) data;
		handler.post(musicReady);
	}

	private Runnable musicReady = new Runnable() {
		public void run() {
			albums = dataModel.getAlbums();

			String headerUrl = dataModel.getHeader();
			if (Utils.isEmpty(headerUrl)) {
				header.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.VISIBLE);
				header.setImageUrl(headerUrl);
			}

			// With no album names, showTracks(null) lists every track. Otherwise the album rows
			// are shown first.
			if (albums.isEmpty())
				showTracks(null);
			else
				showAlbums();

			progress.setVisibility(View.GONE);
			// The ad request is scheduled 3000 ms after a successful load. The error path
			// schedules none.
			handler.postDelayed(requestAd, 3000);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private void showAlbums() {
		// A null album marks the album view, so onBackPressed lets a later back press leave the
		// screen.
		album = null;
		albumsAdapter.notifyDataSetChanged();
		// Swapping the adapter is what onItemClick checks to tell albums from tracks.
		getListView().setAdapter(albumsAdapter);
		configActionBar();
	}

	/**
	 * @param albumName (String) The album, or null for all the tracks.
	 */
	private void showTracks(String albumName) {
		album = albumName;
		// A null album takes the full track list. The name "Rock", for example, takes only
		// getItemsByAlbum("Rock").
		tracks = (albumName == null) ? dataModel.getData() : dataModel.getItemsByAlbum(albumName);
		tracksAdapter.setItems(tracks);
		getListView().setAdapter(tracksAdapter);
		configActionBar(albumName);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// Compares adapter identity: any click while the albums adapter is set opens an album, and
		// any other click opens a track.
		if (getListView().getAdapter() == albumsAdapter)
			showTracks(albums.get(position));
		else
			openTrack(tracks.get(position));
	}

	private void openTrack(DataRow track) {
		Intent intent = new Intent(context, MusicPreview.class);
		intent.putExtra(IntentExtras.get("guid"), track.getValue(MusicModel.GUID));
		intent.putExtra(IntentExtras.get("title"), track.getValue(MusicModel.TITLE));
		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Steps back to the albums only when a specific album is open and albums exist. When all
		// tracks were shown at once, album is null and back leaves the screen.
		if (album != null && !albums.isEmpty())
			showAlbums();
		else
			super.onBackPressed();
	}

	/**
	 * Album rows (layout action_row).
	 */
	private class AlbumsAdapter extends BaseAdapter {
		public int getCount() {
			return albums.size();
		}

		public Object getItem(int position) {
			return albums.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is built only for a newly inflated row and stored as its tag. This method
			// never reads it back.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.action_row, parent, false);
				ActionRowViewHolder holder = new ActionRowViewHolder();
				holder.contentWrapper = (RelativeLayout) convertView.findViewById(R.id.action_row_wrapper);
				holder.actionIcon = (ImageView) convertView.findViewById(R.id.action_icon);
				holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
				holder.rightArrow = (ImageView) convertView.findViewById(R.id.right_arrow);
				holder.parentHasBackground = hasBackgroundImage();
				convertView.setTag(holder);
			}
			ViewBuilder.actionRow(convertView, albums.get(position), 0, position);
			return convertView;
		}
	}

	/**
	 * Track rows (layout framed_avatar_row): thumbnail, title, artist and duration.
	 */
	private static class TracksAdapter extends AbstractListAdapter {
		public TracksAdapter(Context context) {
			super(context);
		}

		/**
		 * Reuses the holder from the recycled view's tag, so findViewById runs only once per
		 * inflated row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FramedAvatarRowViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
				holder = new FramedAvatarRowViewHolder();
				holder.avatar = (ThreadedImageView) convertView.findViewById(R.id.avatar);
				holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.frame = (ImageView) convertView.findViewById(R.id.avatar_frame);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
				holder.rightArrow = (ImageView) convertView.findViewById(R.id.right_arrow);
				convertView.setTag(holder);
			} else {
				holder = (FramedAvatarRowViewHolder) convertView.getTag();
			}

			// items is the list given through setItems in showTracks.
			DataRow track = items.get(position);
			holder.avatar.setImageUrl(track.getValue(MusicModel.THUMBNAIL));
			ViewBuilder.titleText(holder.title, track.getValue(MusicModel.TITLE));

			String artist = track.getValue(MusicModel.ARTIST);
			String duration = track.getValue(MusicModel.DURATION);
			// The separator is added only when both parts are present: artist "A" and duration
			// "3:20" give "A - 3:20", while an empty artist leaves just "3:20".
			String info = (Utils.isEmpty(artist) || Utils.isEmpty(duration))
					? StringHelper.build(artist, duration) : StringHelper.build(artist, " - ", duration);
			ViewBuilder.subTitleText(holder.subTitle, info);

			// Styles the row from its position and the list background flag set in onCreate.
			ViewBuilder.listViewRow(convertView, position, listHasBackground, holder.rightArrow);
			return convertView;
		}
	}
}
