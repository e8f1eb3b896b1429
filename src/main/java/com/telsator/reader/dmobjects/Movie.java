/*
 * Video page object that shares the FlipViewer's one media player. resume builds a black frame at
 * the box with a start icon and, if showControls, a hidden controls row; play adds a SurfaceView
 * to that frame or to a full-screen frame given to FlipViewer.showView, makes this movie the
 * FlipViewer's active area and resumes playback. The PlaybackListener callbacks drive the view:
 * onStart hides the icon and shows the controls, onPause switches the button, onStop moves the
 * controls back into the box and gives up the active area. The inner ActiveArea shows the controls
 * and posts this Runnable to hide them after CONTROLS_TIMEOUT.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.flipviewer.FlipViewer;
import com.telsator.reader.playback.PlaybackListener;

/**
 * A video in its box, or full screen in the FlipViewer popup, played through the FlipViewer's
 * media player. A start icon shows until it plays. Its controls (play/pause, fast forward, a seek
 * bar) come on a tap through activeArea and hide again after a while.
 */
public final class Movie extends PageArea implements PlaybackListener, SurfaceHolder.Callback,
		View.OnClickListener, Runnable
{
	/**
	 * Milliseconds the controls stay up after the last activate, here 3 seconds.
	 */
	private static final long CONTROLS_TIMEOUT = 3000L;

	private String url;
	private boolean autoPlay;
	private boolean autoFullscreen;
	private boolean showControls;
	/* Package */ ActiveArea activeArea;
	/* Package */ Handler progressHandler = new Handler(Looper.getMainLooper());
	/* Package */ SeekBar progressBar;
	private ProgressBarUpdater progressBarUpdater = new ProgressBarUpdater(this);
	private FrameLayout frame;
	private ImageView startIcon;
	private ImageView playPauseButton;
	private LinearLayout controls;

	public Movie(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
		// A zero box makes this ActiveArea unclickable, so it places no tap view; taps reach it
		// through the frame listener set in placeControls.
		activeArea = new ActiveArea(theName, 0, 0, 0, 0)
		{
			@Override
			public void activate()
			{
				super.activate();
				if (controls != null)
				{
					controls.setVisibility(View.VISIBLE);
					// Removing the pending hide first restarts the 3 second count on each activate
					// rather than stacking timers.
					progressHandler.removeCallbacks(Movie.this);
					progressHandler.postDelayed(Movie.this, CONTROLS_TIMEOUT);
				}
			}

			@Override
			public void deactivate()
			{
				super.deactivate();
				if (controls != null)
				{
					controls.setVisibility(View.GONE);
				}
			}
		};
	}

	private static FlipViewer getFlipViewer()
	{
		return ReaderActivity.getInstance().getFlipViewer();
	}

	/* Package */ static void seekTo(int thePosition)
	{
		// Seeks the shared player, whichever movie is using it.
		getFlipViewer().mediaPlayer.seekTo(thePosition);
	}

	/* Package */ static void togglePlayPause(Movie theMovie)
	{
		// Pauses only when this movie owns the player and it is playing; otherwise play takes the
		// player over or resumes it.
		if (getFlipViewer().getActiveArea() == theMovie && getFlipViewer().isPlaying())
		{
			getFlipViewer().pause();
		}
		else
		{
			theMovie.play();
		}
	}

	public void setUrl(String theUrl)
	{
		url = theUrl;
	}

	public void setAutoPlay(boolean theAutoPlay)
	{
		autoPlay = theAutoPlay;
	}

	public void setAutoFullscreen(boolean theAutoFullscreen)
	{
		autoFullscreen = theAutoFullscreen;
	}

	public void setShowControls(boolean theShowControls)
	{
		showControls = theShowControls;
	}

	private void play()
	{
		FlipViewer flipViewer = getFlipViewer();
		// A new surface is made only when this movie does not already own the player; resuming a
		// paused movie reuses the old one.
		if (flipViewer.getActiveArea() != this)
		{
			// Needs the frame from resume, so play must follow resume.
			SurfaceView surface = new SurfaceView(frame.getContext());
			// surfaceCreated hands the holder to the player once the surface exists.
			surface.getHolder().addCallback(this);
			if (autoFullscreen)
			{
				FrameLayout fullscreen = new FrameLayout(frame.getContext());
				fullscreen.addView(surface);
				// The controls move into the full-screen frame, so they stay reachable there.
				placeControls(fullscreen);
				flipViewer.showView(this, fullscreen);
			}
			else
			{
				// Index 0 puts the video beneath the start icon and the controls.
				frame.addView(surface, 0);
			}
			flipViewer.setActiveArea(this);
		}
		// Always resumes, both for a new start and after a pause.
		flipViewer.resume();
	}

	/**
	 * Put the controls, if any, at the bottom of this frame, where a tap brings them back: the box,
	 * or the full-screen frame while the movie plays there.
	 */
	private void placeControls(FrameLayout theFrame)
	{
		if (controls != null)
		{
			// An Android view may have only one parent, so it is taken out of its old frame first.
			if (controls.getParent() != null)
			{
				((ViewGroup) controls.getParent()).removeView(controls);
			}
			theFrame.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			// A tap on the frame activates the inner ActiveArea, bringing the controls back.
			theFrame.setOnClickListener(new ActiveAreaClickListener(activeArea));
		}
	}

	/**
	 * The start icon plays the movie.
	 */
	@Override
	public void onClick(View v)
	{
		play();
	}

	/**
	 * Hides the controls after the timeout.
	 */
	@Override
	public void run()
	{
		// Closing the inner ActiveArea hides the controls.
		activeArea.deactivate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Video output goes to this surface as soon as it is ready.
		getFlipViewer().mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public void onPrepared()
	{
	}

	@Override
	public void onStart()
	{
		startIcon.setVisibility(View.GONE);
		if (showControls)
		{
			playPauseButton.setImageResource(R.drawable.pause);
			progressBarUpdater.runNow();
			// Shows the controls and starts their hide timer.
			activeArea.activate();
		}
	}

	@Override
	public void onPause()
	{
		if (showControls)
		{
			playPauseButton.setImageResource(R.drawable.play);
			// The progress updates stop while paused.
			progressBarUpdater.stop();
		}
	}

	@Override
	public void onStop()
	{
		onPause();
		// The controls return to the box frame, which matters after full-screen play.
		placeControls(frame);
		startIcon.setVisibility(View.VISIBLE);
		// Releasing the active area makes the next play build a new surface.
		getFlipViewer().setActiveArea(null);
	}

	@Override
	public void onComplete()
	{
		onStop();
	}

	@Override
	public void onError(int what, int extra)
	{
		Toast.makeText(ReaderActivity.getInstance(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG).show();
		// After an error the movie resets as after a stop.
		onStop();
	}

	@Override
	public boolean isLooping()
	{
		return false;
	}

	@Override
	public String getMediaId()
	{
		// The url identifies the media to the player.
		return url;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		frame = new FrameLayout(theContainer.getContext());
		frame.setLayoutParams(getBoxLayoutParams());
		frame.setBackgroundColor(Color.BLACK);
		startIcon = new ImageView(theContainer.getContext());
		startIcon.setImageResource(R.drawable.video_initial_button);
		startIcon.setOnClickListener(this);
		frame.addView(startIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		if (showControls)
		{
			controls = new LinearLayout(theContainer.getContext());
			// Hidden until the inner ActiveArea activates.
			controls.setVisibility(View.GONE);
			playPauseButton = new ImageView(theContainer.getContext());
			playPauseButton.setImageResource(R.drawable.play);
			playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
			controls.addView(playPauseButton);
			ImageView forwardButton = new ImageView(theContainer.getContext());
			forwardButton.setImageResource(R.drawable.next);
			forwardButton.setOnClickListener(new FastForwardClickListener(this));
			controls.addView(forwardButton);
			progressBar = new SeekBar(theContainer.getContext());
			// The seek bar's progress runs from 0 to 100.
			progressBar.setMax(100);
			progressBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
			// Width 0 with weight 1 gives the bar all the room the buttons leave in the row.
			controls.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			placeControls(frame);
		}
		theContainer.addView(frame);
		if (autoPlay)
		{
			// An autoPlay movie starts once its frame is in the container.
			play();
		}
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		// A movie shown full screen is taken out of the FlipViewer first.
		if (getFlipViewer().getActiveItem() == this)
		{
			getFlipViewer().hide();
		}
		if (getFlipViewer().getActiveArea() == this)
		{
			// The shared player stops only when this movie owns it.
			getFlipViewer().stop();
		}
		// Cancels a pending hide so it cannot run on a detached movie.
		progressHandler.removeCallbacks(this);
		theContainer.removeView(frame);
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		// Dropped here; the next resume builds them again.
		frame = null;
		controls = null;
		progressBar = null;
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
	}

	@Override
	public void scroll(FrameLayout theContainer)
	{
	}

	@Override
	public void suspend(FrameLayout theContainer)
	{
	}

	@Override
	public void show(FrameLayout theContainer)
	{
	}

	@Override
	public void hide(FrameLayout theContainer)
	{
	}
}
