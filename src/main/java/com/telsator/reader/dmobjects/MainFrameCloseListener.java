/*
 * Click handler that toggles the main frame's toolbars between shown and hidden.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;

final class MainFrameCloseListener implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		MainFrame.getInstance().toggleToolbars();
	}
}
