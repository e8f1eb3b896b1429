/*
 * Dialog button listener that ignores the click, giving the error dialog a plain acknowledgement
 * button.
 */
package com.telsator.sharedlibrary;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Do nothing
	}
}
