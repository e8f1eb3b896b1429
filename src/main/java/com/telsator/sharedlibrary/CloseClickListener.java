/*
 * Click handler that finishes the WebviewPopup it was built with, closing the popup.
 */
package com.telsator.sharedlibrary;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private WebviewPopup popup;

	CloseClickListener(final WebviewPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public final void onClick(final View v) {
		this.popup.finish();
	}
	
}
