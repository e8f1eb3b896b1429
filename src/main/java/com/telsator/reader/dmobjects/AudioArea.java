package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsator.analytics.AnalyticsSingleton;
import com.telsator.analytics.MediaAnalytics;
import com.telsator.digimagsolution.R;
import com.telsator.plist.SettingsReader;
import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.playback.PlaybackListener;
import com.telsator.sharedlibrary.ErrorDialog;

/**
 * Page area that plays audio.
 */
public final class AudioArea extends PageArea implements PlaybackListener
{
	/* Package */ String mediaId;
	private boolean onScreen;
	private ImageView playIcon; 	// audio icon visualizing play state
	private boolean autoPlay = false; // When this flag is set true, play audio directly when page is visible.
	private boolean clickDisabled = false;

	/* Package */ boolean playing;	// Is set true when audio is being played

	/**
	 * Constructor
	 */
	public AudioArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
	}

	/**
	 * Update the play icon to reflect the play state.
	 */
	private void updateIcon(boolean isOffline)
	{
		
		// The icon changes only while its view exists. Otherwise the call does nothing.
		if(playIcon != null) {
			// Offline, or remote media without a network, gets the disabled icon. Local paths
			// never need the network.
			if (isOffline || (IssueFiles.isLocalPath(mediaId) == false && IssueFiles.isNetworkAvailable() == false))
			{
				playIcon.setImageResource(R.drawable.audioplaydisabledicon);
				playIcon.setEnabled(false);
			}
			else
			{
				if (playing)
				{
					playIcon.setImageResource(R.drawable.audiostopenabledicon);
				}
				else
				{
					playIcon.setImageResource(R.drawable.audioplayenabledicon);
				}

			}
		}
	}

	/**
	 * Release audio and reset icon.
	 */
	private void release()
	{
		// The icon is dropped first, so the next resume inflates a new one.
		if (playIcon != null)
		{
			playIcon.setImageDrawable(null);
			playIcon = null;
		}

		// Only the area that owns the player touches it. Other areas leave playback alone.
		if (isCurrent())
		{
			if(!playing || !SettingsReader.getBoolean("Navigation.Continue audio within article", false))
			{
				// stop audio only when audio is paused or the continue audio within article setting is not set
				ReaderActivity.getInstance().getFlipViewer().stop();
			}

			// Ownership is given up even when playback continues within the article.
			ReaderActivity.getInstance().getFlipViewer().setActiveArea(null);
		}
		playing = false;
		AnalyticsSingleton.getInstance();
		MediaAnalytics.mediaClose(mediaId);
	}

	/**
	 * The owner is set before checking isPlaying, so player callbacks reach this area. A player
	 * that is already running shows in the icon at once.
	 */
	private void claimAudio()
	{
		ReaderActivity.getInstance().getFlipViewer().setActiveArea(this);
		if (ReaderActivity.getInstance().getFlipViewer().isPlaying())
		{
			// Sync state
			playing=true;
			updateIcon(false);
		}
	}
	
	/**
	 * Start playing audio when user clicks the play button
	 */
	/* package */ void play()
	{
		ErrorDialog.logDebug("Audio","playAudio()");
		// The claim runs only when this area is not yet the owner.
		if (!isCurrent())
		{
			claimAudio();
		}

		ReaderActivity.getInstance().getFlipViewer().resume();

		AnalyticsSingleton.getInstance();
		// mediaId must be set before play, because toString on null throws.
		MediaAnalytics.mediaPlay(mediaId.toString());
	}

	/**
	 * Pause playing audio.
	 */
	/* package */ void pause()
	{
		ErrorDialog.logDebug("Audio", "pauseAudio()");
		ReaderActivity.getInstance().getFlipViewer().pause();
		AnalyticsSingleton.getInstance();
		// The position reported is read after the pause.
		MediaAnalytics.mediaStop(mediaId, ReaderActivity.getInstance().getFlipViewer().mediaPlayer.getCurrentPosition() / 1000.0);
	}

	/**
	 * Indicates if this AudioArea is the current one or not.
	 * 
	 * @return True if the current, false if not.
	 */
	private boolean isCurrent()
	{
		return ReaderActivity.getInstance().getFlipViewer().getActiveArea() == this;
	}

	@Override
	public void onPrepared()
	{
		//----- Not used.
	}

	@Override
	public void onError(int what, int extra)
	{
		/*
		 * Inform the user and free the media player.
		 */
		Toast.makeText(ReaderActivity.getInstance(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG).show();
		playing = false;
		// Passing true forces the disabled icon. Clearing ownership lets another area claim the
		// player.
		updateIcon(true);
		ReaderActivity.getInstance().getFlipViewer().setActiveArea(null);
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
		ErrorDialog.logDebug("Audio", "onPageLoad(): @" + getX() + "," + getY() + " [" + getWidth() + "x" + getHeight() + "]");
	}

	/**
	 * Set the media id.
	 * 
	 * @param theId Media id
	 */
	public void setMediaId(String theId)
	{
		mediaId = theId;
	}

	/**
	 * Flag that indicates if audio must automatically start playing when the user flips to this page.
	 * 
	 * @param theAutoPlay Flag for auto play behavior.
	 */
	public void setAutoPlay(boolean theAutoPlay)
	{
		autoPlay = theAutoPlay;
	}

	@Override
	public void onStart()
	{
		//----- Change icon to stop enabled icon.
		playing = true;
		updateIcon(false);
	}

	@Override
	public void scroll(FrameLayout theContainer)
	{
		
	}
	
	public void setClickDisabled(boolean theClickDisabled)
	{
		clickDisabled = theClickDisabled;
	}

	@Override
	public void onStop()
	{
		//----- Change icon to play enabled icon.
		playing = false;
		updateIcon(false);
		
		//----- Unclaim audio
		ReaderActivity.getInstance().getFlipViewer().setActiveArea(null);
	}

	@Override
	public void suspend(FrameLayout theContainer)
	{
		//----- Not used.
	}

	@Override
	public void onPause()
	{
		//----- Change icon to play enabled icon.
		playing = false;
		updateIcon(false);
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		onScreen = false;
		release();
	}
	
	@Override
	public void onComplete()
	{
		//----- Change icon to play enabled icon.
		playing = false;
		updateIcon(false);
		
		//----- Unclaim audio
		ReaderActivity.getInstance().getFlipViewer().setActiveArea(null);
	}

	@Override
	public boolean isLooping()
	{
		//----- Audio never loops (as far as this code is concerned).
		return false;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		ErrorDialog.logDebug("Audio", "onPageSelected(): @" + getX() + "," + getY() + " [" + getWidth() + "x" + getHeight() + "]");
		// The icon is built once per lifetime. release clears it, so the first resume after detach
		// or destroy builds it again.
		if (playIcon == null)
		{
			// Inflate playIcon from audio.xml
			ViewGroup playIconContainer = (ViewGroup)View.inflate(theContainer.getContext(), R.layout.audio, null);

			playIcon = (ImageView)playIconContainer.findViewById(R.id.audioPlayIcon);
			updateIcon(false);
			// Adjust layout
			FrameLayout.LayoutParams audioIconLayoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
			audioIconLayoutParams.setMargins(getX(), getY(), 0, 0);
			audioIconLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			playIconContainer.setLayoutParams(audioIconLayoutParams);
			// clickDisabled must be set before the icon is built, since listeners are attached
			// only at that point.
			if (!clickDisabled)
			{
				playIconContainer.setOnClickListener(new AudioClickListener(this));
				if (ReaderActivity.getInstance().isKeepUnderlyingActive() == true)
				{
					playIconContainer.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
				}
			}

			// Add audio icon to the container
			theContainer.addView(playIconContainer);
		}
		// With autoPlay set, every resume starts playback.
		if (autoPlay)
		{
			play();
		}
		else
		{
			// mediaId must be set before resume, because equals on null throws.
			if (!isCurrent() && mediaId.equals(ReaderActivity.getInstance().getFlipViewer().getCurrentMediaId()))
			{
				/*
				 * The player holds the media of this area; claim it again.
				 */
				claimAudio();
			}
		}
		AnalyticsSingleton.getInstance();
		// A media open is reported on every resume, not only the first display.
		MediaAnalytics.mediaOpen(mediaId, mediaId.toString());
	}

	/**
	 * Returns the media id of this AudioArea.
	 * 
	 * @return The media id of the media this PageArea is playing.
	 */
	@Override
	public String getMediaId()
	{
		return mediaId;
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		//----- release audio.
		onScreen = false;
		release();
	}

	@Override
	public void show(FrameLayout theContainer)
	{
		onScreen = true;
	}

	/**
	 * Hiding leaves the player running. The icon still follows the player's state.
	 */
	@Override
	public void hide(FrameLayout theContainer)
	{
		//----- keep the audio as much as possible, will be reset when page is detached.
		onScreen = false;
		updateIcon(false);
	}
}
