/*
 * Web view client for WebviewPopup that keeps links inside the view, passes loaded resources to
 * IssueFiles while online, and shows an error layout on load errors or, if enabled, offline.
 */
package com.telsator.sharedlibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.reader.IssueFiles;

final class WebviewPopupClient extends WebViewClient {

	private WebviewPopup popup;

	WebviewPopupClient(final WebviewPopup popup) {
		this.popup = popup;
	}

	/**
	 * Replaces the whole activity content, so the web view and close button leave the screen
	 * together.
	 */
	private void showErrorPage(WebView view) {
		if (view != null)
			view.stopLoading();
		FrameLayout webviewError = (FrameLayout)
				LayoutInflater
					.from(popup.getApplicationContext())
					.inflate(R.layout.webview_error, null);
		popup.setContentView(webviewError);
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		if (IssueFiles.isNetworkAvailable()) {
			IssueFiles.redirectYoutube(view.getContext(), view, url);
		} else if (popup.showOfflineMsg) {
			showErrorPage(view);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,String url) {
		// Loading the address here and returning true keeps every link inside this view rather
		// than another app.
		super.shouldOverrideUrlLoading(view, url);
		view.loadUrl(url);
		return true;
	}
	
    @Override
	public final void onPageFinished(final WebView view, String url) {
	    super.onPageFinished(view, url);

	    this.popup.closeButton.setVisibility(View.VISIBLE);

	}

    @Override
    public final void onReceivedError(WebView view,int errorCode,String description,String failingUrl) {
        ErrorDialog.logDebug("Webview popup", "onReceivedError()#" + description);
        showErrorPage(view);
    }

}
