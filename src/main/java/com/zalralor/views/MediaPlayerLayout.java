/*
 * The view starts hidden and builds a control bar plus a progress row that stays hidden until
 * opened. The buttons and the seek bar act on whatever AbstractHome.getMediaStreamer() returns and
 * do nothing when that is null. Service callbacks are posted to a main-looper Handler before they
 * touch views, and reattach() pulls the current state through refresh(), so the bar catches up on
 * changes made while it was not observing. cleanup() must run to unregister and drop callbacks
 * that were posted but have not yet run.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaPlayerObserver;
import com.zalralor.streaming.MediaPlayerService;

/**
 * The music player bar (id media_player) of the screens: it shows what the MediaPlayerService
 * that the home screen binds is playing, with previous, play/pause and next buttons and, when
 * open, the progress. A tap on the title opens or closes it. It observes the service from
 * reattach() until cleanup(), and is hidden while the service has nothing to play.
 */
public class MediaPlayerLayout extends LinearLayout implements MediaPlayerObserver
{
	public static final String TAG = MediaPlayerLayout.class.getName();

	/**
	 * Values for setPlayerUiState; any other value is handled like PLAYER_CLOSED by its default
	 * branch.
	 */
	public static final int PLAYER_HIDDEN = 0;
	public static final int PLAYER_CLOSED = 1;
	public static final int PLAYER_OPEN = 2;

	/** True while the progress row is shown. */
	public boolean isPlayerOpen = false;

	protected Context context;
	/**
	 * Bound to the main looper so that observer calls from worker threads update the views on the
	 * UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean wasPlaying = false;
	/**
	 * Set by reattach(show); when true, showState and refresh keep the bar visible even when there
	 * is no item.
	 */
	private boolean alwaysShown = false;
	/**
	 * True while the user drags the seek bar, so that progress callbacks do not move the thumb
	 * under the finger.
	 */
	private boolean userSeeking = false;

	private ImageButton prevButton;
	private ImageButton playButton;
	private ImageButton nextButton;
	private TextView titleText;
	private TextView timeText;
	private LinearLayout progressRow;
	private SeekBar seekBar;

	public MediaPlayerLayout(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public MediaPlayerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init()
	{
		setOrientation(VERTICAL);
		// Hidden until a state change, reattach() or startStreaming() shows it.
		setVisibility(GONE);
		setBackgroundColor(ConfigurationManager.getConfig(context).getHeaderColor());

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);

		prevButton = makeButton(android.R.drawable.ic_media_previous);
		playButton = makeButton(android.R.drawable.ic_media_play);
		nextButton = makeButton(android.R.drawable.ic_media_next);
		bar.addView(prevButton);
		bar.addView(playButton);
		bar.addView(nextButton);

		titleText = new TextView(context);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		titleText.setTextColor(ThemeManager.getListTextColorTitle());
		titleText.setPadding(5, 0, 5, 0);
		bar.addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		timeText = new TextView(context);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeText.setTextColor(ThemeManager.getListTextColorInfo());
		timeText.setPadding(5, 0, 10, 0);
		bar.addView(timeText);

		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		progressRow = new LinearLayout(context);
		progressRow.setPadding(10, 0, 10, 5);
		seekBar = new SeekBar(context);
		// The bar works in percent, matching the 0-100 progress the service reports and the value
		// passed to seekTo.
		seekBar.setMax(100);
		progressRow.addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Shown only by setPlayerUiState(PLAYER_OPEN).
		progressRow.setVisibility(GONE);
		addView(progressRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MediaPlayerService streamer = AbstractHome.getMediaStreamer();
				if (streamer != null)
				{
					streamer.playPrevItem();
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				togglePlay();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MediaPlayerService streamer = AbstractHome.getMediaStreamer();
				if (streamer != null)
				{
					streamer.playNextItem();
				}
			}
		});

		titleText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles between the bar alone and the bar with its progress row; this never
				// hides the bar.
				setPlayerUiState(isPlayerOpen ? PLAYER_CLOSED : PLAYER_OPEN);
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
				userSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
				userSeeking = false;
				MediaPlayerService streamer = AbstractHome.getMediaStreamer();
				// Only a file can be sought; a live stream has no length.
				if (streamer != null && streamer.getStreamFormat() == MediaPlayerService.STREAM_FORMAT_MP3)
				{
					// Passes the percent 0-100, not a time; for example, releasing the thumb at
					// mid-bar sends 50.
					streamer.seekTo(bar.getProgress());
				}
			}

			// Dragging sends nothing; the seek happens only once, in onStopTrackingTouch.
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
			}
		});
	}

	private ImageButton makeButton(int resId)
	{
		ImageButton button = new ImageButton(context);
		button.setImageResource(resId);
		button.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		return button;
	}

	private void togglePlay()
	{
		MediaPlayerService streamer = AbstractHome.getMediaStreamer();
		if (streamer == null)
		{
			return;
		}

		MediaPlayerStates state = streamer.getPlayerState();
		// LOADING counts as playing, so a tap during buffering pauses rather than starting the
		// stream again.
		if (streamer.isPlaying() || state == MediaPlayerStates.LOADING)
		{
			streamer.pause();
		}
		else if (state == MediaPlayerStates.PAUSED)
		{
			streamer.resume();
		}
		else
		{
			// When the player is neither playing, loading nor paused, startStreaming() is called
			// with no item, and the service decides what plays.
			streamer.startStreaming();
		}
	}

	/**
	 * Observes the service again and shows its current state.
	 */
	public void reattach()
	{
		reattach(false);
	}

	/**
	 * @param show keep the bar shown even while nothing is playing
	 */
	public void reattach(boolean show)
	{
		alwaysShown = show;
		// Registering before refresh() means a change between reading the state and registering is
		// still delivered as a callback.
		MediaPlayerService.registerObserver(this);
		refresh();
	}

	/** Stops observing the service; called when the screen goes away. */
	public void cleanup()
	{
		MediaPlayerService.unRegisterObserver(this);
		// Drops updates that were posted but have not yet run, so none of them touches the view
		// after the screen goes away.
		handler.removeCallbacksAndMessages(null);
	}

	/** Plays the item (added to the playlist, or found there by its guid). */
	public void startStreaming(DataRow item)
	{
		MediaPlayerService streamer = AbstractHome.getMediaStreamer();
		if (streamer != null)
		{
			streamer.startStreaming(item);
			// The title and visibility are set at once instead of waiting for the state callback.
			setTitle(item);
			setVisibility(VISIBLE);
		}
	}

	public boolean wasPlaying()
	{
		return wasPlaying;
	}

	public void setWasPlaying(boolean val)
	{
		wasPlaying = val;
	}

	/**
	 * @param state PLAYER_HIDDEN, PLAYER_CLOSED (the bar only) or PLAYER_OPEN (the bar and the
	 *        progress)
	 */
	public void setPlayerUiState(int state)
	{
		switch (state)
		{
			case PLAYER_HIDDEN:
				isPlayerOpen = false;
				progressRow.setVisibility(GONE);
				// Hiding also closes the progress row, so the next time the bar is shown it starts
				// closed.
				setVisibility(GONE);
				break;
			case PLAYER_OPEN:
				isPlayerOpen = true;
				progressRow.setVisibility(VISIBLE);
				setVisibility(VISIBLE);
				break;
			default:
				isPlayerOpen = false;
				progressRow.setVisibility(GONE);
				setVisibility(VISIBLE);
				break;
		}
	}

	private void refresh()
	{
		MediaPlayerService streamer = AbstractHome.getMediaStreamer();
		if (streamer == null)
		{
			// With no service, showState(null) shows the play icon and hides the bar unless
			// alwaysShown, repeating the visibility set here.
			setVisibility(alwaysShown ? VISIBLE : GONE);
			showState(null);
			return;
		}

		// Reads every piece of state at once, since callbacks sent while the view was not
		// registered were never received.
		setTitle(streamer.getCurrentPlayingItem());
		showState(streamer.getPlayerState());
		showProgress(streamer.getProgress(), streamer.getElapsedTime());
		showAirplaneMode(streamer.getAirplaneMode());
	}

	private void setTitle(DataRow item)
	{
		if (item == null)
		{
			titleText.setText("");
		}
		else
		{
			titleText.setText(item.getValue("title"));
		}
	}

	private void showState(MediaPlayerStates state)
	{
		// LOADING shows the pause icon, which matches togglePlay pausing in that state.
		boolean playing = state == MediaPlayerStates.PLAYING || state == MediaPlayerStates.LOADING;
		playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

		boolean hasItem = state == MediaPlayerStates.PLAYING || state == MediaPlayerStates.LOADING
				|| state == MediaPlayerStates.PAUSED;
		// Any other state, null included, hides the bar unless alwaysShown; for example, after
		// reattach(false) with no service state, the bar is hidden.
		if (hasItem || alwaysShown)
		{
			setVisibility(VISIBLE);
		}
		else
		{
			setVisibility(GONE);
		}

		if (state == MediaPlayerStates.LOADING)
		{
			// Only LOADING writes the time text here; other states leave it to the next progress
			// update.
			timeText.setText(R.string.loading);
		}
	}

	private void showProgress(int percent, String elapsed)
	{
		if (!userSeeking)
		{
			// Skipped while the user is dragging so the thumb stays under the finger; the time
			// text still updates.
			seekBar.setProgress(percent);
		}
		timeText.setText(elapsed == null ? "" : elapsed);
	}

	private void showAirplaneMode(boolean airplaneMode)
	{
		// All three controls are disabled in airplane mode, while a tap on the title still opens
		// or closes the bar.
		playButton.setEnabled(!airplaneMode);
		prevButton.setEnabled(!airplaneMode);
		nextButton.setEnabled(!airplaneMode);
	}

	@Override
	public void handleStateChanged(final MediaPlayerStates state)
	{
		// Re-reads the current item on the main thread, so the title is updated together with the
		// new state.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MediaPlayerService streamer = AbstractHome.getMediaStreamer();
				if (streamer != null)
				{
					setTitle(streamer.getCurrentPlayingItem());
				}
				showState(state);
			}
		});
	}

	@Override
	public void handleProgressChanged(final int progress, final String elapsedTime)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				showProgress(progress, elapsedTime);
			}
		});
	}

	@Override
	public void handleAirplaneModeChanged(final boolean isAirplaneMode)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				showAirplaneMode(isAirplaneMode);
			}
		});
	}
}
