package com.telsator.reader.dmobjects;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the web popup, so that the page's JavaScript dialogs and progress are
 * handled by the WebView.
 */
public final class DefaultChromeClient extends WebChromeClient
{
}
