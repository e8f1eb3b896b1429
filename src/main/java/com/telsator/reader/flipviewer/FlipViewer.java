/*
 * Owns one MediaPlayer shared by every playing page area, plus one full-screen popup. The active
 * PlaybackListener gets all player callbacks. setActiveArea stops the previous holder. resume
 * either restarts the loaded media or resets the player and prepares it asynchronously, and
 * onPrepared then starts playback. The popup covers the reader's content view and suspends the
 * reader until hide.
 */
package com.telsator.reader.flipviewer;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.dmobjects.PageArea;
import com.telsator.reader.playback.PlaybackListener;

import java.util.ArrayList;

/**
 * One per reader: the media player that the page objects share, and the popup that covers the
 * page with a page object's full-screen content. While the popup shows, the reader is suspended.
 */
public final class FlipViewer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private PlaybackListener activeArea;
	/**
	 * Id of the media loaded in the player; null after reset, stop or an error, so the next resume
	 * prepares again.
	 */
	private String currentMediaId;
	private PageArea activeItem;
	private FrameLayout popup;
	private ImageView imageView;
	private ArrayList<String> images;
	private int imageIndex;

	public FlipViewer() {
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * @param area The page object that the player's events go to, or null. Another area that had
	 * the player is told that it stopped.
	 */
	public void setActiveArea(PlaybackListener area) {
		// Passing null clears the area without calling onStop, and passing the same area again
		// leaves it untouched.
		if (activeArea != null && area != null && activeArea != area) {
			activeArea.onStop();
		}
		activeArea = area;
	}

	public PlaybackListener getActiveArea() {
		return activeArea;
	}

	public String getCurrentMediaId() {
		return currentMediaId;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * Play the media of the active area: go on with it when the player holds it, else prepare it.
	 * Local media comes from the bundled assets or the issue folder.
	 */
	public void resume() {
		String mediaId = activeArea.getMediaId();
		// Same id: the player still holds prepared media, so it just starts again, as after a
		// pause.
		if (mediaId.equals(currentMediaId)) {
			mediaPlayer.start();
			activeArea.onStart();
			return;
		}
		// reset comes first because MediaPlayer accepts setDataSource only in its idle state.
		mediaPlayer.reset();
		currentMediaId = mediaId;
		try {
			if (IssueFiles.isLocalPath(mediaId)) {
				AssetFileDescriptor asset = IssueFiles.getAssetFileDescriptor(mediaId);
				if (asset != null) {
					try {
						// The descriptor is closed right after setDataSource returns; the player
						// has already taken the data source.
						mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
					} finally {
						asset.close();
					}
				} else {
					mediaPlayer.setDataSource(IssueFiles.getFileDescriptor(mediaId));
				}
			} else {
				mediaPlayer.setDataSource(mediaId);
			}
			mediaPlayer.setLooping(activeArea.isLooping());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any setup failure takes the same path as a player error: reset, id cleared, area
			// told.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void pause() {
		// The player is paused only while playing, but the area is told about the pause either
		// way.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		if (activeArea != null) {
			activeArea.onPause();
		}
	}

	public void stop() {
		mediaPlayer.reset();
		currentMediaId = null;
		if (activeArea != null) {
			activeArea.onStop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (activeArea != null) {
			activeArea.onPrepared();
			mp.start();
			activeArea.onStart();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mediaPlayer.reset();
		currentMediaId = null;
		if (activeArea != null) {
			activeArea.onError(what, extra);
		}
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (activeArea != null) {
			activeArea.onComplete();
		}
	}

	/**
	 * Cover the page with the content of a page object.
	 */
	public void showView(PageArea item, View content) {
		// Any popup already showing is removed first, so at most one exists.
		hide();
		ReaderActivity reader = ReaderActivity.getInstance();
		popup = new FrameLayout(reader);
		popup.setBackgroundColor(Color.BLACK);
		popup.setClickable(true);
		popup.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView closeView = new ImageView(reader);
		closeView.setImageResource(R.drawable.close);
		closeView.setOnClickListener(this);
		popup.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		reader.getContentView().addView(popup);
		activeItem = item;
		reader.setSuspended(true);
	}

	/**
	 * Cover the page with these images, one at a time: a tap flips to the next one, and past the
	 * last one the popup closes.
	 */
	public void showImages(PageArea item, ArrayList<String> theImages) {
		images = theImages;
		imageIndex = 0;
		imageView = new ImageView(ReaderActivity.getInstance());
		imageView.setOnClickListener(this);
		showView(item, imageView);
		// The first image loads at scale 1 once the view sits in the popup; the list needs at
		// least one entry.
		imageView.setImageBitmap(IssueFiles.loadScaledBitmap(images.get(0), 1, 1));
	}

	@Override
	public void onClick(View v) {
		// Example with three images: the first two taps on the image show the second and third,
		// and the third tap closes. Taps on the close button always close.
		if (v == imageView && imageIndex < images.size() - 1) {
			imageIndex++;
			imageView.setImageBitmap(IssueFiles.loadScaledBitmap(images.get(imageIndex), 1, 1));
		} else {
			hide();
		}
	}

	public boolean isVisible() {
		return popup != null;
	}

	public boolean isPopupVisible() {
		return isVisible();
	}

	/**
	 * @return The page object whose content the popup shows, null when it is hidden.
	 */
	public PageArea getActiveItem() {
		return activeItem;
	}

	/**
	 * Take the popup away; media that played in it stops.
	 */
	public void hide() {
		if (popup == null) {
			return;
		}
		((ViewGroup) popup.getParent()).removeView(popup);
		popup = null;
		imageView = null;
		// Media played by any other area keeps playing when the popup closes.
		if (activeItem != null && activeItem == activeArea) {
			stop();
		}
		activeItem = null;
		ReaderActivity.getInstance().setSuspended(false);
	}

	/**
	 * Take the popup away and stop the media.
	 */
	public void close() {
		hide();
		stop();
	}
}
