/*
 * Page object that shows its link in a WebView at its box: resume creates and loads it, detach
 * stops and removes it, destroy releases it. Without horizontal page swipes the element is the
 * WebView's touch listener and keeps each gesture that starts on it; with them, the reader's touch
 * listener is set only while keep-underlying-active is on.
 */
package com.telsator.reader.dmobjects;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;

/**
 * Inline web content in a WebView at the box. Unless horizontal page swipes are allowed, the web
 * content keeps the gestures that start on it.
 */
public final class ActiveElement extends PageArea implements View.OnTouchListener
{
	private String url;
	private boolean allowZoom;
	private boolean horizontalPageSwipe;
	private WebView webView;

	public ActiveElement(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
	}

	public void setLink(String theLink)
	{
		url = theLink;
	}

	/**
	 * Allow zooming the web content.
	 */
	public void setActive(boolean isActive)
	{
		// Read only in resume, so it must be set before the WebView is made.
		allowZoom = isActive;
	}

	public void allowHorizontalPageSwipe()
	{
		horizontalPageSwipe = true;
	}

	/**
	 * Stop keeping the gestures: as for an active element, horizontal swipes over the web content
	 * turn the page.
	 */
	public void stop()
	{
		// Only the flag changes; a WebView already created keeps its listener until the next
		// resume.
		allowHorizontalPageSwipe();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			// From a down event on, the parent may not steal the gesture; Android clears the
			// request again when a gesture ends.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning false lets the WebView handle the touch itself.
		return false;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		webView = new WebView(theContainer.getContext());
		webView.setLayoutParams(getBoxLayoutParams());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(allowZoom);
		webView.getSettings().setBuiltInZoomControls(allowZoom);
		if (!horizontalPageSwipe)
		{
			webView.setOnTouchListener(this);
		}
		else if (ReaderActivity.getInstance().isKeepUnderlyingActive())
		{
			webView.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
		}
		// Local paths are turned into a file URL from the issue; other links load as given.
		webView.loadUrl(IssueFiles.isLocalPath(url) ? IssueFiles.getFileUrl(url) : url);
		theContainer.addView(webView);
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		if (webView != null)
		{
			// Loading is stopped before removal so the page stops working once off screen.
			webView.stopLoading();
			theContainer.removeView(webView);
		}
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		if (webView != null)
		{
			webView.destroy();
			// Cleared so a second destroy does nothing.
			webView = null;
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
	public void show(FrameLayout theContainer)
	{
	}

	@Override
	public void hide(FrameLayout theContainer)
	{
	}
}
