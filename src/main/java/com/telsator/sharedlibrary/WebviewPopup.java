/*
 * Activity that shows one web address in a web view with a close button. Callers start it through
 * launch; onCreate reads the address and offline flag back, configures the web view and gives page
 * events to WebviewPopupClient, which reads showOfflineMsg and closeButton from this activity.
 */
package com.telsator.sharedlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.dmobjects.DefaultChromeClient;
import com.telsator.reader.gui.WebDownloadListener;

/**
 * Displays a popup with webpage content.
 */
public class WebviewPopup extends Activity {
	ImageView closeButton;
	boolean showOfflineMsg;
	/**
	 * Starts the popup from any context; the extra keys here must match those read in onCreate.
	 */
	public static void launch(final Context context, final String href, final boolean showOfflineMsg) {
		Intent intent = new Intent(context, WebviewPopup.class);
        intent.putExtra("url", href);
        intent.putExtra("show_offline_msg", showOfflineMsg);
        context.startActivity(intent);
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.newsfeed);
        
        final WebView webView = (WebView) findViewById(R.id.webview);

		// Enable Javascript
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // enable plugins (flash movies type of stuff)
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
        // Set the web view client
        webView.setWebViewClient(new WebviewPopupClient(this));
        
        webView.setWebChromeClient(new DefaultChromeClient());
        webView.setDownloadListener(new WebDownloadListener());
        // Defaults to true when the intent has no flag, so offline errors show unless a caller
        // opts out.
        showOfflineMsg = getIntent().getBooleanExtra("show_offline_msg", true);

        webView.loadUrl(getIntent().getStringExtra("url"));

		// The client makes this button visible once a page finishes loading; clicking it finishes
		// the activity.
		this.closeButton = (ImageView) findViewById(R.id.ImageView01);
		this.closeButton.setOnClickListener(new CloseClickListener(this));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
