/*
 * Places a transparent clickable view over a page region that carries a story id and a target
 * page. resume creates a new view at the area's bounds, gives it a StoryLinkClickListener and adds
 * it to the container. destroy and detach only drop the reference and do not remove the view from
 * the container. paint just logs the bounds, and the other lifecycle calls do nothing.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.ErrorDialog;

public final class StoryLinkArea extends PageArea
{
	int storyId;
	/* Package */ int targetPage;
	private View clickArea;

	/**
	 * Constructor
	 */
	public StoryLinkArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
	}
	public void setStoryId(int theStoryId)
	{
		storyId = theStoryId;
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
		ErrorDialog.logDebug("StoryLink", "paint(): @" + getX() + "," + getY() + " [" + getWidth() + "x" + getHeight() + "]");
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
		clickArea=null;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		clickArea = new View(theContainer.getContext());
		FrameLayout.LayoutParams clickLayoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		// A null background keeps the view transparent, so the page underneath stays visible.
		clickArea.setBackgroundDrawable(null);
		clickLayoutParams.setMargins(getX(), getY(), 0, 0);
		clickLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		clickArea.setLayoutParams(clickLayoutParams);
		clickArea.setOnClickListener(new StoryLinkClickListener(this));
		// Add click area to the container
		theContainer.addView(clickArea);
		// When the reader keeps underlying content active, the reader's shared touch listener also
		// receives touches on this view.
		if (ReaderActivity.getInstance().isKeepUnderlyingActive() == true)
		{
			clickArea.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
		}
	}
	public void setTargetPage(int theTargetPage)
	{
		targetPage = theTargetPage;
	}
	@Override
	public void detach(FrameLayout theContainer)
	{
		clickArea=null;
		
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
