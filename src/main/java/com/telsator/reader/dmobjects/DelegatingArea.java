package com.telsator.reader.dmobjects;

import android.widget.FrameLayout;

/**
 * Forwards page-area calls to one delegate: the link area when set, otherwise the media area,
 * otherwise nothing.
 */
public final class DelegatingArea extends PageArea
{
	private LinkArea linkArea;
	private ActiveElement mediaArea;
	private String url;
	
	public DelegatingArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
		linkArea = null;
		mediaArea = null;
		url = null;
	}

	public void stop()
	{
		if (mediaArea!=null)
			mediaArea.stop();
	}
	
	@Override
	public void scale(float theScaleX, float theScaleY)
	{
		super.scale(theScaleX, theScaleY);
		if (linkArea != null)
			linkArea.scale(theScaleX, theScaleY);
		else
			if (mediaArea != null)
				mediaArea.scale(theScaleX, theScaleY);
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.paint(theContainer);
		else
			if (mediaArea != null)
				mediaArea.paint(theContainer);
	}

	/**
	 * The url is copied at this moment, so setUrl must run before this setter for the delegate
	 * to get it. A null argument throws.
	 */
	public void setMediaArea(ActiveElement theMediaArea)
	{
		mediaArea = theMediaArea;
		mediaArea.setLink(url);
	}

	/**
	 * openInternal tells whether the link opens in the reader. The url order and null rule of
	 * setMediaArea apply here too.
	 */
	public void setLinkArea(LinkArea theLinkArea, boolean openInternal)
	{
		linkArea = theLinkArea;
		linkArea.setOpenInternal(openInternal);
		linkArea.setLink(url);
	}

	public void setUrl(String theUrl)
	{
		url = theUrl;
	}
	
	/**
	 * A link area takes clicks only while active, a media area receives the flag through setActive.
	 */
	public void setActive(boolean isActive)
	{
		if (linkArea != null)
			linkArea.setClickDisabled(!isActive);
		else
			if (mediaArea != null)
				mediaArea.setActive(isActive);
	}

	@Override
	public void scroll(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.scroll(theContainer);
		else
			if (mediaArea != null)
				mediaArea.scroll(theContainer);
	}

	@Override
	public void suspend(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.suspend(theContainer);
		else
			if (mediaArea != null)
				mediaArea.suspend(theContainer);
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.destroy(theContainer);
		else
			if (mediaArea != null)
				mediaArea.destroy(theContainer);
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.resume(theContainer);
		else
			if (mediaArea != null)
				mediaArea.resume(theContainer);
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.detach(theContainer);
		else
			if (mediaArea != null)
				mediaArea.detach(theContainer);
	}

	@Override
	public void show(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.show(theContainer);
		else
			if (mediaArea != null)
				mediaArea.show(theContainer);
	}

	@Override
	public void hide(FrameLayout theContainer)
	{
		if (linkArea != null)
			linkArea.hide(theContainer);
		else
			if (mediaArea != null)
				mediaArea.hide(theContainer);
	}
}
