/*
 * Close button page object for an open hotspot: resume adds an ImageView with the url image at its
 * box and this object as click listener, destroy removes that view, and a tap calls deactivate on
 * the hotspot linked by ActiveArea.setCloseButton.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.IssueFiles;

/**
 * The close button of an open hotspot: its image closes the hotspot on a tap.
 */
public final class CloseButton extends PageArea implements View.OnClickListener
{
	/* Package */ ActiveArea hotspot;
	private String url;
	private ImageView imageView;

	public void setUrl(String theUrl)
	{
		url = theUrl;
	}

	@Override
	public void onClick(View v)
	{
		// hotspot is set by ActiveArea.setCloseButton, which must run before any tap.
		hotspot.deactivate();
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		imageView = new ImageView(theContainer.getContext());
		imageView.setLayoutParams(getBoxLayoutParams());
		// The image follows the accumulated scale of this button.
		imageView.setImageBitmap(IssueFiles.loadScaledBitmap(url, scaleX, scaleY));
		imageView.setOnClickListener(this);
		theContainer.addView(imageView);
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		// The null guard makes a second destroy harmless.
		if (imageView != null)
		{
			theContainer.removeView(imageView);
			imageView = null;
		}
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
	public void detach(FrameLayout theContainer)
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
