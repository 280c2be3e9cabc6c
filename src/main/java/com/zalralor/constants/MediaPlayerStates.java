package com.zalralor.constants;

/**
 * The states of the music player service, as broadcast to its observers.
 */
public enum MediaPlayerStates {
	IDLE,
	LOADING,
	PLAYING,
	PAUSED,
	COMPLETED,
	DESTROYED
}
