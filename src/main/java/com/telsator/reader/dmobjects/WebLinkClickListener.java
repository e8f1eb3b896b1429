package com.telsator.reader.dmobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telsator.analytics.AnalyticsSingleton;
import com.telsator.sharedlibrary.ErrorDialog;

/**
 * A listener that reacts on mouse clicks or finger taps.
 * When the event is raised the web page is opened, either in the Reader or in an external app.
 */
final class WebLinkClickListener implements View.OnClickListener
{
	private LinkArea area;

	WebLinkClickListener(final LinkArea theLinkArea)
	{
		super();
		area = theLinkArea;
	}

	@Override
	public void onClick(View theView)
	{
		ErrorDialog.logDebug("WebLink", "onClick()");
		AnalyticsSingleton.getInstance(); ErrorDialog.logDebug("Reader", "hitVisitToURL analytics function triggered. Params: url: " + area.url);
		
		// mailto links always go to an external app, even when openInReader is set. The url must
		// not be null.
		if (area.url.startsWith("mailto:") || (!area.openInReader))
		{
			/*
			 * A web link starting with mailto is opened in an email client, and so is any link that
			 * is not to be opened in the Reader.
			 */
			Uri uri = Uri.parse(area.url);
			// ACTION_VIEW lets the system pick the app that handles the URI scheme.
			Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
			Context context = theView.getContext();
			context.startActivity(linkIntent);
		}
		else
		{
			/*
			 * Follow the link inside the Reader.
			 */
			LinkArea.followLink(area);
		}
	}
}
