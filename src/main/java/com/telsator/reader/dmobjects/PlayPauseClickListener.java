/*
 * Click handler for a Movie's play/pause control. Movie.togglePlayPause switches playback, and
 * then the movie's active area is activated again.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.sharedlibrary.ErrorDialog;

final class PlayPauseClickListener implements View.OnClickListener
{
	private Movie videoControls;

	PlayPauseClickListener(final Movie theVideoControls)
	{
		super();
		videoControls = theVideoControls;
	}

	@Override
	public void onClick(View view)
	{
		ErrorDialog.logDebug("Video", "PlayPause#onClick()");
		Movie.togglePlayPause(videoControls);
		videoControls.activeArea.activate();
	}
}
