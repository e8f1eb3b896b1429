/*
 * Robolectric tests of WebviewPopup as MainFrame opens it, plus one test of ErrorDialog. Each test
 * first calls launch(), and startedPopup() then builds the popup from the intent that
 * nextStartedActivity() returns, so that intent has to exist before the popup is read. client()
 * fetches the WebViewClient that the popup installed on its webview, so the tests can fire page
 * callbacks (onPageFinished, onLoadResource, onReceivedError) by hand instead of loading real
 * pages. The tests check the layout each callback leaves behind and the intents that get started.
 */
package com.telsator.sharedlibrary;

import static com.telsator.TestSupport.launch;
import static com.telsator.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebviewPopupTest {

	/** The popup that MainFrame opened, as the system would start it. */
	private static WebviewPopup startedPopup() {
		// setup() takes the activity through create, start and resume, so the layout and its
		// WebViewClient are in place before any test reads them.
		return Robolectric.buildActivity(WebviewPopup.class, nextStartedActivity()).setup().get();
	}

	private static WebViewClient client(WebviewPopup popup) {
		// Robolectric's WebView shadow keeps the client passed to setWebViewClient but never calls
		// it on its own, which is why the tests invoke its callbacks directly.
		return shadowOf((WebView) popup.findViewById(R.id.webview)).getWebViewClient();
	}

	@Test
	public void deviceWarningPageLoadsAndShowsItsCloseButtonWhenLoaded() {
		launch();
		WebviewPopup popup = startedPopup();
		WebView webView = popup.findViewById(R.id.webview);
		// getLastLoadedUrl is the URL the popup passed to loadUrl, here the warning page bundled
		// in the assets.
		assertEquals("file:///android_asset/devicewarning/warning.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, popup.closeButton.getVisibility());
		// The shadow never finishes a page by itself, so this call stands in for the end of
		// loading that makes the close button appear.
		client(popup).onPageFinished(webView, "file:///android_asset/devicewarning/warning.html");
		assertEquals(View.VISIBLE, popup.closeButton.getVisibility());
		popup.closeButton.performClick();
		// isFinishing() being true shows that the close button finishes the activity.
		assertTrue(popup.isFinishing());
	}

	@Test
	public void offlineOrFailedLoadsShowTheErrorLayoutWhenTheMessageIsOn() {
		MainFrame mainFrame = launch();
		// The bundled warning page opens without the offline message.
		WebviewPopup warning = startedPopup();
		ConnectivityManager connectivity = (ConnectivityManager) mainFrame.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the device counts as offline for every popup created or driven
		// after this line.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		client(warning).onLoadResource(warning.findViewById(R.id.webview), "file:///android_asset/x.png");
		// The webview is still present, so loading a resource while offline leaves the warning
		// popup's layout unchanged.
		assertNotNull(warning.findViewById(R.id.webview));
		// The newsfeed image opens a second popup, which is the one the following assertions
		// inspect.
		mainFrame.findViewById(R.id.newsfeedImageView).performClick();
		WebviewPopup feed = startedPopup();
		client(feed).onLoadResource(feed.findViewById(R.id.webview), "http://localhost:8080/newsfeed");
		// A null webview means the layout was replaced by the error layout once a resource loaded
		// while offline.
		assertNull(feed.findViewById(R.id.webview));
		// This popup is built straight from an explicit intent with a "url" extra, not through
		// MainFrame, so the test controls the address that fails.
		WebviewPopup failed = Robolectric.buildActivity(WebviewPopup.class,
				new Intent(mainFrame, WebviewPopup.class).putExtra("url", "http://localhost:1/")).setup().get();
		// This uses the four-argument onReceivedError overload (error code, description, failing
		// URL); afterwards the webview must be gone from the layout.
		client(failed).onReceivedError(failed.findViewById(R.id.webview), -2, "unreachable", "http://localhost:1/");
		assertNull(failed.findViewById(R.id.webview));
	}

	@Test
	public void youtubeMobileLinksAndDownloadsOpenInOtherApps() {
		launch();
		WebviewPopup popup = startedPopup();
		WebView webView = popup.findViewById(R.id.webview);
		client(popup).onLoadResource(webView, "http://s.youtube.com/s?app=youtube_mobile&docid=abc123");
		assertEquals("http://www.youtube.com/watch?v=abc123", nextStartedActivity().getDataString());
		// The arguments are URL, user agent, content disposition, MIME type and content length;
		// only the URL and MIME type show up in the started intent.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost:8080/issue.pdf", "agent",
				"attachment", "application/pdf", 100);
		Intent download = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("application/pdf", download.getType());
		assertEquals("http://localhost:8080/issue.pdf", download.getDataString());
	}

	@Test
	public void errorDialogShowsTheMessageWithAnOkButton() {
		MainFrame mainFrame = launch();
		new ErrorDialog(mainFrame).showError("Something failed");
		// getLatestAlertDialog returns the dialog shown most recently, so it is the one that
		// showError just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Something failed", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
