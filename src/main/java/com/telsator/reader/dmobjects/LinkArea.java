/*
 * Web link page object: resume adds an invisible View at its box whose tap goes to a
 * WebLinkClickListener, unless clicks are disabled, and detach removes it. url and openInReader
 * are package fields, readable by the click listener classes here, and followLink opens the link
 * inside the reader's WebviewPopup.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.widget.FrameLayout;

import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.WebviewPopup;

/**
 * A web link: a tap area that opens its url, in an external app or inside the reader.
 */
public final class LinkArea extends PageArea
{
	/* Package */ String url;
	/* Package */ boolean openInReader;
	private boolean clickDisabled;
	private View clickArea;

	public LinkArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
	}

	/**
	 * Open the link inside the reader; a local path opens from the issue.
	 */
	public static void followLink(LinkArea theArea)
	{
		// A local path becomes a file URL from the issue; anything else is passed on as given.
		String link = IssueFiles.isLocalPath(theArea.url) ? IssueFiles.getFileUrl(theArea.url) : theArea.url;
		WebviewPopup.launch(ReaderActivity.getInstance(), link, true);
	}

	public void setLink(String theLink)
	{
		url = theLink;
	}

	public void setOpenInternal(boolean theOpenInternal)
	{
		openInReader = theOpenInternal;
	}

	public void setClickDisabled(boolean theClickDisabled)
	{
		clickDisabled = theClickDisabled;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		// Read in resume, so a change only takes effect at the next resume.
		if (!clickDisabled)
		{
			// A plain View with no background is invisible yet still takes taps over the box.
			clickArea = new View(theContainer.getContext());
			clickArea.setLayoutParams(getBoxLayoutParams());
			clickArea.setOnClickListener(new WebLinkClickListener(this));
			// With keep-underlying-active on, a tap here also sets the reader's ignore flag.
			if (ReaderActivity.getInstance().isKeepUnderlyingActive())
			{
				clickArea.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
			}
			theContainer.addView(clickArea);
		}
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		if (clickArea != null)
		{
			theContainer.removeView(clickArea);
			// Cleared so a second detach finds nothing to remove.
			clickArea = null;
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
	public void destroy(FrameLayout theContainer)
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
