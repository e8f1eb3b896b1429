/*
 * Robolectric tests of the objects placed on magazine pages: hotspots, web links and web content,
 * slide shows, movies and audio. Each test launches the bundled magazine or opens a small issue
 * written to a temporary folder, goes to a page and taps the shared reader view. It then checks
 * the views in the page holder, the started activities, the flip viewer and its MediaPlayer. The
 * helper at() finds an object's view by its scaled position, and media durations come from
 * ShadowMediaPlayer infos that are reset after each test.
 */
package com.telsator.reader.dmobjects;

import static com.telsator.TestSupport.find;
import static com.telsator.TestSupport.idle;
import static com.telsator.TestSupport.issue;
import static com.telsator.TestSupport.launch;
import static com.telsator.TestSupport.nextStartedActivity;
import static com.telsator.TestSupport.open;
import static com.telsator.TestSupport.pageHolder;
import static com.telsator.TestSupport.reader;
import static com.telsator.TestSupport.readerView;
import static com.telsator.TestSupport.setting;
import static com.telsator.TestSupport.tap;
import static com.telsator.TestSupport.touch;
import static com.telsator.TestSupport.writeIssue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telsator.TestSupport;
import com.telsator.digimagsolution.R;
import com.telsator.reader.flipviewer.FlipViewer;
import com.telsator.sharedlibrary.WebviewPopup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The page objects of the bundled magazine, tapped with the reader's hotzones off. Pages are
 * 600 wide and shown 320 wide, so page coordinates scale by 0.533.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageObjectsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// With the top, bottom and side zones off, taps reach the page objects instead of the
		// reader's navigation.
		setting("Tap top to show toolbar", "<false/>");
		setting("Tap bottom to show toolbar", "<false/>");
		setting("Tap sides to navigate", "<false/>");
	}

	@After
	public void tearDown() {
		TestSupport.resetSettings();
		// Drops the media infos and the provider a test registered, so they do not carry into the
		// next test.
		ShadowMediaPlayer.resetStaticState();
	}

	/** The view at the given page box, placed there by the object. */
	private static <T extends View> T at(ViewGroup root, Class<T> type, int x, int y) {
		// Margins must match exactly, so callers pass the scaled page values as the layout
		// truncates them; the first match wins, and null means none.
		for (T view : find(root, type)) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) params).leftMargin == x
					&& ((FrameLayout.LayoutParams) params).topMargin == y) {
				return view;
			}
		}
		return null;
	}

	private static void swipeStartingOn(View view) {
		long down = SystemClock.uptimeMillis();
		// The down at 200,200 goes to the reader view and straight to the target view, followed by
		// a move and an up 150 pixels to the left within 100 ms.
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0);
		readerView().dispatchTouchEvent(event);
		view.dispatchTouchEvent(event);
		readerView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		readerView().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	private static int resourceOf(ImageView view) {
		// The resource a drawable was created from tells apart the icons that an object swaps.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hotspotOpensItsPopupAndChildrenAndItsCloseButtonClosesIt() {
		launch();
		issue().gotoPage(0, 1);
		// Nothing stands at 106,21 until the tap on the hotspot at 50,50.
		assertNull(at(pageHolder(), ImageView.class, 106, 21));
		tap(readerView(), 50, 50);
		ImageView popup = at(pageHolder(), ImageView.class, 106, 21);
		// 192 × 600 / 320 = 360 and 128 × 600 / 320 = 240 page units.
		assertEquals(192, popup.getLayoutParams().width);
		assertEquals(128, popup.getLayoutParams().height);
		// The hotspot's children, such as the view at 106,160, show together with it.
		assertNotNull(at(pageHolder(), View.class, 106, 160));
		// The child story link works while the hotspot is open.
		tap(readerView(), 150, 165);
		assertEquals(2, issue().getCurrentArticle());
		issue().gotoPage(0, 1);
		tap(readerView(), 50, 50);
		// 285,30 is the popup's close button.
		tap(readerView(), 285, 30);
		assertNull(at(pageHolder(), ImageView.class, 106, 21));
		// A second tap on the hotspot closes it too.
		tap(readerView(), 50, 50);
		// The first tap reopens the hotspot after the close, and the second shuts it.
		tap(readerView(), 50, 50);
		assertNull(at(pageHolder(), ImageView.class, 106, 21));
	}

	@Test
	public void hotspotWithoutBoxOpensFromItsImageAndAutoPopupOpensItOnShow() throws Exception {
		// The 0x0 box leaves only the active area to take taps: 60,60 of 120x60 becomes 32,32 of
		// 64x32 on screen, so 40,40 falls inside. The popup at 300,300 shows at 160,160, and the
		// close button at 420,300 of 60x60 shows at 224,160 of 32x32.
		String hotspot = "<object><id>h</id><type>hotspot</type><x>0</x><y>0</y><width>0</width><height>0</height>"
				+ "<hotspot><autopopup>%s</autopopup><activearea><url>a.png</url><x>60</x><y>60</y><width>120</width>"
				+ "<height>60</height></activearea><popup><url>p.png</url><x>300</x><y>300</y><width>120</width>"
				+ "<height>120</height></popup><close><url>c.png</url><x>420</x><y>300</y><width>60</width>"
				+ "<height>60</height></close></hotspot></object>";
		File issueFolder = writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages>"
				+ "<page><verticalpage><width>600</width><objects>" + String.format(hotspot, "false")
				+ "</objects></verticalpage><verticalpage><width>600</width><objects>" + String.format(hotspot, "true")
				+ "</objects></verticalpage></page></pages></item></issue>");
		open(issueFolder);
		tap(readerView(), 40, 40);
		assertNotNull(at(pageHolder(), ImageView.class, 160, 160));
		// The next page holds the same hotspot with autopopup true, so its popup is open as soon
		// as the page shows.
		issue().nextPage();
		ImageView popup = at(pageHolder(), ImageView.class, 160, 160);
		assertNotNull(popup);
		// A tap on the open popup leaves it open; the close button closes it.
		popup.performClick();
		// 230,165 lies inside the close button at 224,160 of 32x32.
		tap(readerView(), 230, 165);
		assertNull(at(pageHolder(), ImageView.class, 160, 160));
	}

	@Test
	public void webLinksOpenInTheReaderOrInAnotherApp() throws Exception {
		launch();
		// Takes the device warning that the launch started.
		nextStartedActivity();
		issue().gotoPage(1, 1);
		// A link with the popup target opens its URL in WebviewPopup, while the mail link goes to
		// another app as ACTION_VIEW.
		tap(readerView(), 100, 60);
		Intent intent = nextStartedActivity();
		assertEquals(WebviewPopup.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://localhost:8080/sample", intent.getStringExtra("url"));
		tap(readerView(), 100, 100);
		intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("mailto:editor@localhost", intent.getDataString());
		// A web element's popup target opens its local page in the reader, its external one outside.
		tap(readerView(), 100, 150);
		assertEquals("file:///android_asset/magazine/web/extra.html", nextStartedActivity().getStringExtra("url"));
		tap(readerView(), 100, 190);
		assertEquals("http://localhost:8080/external", nextStartedActivity().getDataString());
		// An active web element's link takes taps.
		open(writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages><page><verticalpage><objects>"
				+ "<object><id>w</id><type>webelement</type><x>0</x><y>0</y><width>300</width><height>300</height>"
				+ "<webelement><url>http://localhost:8080/w</url><target>popup</target><allowzoom>true</allowzoom>"
				+ "</webelement></object></objects></verticalpage></page></pages></item></issue>"));
		nextStartedActivity();
		// The element's 300x300 box, 160x160 on screen, takes the tap and opens its URL in the
		// popup.
		tap(readerView(), 100, 100);
		assertEquals("http://localhost:8080/w", nextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void webContentShowsInItsBoxAndKeepsSwipesUnlessAllowed() throws Exception {
		launch();
		issue().gotoPage(2, 1);
		// The two web elements on article 2 page 1 are told apart by their positions.
		WebView animation = at(pageHolder(), WebView.class, 21, 149);
		WebView inline = at(pageHolder(), WebView.class, 21, 266);
		assertEquals("file:///android_asset/magazine/web/anim.html", shadowOf(animation).getLastLoadedUrl());
		assertEquals("file:///android_asset/magazine/web/extra.html", shadowOf(inline).getLastLoadedUrl());
		assertTrue(inline.getSettings().supportZoom());
		assertFalse(animation.getSettings().supportZoom());
		// A swipe that starts on the inline element stays there; the active element allows page
		// swipes. The WebViews get no layout here, so the down event is handed to them.
		swipeStartingOn(inline);
		// The inline element keeps the swipe, so the article stays at 2.
		assertEquals(2, issue().getCurrentArticle());
		swipeStartingOn(animation);
		// The animation element lets the swipe turn to article 3.
		assertEquals(3, issue().getCurrentArticle());
		// So does a web element that allows them.
		open(writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages><page><verticalpage><objects>"
				+ "<object><id>w</id><type>webelement</type><x>0</x><y>0</y><width>300</width><height>300</height>"
				+ "<webelement><url>w.html</url><target>inline</target><allowpageswipe>horizontal</allowpageswipe>"
				+ "</webelement></object></objects></verticalpage></page></pages></item><item><id>2</id></item></issue>"));
		// The empty second item, id 2, gives the swipe an article to go to, and horizontal swipes
		// are allowed, so the article becomes index 1.
		swipeStartingOn(find(pageHolder(), WebView.class).get(0));
		assertEquals(1, issue().getCurrentArticle());
	}

	@Test
	public void slideShowFlipsThroughItsSlidesInThePopupWhileTheReaderIsSuspended() {
		launch();
		issue().gotoPage(2, 0);
		FlipViewer flipViewer = reader().getFlipViewer();
		// The slide show opens in the flip viewer popup and suspends the reader.
		tap(readerView(), 100, 60);
		assertTrue(flipViewer.isVisible());
		assertTrue(reader().isSuspended());
		// A swipe on the popup flips its slide, not the page under it.
		touch(readerView(), 250, 200, -150, 0, 100);
		assertEquals(2, issue().getCurrentArticle());
		assertTrue(flipViewer.isVisible());
		// Past the last slide it closes.
		tap(readerView(), 160, 300);
		assertFalse(flipViewer.isVisible());
		assertFalse(reader().isSuspended());
		// A flip to another article hides it.
		tap(readerView(), 100, 60);
		// Turning the article while the popup is open hides it.
		issue().nextArticle();
		assertFalse(flipViewer.isVisible());
	}

	@Test
	public void movieControlsPlayPauseSeekAndHideAfterAWhile() {
		// Registers a 60 s clip for the movie's source so that the shadow player can prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8080/media/clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		launch();
		issue().gotoPage(2, 1);
		// The flip viewer's MediaPlayer plays the page's media.
		MediaPlayer player = reader().getFlipViewer().mediaPlayer;
		// 106,74 lies in the movie's box; the tap starts it and shows the controls with a pause
		// icon.
		tap(readerView(), 106, 74);
		assertTrue(player.isPlaying());
		SeekBar seekBar = find(pageHolder(), SeekBar.class).get(0);
		View controls = (View) seekBar.getParent();
		assertEquals(View.VISIBLE, controls.getVisibility());
		ImageView playPause = (ImageView) ((ViewGroup) controls).getChildAt(0);
		assertEquals(R.drawable.pause, resourceOf(playPause));
		((ViewGroup) controls).getChildAt(1).performClick();
		idle();
		assertEquals(5000, player.getCurrentPosition(), 100);
		// Progress is a percentage: 50 seeks to 30000 of 60000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
		idle();
		assertEquals(30000, player.getCurrentPosition(), 100);
		// The seek bar follows the position each second: 32 s of 60 s.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// 32000 / 60000 × 100 = 53.3, shown as 53.
		assertEquals(53, seekBar.getProgress());
		playPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, resourceOf(playPause));
		// After the pause, four idle seconds hide the controls, and a tap on the movie brings them
		// back.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, controls.getVisibility());
		tap(readerView(), 106, 74);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// Leaving the page stops it.
		issue().previousPage();
		assertFalse(player.isPlaying());
		// Stopping also clears the current media id.
		assertNull(reader().getFlipViewer().getCurrentMediaId());
	}

	@Test
	public void audioIconPlaysPausesAndFollowsThePlayerUntilThePageIsLeft() throws Exception {
		// Every source gets a 10 s info, so every audio object can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		launch();
		issue().gotoPage(2, 0);
		MediaPlayer player = reader().getFlipViewer().mediaPlayer;
		ImageView icon = pageHolder().findViewById(R.id.audioPlayIcon);
		assertEquals(R.drawable.audioplayenabledicon, resourceOf(icon));
		// 42,170 is the audio icon; each tap toggles play and stop and swaps the icon.
		tap(readerView(), 42, 170);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.audiostopenabledicon, resourceOf(icon));
		tap(readerView(), 42, 170);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.audioplayenabledicon, resourceOf(icon));
		tap(readerView(), 42, 170);
		// With the default settings, a page flip stops the audio.
		issue().nextPage();
		assertFalse(player.isPlaying());
		// With "Continue audio within article" it plays on.
		setting("Continue audio within article", "<true/>");
		// The setting takes effect without a new launch.
		issue().previousPage();
		tap(readerView(), 42, 170);
		issue().nextPage();
		assertTrue(player.isPlaying());
		// Leaving the article stops it.
		issue().nextArticle();
		assertFalse(player.isPlaying());
		// A second audio area takes the player over: the first shows play again and next plays its own.
		String audio = "<object><id>%s</id><type>audio</type><x>0</x><y>%d</y><width>60</width><height>60</height>"
				+ "<audio><url>http://localhost:8080/%s.mp3</url></audio></object>";
		open(writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages><page><verticalpage>"
				+ "<width>600</width><objects>" + String.format(audio, "a", 0, "a") + String.format(audio, "b", 300, "b")
				+ "</objects></verticalpage></page></pages></item></issue>"));
		List<ImageView> icons = find(pageHolder(), ImageView.class);
		// Area a lies at 0 and area b at 160 on screen; the taps play a and then b, which leaves
		// a's icon showing play.
		tap(readerView(), 10, 10);
		tap(readerView(), 10, 170);
		assertEquals(R.drawable.audioplayenabledicon, resourceOf(icons.get(0)));
		assertEquals(R.drawable.audiostopenabledicon, resourceOf(icons.get(1)));
		// Tapping a again takes the player back to a's source.
		tap(readerView(), 10, 10);
		assertEquals("http://localhost:8080/a.mp3", reader().getFlipViewer().getCurrentMediaId());
		assertTrue(reader().getFlipViewer().isPlaying());
		// Media from the issue folder keeps no file open after the player has it.
		File issueFolder = writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages><page><verticalpage>"
				+ "<width>600</width><objects>" + String.format(audio, "a", 0, "a").replace("http://localhost:8080/", "")
				+ "</objects></verticalpage></page></pages></item></issue>");
		Files.copy(new File("src/main/assets/magazine/media/tone.wav").toPath(), new File(issueFolder, "a.mp3").toPath());
		open(issueFolder);
		// Twenty rounds of play and stop must not leave a descriptor open each; the margin is ten.
		int openFiles = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			tap(readerView(), 10, 10);
			assertTrue(reader().getFlipViewer().isPlaying());
			reader().getFlipViewer().stop();
		}
		assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
	}

	@Test
	public void audioThatCannotPlayShowsTheErrorAndDisablesTheIcon() throws Exception {
		// With no media info registered for this clip, the shadow player cannot play it, so the
		// reader shows the error toast and disables the icon.
		launch();
		issue().gotoPage(2, 0);
		tap(readerView(), 42, 170);
		ImageView icon = pageHolder().findViewById(R.id.audioPlayIcon);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_media_cannot_be_played),
				ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.audioplaydisabledicon, resourceOf(icon));
		assertFalse(icon.isEnabled());
		// A remote url without a network is disabled from the start.
		File issueFolder = writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages><page>"
				+ "<verticalpage><objects><object><id>a</id><type>audio</type><x>0</x><y>0</y><width>60</width>"
				+ "<height>60</height><audio><url>http://localhost:8080/a.mp3</url></audio></object></objects>"
				+ "</verticalpage></page></pages></item></issue>");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the remote audio's icon starts disabled.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open(issueFolder);
		assertFalse(((ImageView) pageHolder().findViewById(R.id.audioPlayIcon)).isEnabled());
	}

	@Test
	public void autoPlayingFullscreenMovieFillsThePopupAndStopsWithIt() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8080/m.mp4"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		File issueFolder = writeIssue(folder.newFolder(), "<issue domversion=\"1\"><item><id>1</id><pages><page>"
				+ "<verticalpage><objects><object><id>m</id><type>movie</type><x>0</x><y>0</y><width>300</width>"
				+ "<height>200</height><movie><url>http://localhost:8080/m.mp4</url><autoplay>true</autoplay>"
				+ "<autofullscreen>true</autofullscreen><moviecontrols>true</moviecontrols></movie></object></objects>"
				+ "</verticalpage></page></pages></item></issue>");
		open(issueFolder);
		FlipViewer flipViewer = reader().getFlipViewer();
		// Autoplay with autofullscreen opens the flip viewer as the page shows and starts playing,
		// and the active area is the item itself.
		assertTrue(flipViewer.isVisible());
		assertTrue(flipViewer.mediaPlayer.isPlaying());
		assertEquals(flipViewer.getActiveArea(), flipViewer.getActiveItem());
		// Its controls show over it, hide after a while and come back on a tap.
		assertTrue(find(pageHolder(), SeekBar.class).isEmpty());
		View controls = (View) find(readerView(), SeekBar.class).get(0).getParent();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// Four idle seconds hide them.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, controls.getVisibility());
		tap(readerView(), 160, 300);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// Hiding the popup stops the movie and ends the suspension.
		flipViewer.hide();
		assertFalse(flipViewer.mediaPlayer.isPlaying());
		assertFalse(reader().isSuspended());
	}
}
