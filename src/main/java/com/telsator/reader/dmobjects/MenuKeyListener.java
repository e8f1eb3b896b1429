/*
 * Toggles the toolbars only when the menu key is released. handled is never set, so onKey returns
 * false and the event is not consumed.
 */
package com.telsator.reader.dmobjects;

import android.view.KeyEvent;
import android.view.View;

import com.telsator.mainframe.MainFrame;

final class MenuKeyListener implements View.OnKeyListener
{
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean handled = false;

		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP))
		{
			MainFrame.getInstance().toggleToolbars();
		}
		return handled;
	}
}
