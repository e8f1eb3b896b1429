package com.telsator.reader.dmobjects;

import android.widget.SeekBar;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.ErrorDialog;

/**
 * Listener for user interaction with the seekbar.
 */
final class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	private Movie videoControls;

	VideoSeekBarListener(final Movie theVideoControls)
	{
		super();
		videoControls = theVideoControls;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		/*
		 * This space for rent - no implementation needed.
		 */
	}

	/**
	 * Progress is read as a percentage of the duration: 25 on a 200000 ms clip seeks to 50000 ms.
	 */
	@Override
	public void onProgressChanged(final SeekBar seekbar, final int progress, boolean fromUser)
	{
		ErrorDialog.logDebug("Video", "ProgressBar#onProgressChanged(" + progress + ")");
		// Changes made through setProgress arrive with fromUser false, so progress updates never
		// cause a seek back.
		if (fromUser)
		{
			//----- User touched the ProgressBar.
			Movie.seekTo((int)((progress / 100D) * ReaderActivity.getInstance().getFlipViewer().mediaPlayer.getDuration()));
			//----- Reactivate the ActiveArea of the video controls.
			videoControls.activeArea.activate();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		/*
		 * This space for rent - no implementation needed.
		 */
	}
}
