/*
 * Click handler that toggles an AudioArea, calling pause when its playing flag is set and play
 * otherwise.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

/**
 * Plays or pauses the audio of an AudioArea.
 */
final class AudioClickListener implements View.OnClickListener
{
	private AudioArea area;

	AudioClickListener(final AudioArea theAudioArea)
	{
		super();
		area = theAudioArea;
	}

	@Override
	public void onClick(View view)
	{
		if (area.playing)
		{
			area.pause();
		}
		else
		{
			area.play();
		}
	}
}
