/*
 * Click handler on a scroll area's content that toggles the main frame's toolbars.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.mainframe.MainFrame;

final class ScrollAreaClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View view)
	{
		MainFrame.getInstance().toggleToolbars();
	}
}
