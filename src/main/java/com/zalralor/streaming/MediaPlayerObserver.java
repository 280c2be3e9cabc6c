package com.zalralor.streaming;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Told by MediaPlayerService (registerObserver / unRegisterObserver) about the player: its state,
 * its progress and airplane mode. The calls may come from worker threads.
 */
public interface MediaPlayerObserver {

	/**
	 * Implementations that touch views must move to the UI thread, since these calls may come from
	 * worker threads.
	 */
	void handleStateChanged(MediaPlayerStates state);

	/**
	 * @param progress (int) Percent of the current item played, 0-100.
	 * @param elapsedTime (String) Time played, "mm:ss" or "hh:mm:ss".
	 */
	void handleProgressChanged(int progress, String elapsedTime);

	/**
	 * Receives the new airplane mode state each time it changes.
	 */
	void handleAirplaneModeChanged(boolean isAirplaneMode);
}
