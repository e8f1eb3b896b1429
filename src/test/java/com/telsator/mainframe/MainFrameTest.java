/*
 * Robolectric tests of the main frame activity. Each test launches the frame or opens an issue
 * through the TestSupport helpers, which hold the running controller, reader and issue as shared
 * state. It then drives the frame with clicks, key events, new intents, broadcasts and lifecycle
 * calls, and checks the toolbars, the navigation history, the started activities and the saved
 * preferences. A plain launch opens the bundled magazine of four articles; other issues are
 * written as XML into temporary folders. Settings a test changes are reset after it, so one test's
 * settings do not reach the next.
 */
package com.telsator.mainframe;

import static com.telsator.TestSupport.controller;
import static com.telsator.TestSupport.find;
import static com.telsator.TestSupport.issue;
import static com.telsator.TestSupport.launch;
import static com.telsator.TestSupport.nextStartedActivity;
import static com.telsator.TestSupport.open;
import static com.telsator.TestSupport.pageHolder;
import static com.telsator.TestSupport.reader;
import static com.telsator.TestSupport.setting;
import static com.telsator.TestSupport.writeIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.TestSupport;
import com.telsator.apis.DMExternal;
import com.telsator.digimagsolution.R;
import com.telsator.reader.dmobjects.TwoDScrollView;
import com.telsator.settings.DigiMagSettings;
import com.telsator.sharedlibrary.WebviewPopup;

import java.io.File;
import java.security.InvalidParameterException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFrameTest {
	/**
	 * Broadcast action the registered receivers answer; without the issue path and id extras it
	 * starts nothing, as the broadcast test shows.
	 */
	private static final String LAUNCH_ACTION = "com.bn.nook.intent.action.wwreader.LAUNCH";
	/**
	 * Smallest issue used here: domversion 1.0 and one article of id 1 with one empty vertical
	 * page.
	 */
	private static final String ISSUE = "<issue domversion=\"1.0\"><item><id>1</id><pages><page><verticalpage>"
			+ "</verticalpage></page></pages></item></issue>";

	/**
	 * Closing the first item right after its id gives two articles: id 1 with no pages and id 2
	 * holding the page, so the article count becomes 2.
	 */
	private static final String TWO_ARTICLES = ISSUE.replace("<id>1</id>", "<id>1</id></item><item><id>2</id>");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Clears the settings a test changed so that the next test launches with the defaults.
		TestSupport.resetSettings();
	}

	/**
	 * Tab bar children in layout order; the launch test checks both the order and the count
	 * against this array.
	 */
	private static int[] tabIds = {R.id.coverImageView, R.id.contentsImageView, R.id.helpImageView,
			R.id.pageviewerImageView, R.id.newsfeedImageView, R.id.customImageView};

	@Test
	public void launchBuildsTheToolbarsOpensTheMagazineAndWarnsOfOtherDevices() {
		// A plain launch opens the bundled magazine and, on a display unlike the one the settings
		// name, also starts the warning popup.
		MainFrame mainFrame = launch();
		ViewGroup tabBar = mainFrame.findViewById(R.id.tabbar);
		assertEquals(tabIds.length, tabBar.getChildCount());
		for (int i = 0; i < tabIds.length; i++) {
			assertEquals(tabIds[i], tabBar.getChildAt(i).getId());
			assertTrue(tabBar.getChildAt(i).isEnabled());
		}
		assertEquals(View.VISIBLE, mainFrame.findViewById(R.id.topbar).getVisibility());
		// With no history yet, both history buttons start disabled.
		assertFalse(mainFrame.findViewById(R.id.backButton).isEnabled());
		assertFalse(mainFrame.findViewById(R.id.forwardButton).isEnabled());
		assertEquals(4, issue().getArticleCount());
		// The warning is a WebviewPopup on a bundled asset page that is told not to show its
		// offline message.
		Intent warning = nextStartedActivity();
		assertEquals(WebviewPopup.class.getName(), warning.getComponent().getClassName());
		assertEquals("file:///android_asset/devicewarning/warning.html", warning.getStringExtra("url"));
		assertFalse(warning.getBooleanExtra("show_offline_msg", true));
		// A display of 600x1024 pixels at 240 dpi is the device the settings name.
		RuntimeEnvironment.setQualifiers("w400dp-h683dp-hdpi");
		// Once the qualifiers match that device, a fresh launch starts no warning.
		launch();
		assertNull(nextStartedActivity());
	}

	@Test
	public void readerTabsStayDisabledWithoutAReader() {
		// The download-by-id action opens no issue, so the four reader tabs stay disabled while
		// the news feed tab stays enabled.
		MainFrame mainFrame = launch(new Intent(MainFrame.INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID)
				.setClass(RuntimeEnvironment.getApplication(), MainFrame.class));
		for (int id : new int[] {R.id.coverImageView, R.id.contentsImageView, R.id.helpImageView, R.id.pageviewerImageView}) {
			assertFalse(mainFrame.findViewById(id).isEnabled());
		}
		assertTrue(mainFrame.findViewById(R.id.newsfeedImageView).isEnabled());
	}

	@Test
	public void externalIssueOpensItsFolderAlsoWhileRunningAndNeedsBothExtras() throws Exception {
		// Each issue gets its own temporary folder, and writeIssue returns that folder.
		File first = writeIssue(folder.newFolder(), ISSUE);
		File second = writeIssue(folder.newFolder(), TWO_ARTICLES);
		open(first);
		// A launch while running reaches the running frame's onNewIntent.
		ActivityInfo info = reader().getPackageManager().getActivityInfo(new ComponentName(reader(), MainFrame.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		// The reader keeps the issue path as the folder path plus a trailing slash.
		assertEquals(first.getPath() + "/", reader().getIssuePath());
		assertEquals(1, issue().getArticleCount());
		// The new intent swaps the open issue in place: both the path and the article count follow
		// the second folder.
		controller.newIntent(DMExternal.buildReaderIntent(RuntimeEnvironment.getApplication(), second.getPath(), 8));
		assertEquals(second.getPath() + "/", reader().getIssuePath());
		assertEquals(2, issue().getArticleCount());
		Intent withoutId = DMExternal.buildReaderIntent(RuntimeEnvironment.getApplication(), first.getPath(), 1);
		// Only the issue id extra is removed, so the path is still present, yet create() throws
		// InvalidParameterException.
		withoutId.removeExtra(MainFrame.INTENT_EXTRA_ISSUEID);
		assertThrows(InvalidParameterException.class, () -> Robolectric.buildActivity(MainFrame.class, withoutId).create());
	}

	@Test
	public void libraryAppBroadcastStartsTheReaderOnItsIssueAndUsbStorageEndsTheProcess() {
		Application app = RuntimeEnvironment.getApplication();
		// Receiver count before the broadcasts, compared again after the USB connection.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		app.sendBroadcast(new Intent(LAUNCH_ACTION));
		TestSupport.idle();
		// A broadcast without the issue extras starts no activity.
		assertNull(nextStartedActivity());
		app.sendBroadcast(new Intent(LAUNCH_ACTION).putExtra("com.bn.nook.intent.extra.wwreader.issue.path", "/sdcard/issue")
				.putExtra("com.bn.nook.intent.extra.wwreader.issue.id", 12));
		TestSupport.idle();
		Intent started = nextStartedActivity();
		assertEquals(MainFrame.class.getName(), started.getComponent().getClassName());
		assertEquals(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE, started.getAction());
		assertEquals("/sdcard/issue", started.getStringExtra(MainFrame.INTENT_EXTRA_ISSUEPATH));
		assertEquals(12, started.getIntExtra(MainFrame.INTENT_EXTRA_ISSUEID, 0));
		// The activity is started from a broadcast receiver, outside any activity, so it needs the
		// new-task flag.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The receivers registered storage listeners with the platform; a mount changes nothing, a
		// USB mass storage connection unregisters them and ends the process.
		assertTrue(shadowOf(app).getRegisteredReceivers().size() > receivers);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		TestSupport.idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		app.sendBroadcast(new Intent(Intent.ACTION_UMS_CONNECTED));
		TestSupport.idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The count returning to its earlier value shows that every listener added by the
		// broadcasts was unregistered.
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void menuKeyTogglesAnimatedToolbarsUnlessTheReaderIsSuspended() {
		MainFrame mainFrame = launch();
		View tabBar = mainFrame.findViewById(R.id.tabbarWrapper);
		View topBar = mainFrame.findViewById(R.id.topbar);
		// The first menu press hides both bars, each with an animation whose duration comes from
		// the settings.
		mainFrame.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.INVISIBLE, tabBar.getVisibility());
		assertEquals(View.INVISIBLE, topBar.getVisibility());
		assertEquals(DigiMagSettings.bottomBarAnimationDuration, tabBar.getAnimation().getDuration());
		mainFrame.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertEquals(View.VISIBLE, topBar.getVisibility());
		assertEquals(DigiMagSettings.topBarAnimationDuration, topBar.getAnimation().getDuration());
		// While the reader is suspended, the menu key leaves the bars as they are.
		reader().setSuspended(true);
		mainFrame.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, tabBar.getVisibility());
	}

	@Test
	public void backAndForwardButtonsWalkTheReadersHistory() throws Exception {
		MainFrame mainFrame = launch();
		View back = mainFrame.findViewById(R.id.backButton);
		View forward = mainFrame.findViewById(R.id.forwardButton);
		// Two flips, from article 0 to 1 and from page 0 to 1, put two places on the back history.
		issue().nextArticle();
		issue().nextPage();
		assertTrue(back.isEnabled());
		// Walking the history leaves the toolbars shown.
		mainFrame.toggleToolbars();
		back.performClick();
		assertEquals(View.VISIBLE, mainFrame.findViewById(R.id.tabbarWrapper).getVisibility());
		// The first back undoes the page flip, landing on article 1 page 0.
		assertEquals(1, issue().getCurrentArticle());
		assertEquals(0, issue().getCurrentPage());
		assertTrue(forward.isEnabled());
		// The second back returns to the cover and empties the back history.
		back.performClick();
		assertEquals(0, issue().getCurrentArticle());
		assertFalse(back.isEnabled());
		// Two forwards replay both flips, back to article 1 page 1, and empty the forward history.
		forward.performClick();
		forward.performClick();
		assertEquals(1, issue().getCurrentPage());
		assertFalse(forward.isEnabled());
		// A new flip after going back clears the forward history.
		back.performClick();
		issue().nextArticle();
		assertFalse(forward.isEnabled());
		// A new issue starts with an empty history.
		issue().gotoPage(3, 0);
		// Opening an issue through a new intent discards the history built on the old issue.
		controller.newIntent(DMExternal.buildReaderIntent(mainFrame, writeIssue(folder.newFolder(), TWO_ARTICLES).getPath(), 3));
		assertFalse(back.isEnabled());
		issue().nextArticle();
		// One back after the single flip lands on article 0; the second click finds no history and
		// leaves the place unchanged.
		back.performClick();
		back.performClick();
		assertEquals(0, issue().getCurrentArticle());
		assertFalse(back.isEnabled());
	}

	@Test
	public void backKeyReturnsToTheReaderBeforeFinishing() throws Exception {
		MainFrame mainFrame = launch();
		controller.newIntent(DMExternal.buildReaderIntent(mainFrame, writeIssue(folder.newFolder(), ISSUE).getPath(), 3));
		// The first back press after the new issue leaves the frame running; only the second press
		// finishes it.
		mainFrame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(mainFrame.isFinishing());
		mainFrame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mainFrame.isFinishing());
	}

	@Test
	public void tabsGoToHomeTocAndHelpAndOpenTheFeedAndCustomPages() {
		MainFrame mainFrame = launch();
		// Takes the device warning started by the launch, so the later reads get the tabs' own
		// popups.
		nextStartedActivity();
		// The contents and help tabs go to the articles whose intents are TOC and Help, at indices
		// 1 and 3.
		mainFrame.findViewById(R.id.contentsImageView).performClick();
		assertEquals(1, issue().getCurrentArticle());
		mainFrame.findViewById(R.id.helpImageView).performClick();
		assertEquals(3, issue().getCurrentArticle());
		issue().nextPage();
		// The cover tab goes to article 0 page 0 even from a later page.
		mainFrame.findViewById(R.id.coverImageView).performClick();
		assertEquals(0, issue().getCurrentArticle());
		assertEquals(0, issue().getCurrentPage());
		// The news feed and custom tabs each start a popup with its own URL.
		mainFrame.findViewById(R.id.newsfeedImageView).performClick();
		assertEquals("http://localhost:8080/newsfeed", nextStartedActivity().getStringExtra("url"));
		mainFrame.findViewById(R.id.customImageView).performClick();
		assertEquals("http://localhost:8080/custom", nextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void orientationLockKeepsThePageSetWhenTheLayoutTurns() throws Exception {
		// Locks the reader to portrait before the launch, so the later landscape configuration
		// does not turn the page set.
		setting("Orientation lock", "<string>Portrait</string>");
		MainFrame mainFrame = launch();
		RuntimeEnvironment.setQualifiers("+land");
		TestSupport.idle();
		assertEquals(Configuration.ORIENTATION_PORTRAIT, mainFrame.getOrientation());
		View page = find(pageHolder(), TwoDScrollView.class).get(0);
		// The page is laid out taller than wide, so the vertical page is still in use.
		assertTrue(page.getLayoutParams().height > page.getLayoutParams().width);
	}

	@Test
	public void stopSavesThePlaceThatTheNextLaunchOpens() throws Exception {
		MainFrame mainFrame = launch();
		issue().gotoPage(2, 1);
		// Stopping the frame writes the current article and page indices to its preferences file.
		controller.pause().stop();
		SharedPreferences prefs = mainFrame.getSharedPreferences(MainFrame.PREFERENCE_FILE_NAME, 0);
		assertEquals(2, prefs.getInt(MainFrame.PREFERENCE_SETTING_LAST_ARTICLE_INDEX, -1));
		assertEquals(1, prefs.getInt(MainFrame.PREFERENCE_SETTING_LAST_PAGE_INDEX, -1));
		// For the bundled magazine, no issue path is saved.
		assertFalse(prefs.contains(MainFrame.PREFERENCE_SETTING_LAST_ISSUE_PATH));
		// A fresh plain launch restores article 2, page 1 from those preferences.
		launch();
		assertEquals(2, issue().getCurrentArticle());
		assertEquals(1, issue().getCurrentPage());
		// An issue that was not restored also leaves its path.
		File issueFolder = writeIssue(folder.newFolder(), ISSUE);
		open(issueFolder);
		controller.pause().stop();
		assertEquals(issueFolder.getPath() + "/", prefs.getString(MainFrame.PREFERENCE_SETTING_LAST_ISSUE_PATH, null));
	}
}
