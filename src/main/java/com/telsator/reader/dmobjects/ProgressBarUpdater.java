/*
 * Repeating task that fills a Movie's progress bar and reposts itself on the movie's handler every
 * 1000 ms until stop removes it. runNow runs one update at once, which also schedules the next
 * one.
 */
package com.telsator.reader.dmobjects;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.ErrorDialog;

final class ProgressBarUpdater implements Runnable
{
	private Movie videoControls;

	ProgressBarUpdater(final Movie theVideoControls)
	{
		super();
		videoControls = theVideoControls;
	}

	public void runNow()
	{
		run();
	}
	
	public void stop()
	{
		videoControls.progressHandler.removeCallbacks(this);
	}
	
	@Override
	public void run()
	{
		ErrorDialog.logDebug("Video", "ProgressBarUpdate#run()");
		// The value is position over duration times 100, truncated: a position of 30000 and a
		// duration of 120000 give 25.
		videoControls.progressBar.setProgress((int)(100F * ((float)ReaderActivity.getInstance().getFlipViewer().mediaPlayer.getCurrentPosition()/ReaderActivity.getInstance().getFlipViewer().mediaPlayer.getDuration())));
		//----- Update again after a second.
		videoControls.progressHandler.postDelayed(this, 1000L);
	}
}
