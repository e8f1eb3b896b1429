/*
 * Toggles an ActiveArea when its view is clicked. It hides the toolbars first, then deactivates
 * the area if its active flag is set and activates it otherwise.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.ErrorDialog;

final class ActiveAreaClickListener implements View.OnClickListener
{
	private ActiveArea area;

	ActiveAreaClickListener(final ActiveArea theActiveArea)
	{
		super();
		area = theActiveArea;
	}

	@Override
	public void onClick(View view)
	{
		MainFrame.getInstance().hideToolbars(false);
		ErrorDialog.logDebug("Hotspot", "onClick()");
		if (area.active)
		{
			area.deactivate();
		} else {
			area.activate();
		}
	}
}
