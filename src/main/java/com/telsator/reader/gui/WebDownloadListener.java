/*
 * WebView download callback: instead of downloading, it builds a view intent from the URL and MIME
 * type and starts it from MainFrame. The user agent, disposition and length are ignored.
 */
package com.telsator.reader.gui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.telsator.mainframe.MainFrame;

/**
 * Hands a file that a web page offers for download to the app that views its type.
 */
public final class WebDownloadListener implements DownloadListener {

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);
		MainFrame.getInstance().startActivity(intent);
	}
}
