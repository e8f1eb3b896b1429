/*
 * Click handler for an ImageArea. It hides the toolbars, logs when no hotspot is set, and then
 * calls activate on the image's hotspot.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.ErrorDialog;

final class ImageAreaClickListener implements View.OnClickListener
{
	private ImageArea imageArea;

	ImageAreaClickListener(final ImageArea theImageArea)
	{
		super();
		imageArea = theImageArea;
	}

	@Override
	public void onClick(View v)
	{
		MainFrame.getInstance().hideToolbars(false);
		if (imageArea.hotspot==null)
		{
			ErrorDialog.logDebug("ActiveArea", "Hotspot is not set in ActiveArea");
		}
		imageArea.hotspot.activate();
	}
}
