/*
 * Click handler for a Movie's fast-forward control. It seeks the flip viewer's shared player 5000
 * past its current position (for example from 12000 to 17000), then activates the movie's active
 * area again.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.ErrorDialog;

final class FastForwardClickListener implements View.OnClickListener
{
	private Movie videoControls;

	FastForwardClickListener(final Movie theVideoControls)
	{
		super();
		videoControls = theVideoControls;
	}
	
	@Override
	public void onClick(View view)
	{
		ErrorDialog.logDebug("Video", "FastForward#onClick()");
		Movie.seekTo(ReaderActivity.getInstance().getFlipViewer().mediaPlayer.getCurrentPosition() + 5000);
		videoControls.activeArea.activate();
	}
}
