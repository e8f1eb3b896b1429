/*
 * Callbacks that FlipViewer sends to the active area about the shared player, plus the media id
 * and looping flag it reads before preparing.
 */
package com.telsator.reader.playback;

/**
 * A page object that plays its media through the FlipViewer's media player.
 */
public interface PlaybackListener {
	void onPrepared();

	void onError(int what, int extra);

	void onStart();

	void onStop();

	void onPause();

	void onComplete();

	boolean isLooping();

	String getMediaId();
}
