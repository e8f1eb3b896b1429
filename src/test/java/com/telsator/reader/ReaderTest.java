/*
 * Robolectric tests of the reader. Each test launches the bundled magazine or opens an issue
 * written to a temporary folder, then drives the shared reader view with the taps and swipes
 * TestSupport builds. It checks the current article and page, the layout sizes of the pages, and
 * the outcome of parsing. In portrait the holder shows pages 320 wide and 470 high, so page
 * coordinates scale by 320/600. Rotation, scroll areas and file handles are checked through the
 * views in the page holder.
 */
package com.telsator.reader;

import static com.telsator.TestSupport.find;
import static com.telsator.TestSupport.issue;
import static com.telsator.TestSupport.launch;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsator.TestSupport;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.dmobjects.TwoDScrollView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An issue of one article with a portrait page holding one scroll area. */
	private static String scrollIssue(String domVersion, String scrollArea) {
		// The domversion is a parameter so that callers can pass one the reader rejects; the
		// caller's markup goes inside the object of id s and type scrollarea.
		return "<issue domversion=\"" + domVersion + "\"><items><item><id>5</id><intent>Only</intent><pages><page>"
				+ "<verticalpage><width>600</width><height>1024</height><objects><object><id>s</id>"
				+ "<type>scrollarea</type>" + scrollArea + "</object></objects></verticalpage>"
				+ "</page></pages></item></items></issue>";
	}

	@After
	public void tearDown() {
		// Resets the fit-mode and navigation settings the tests change, so later launches get the
		// defaults.
		TestSupport.resetSettings();
	}

	@Test
	public void plainLaunchShowsTheBundledMagazineScaledToTheHolder() {
		launch();
		// The bundled magazine has four articles, and lookup by intent name gives the TOC at index
		// 1 and Help at index 3.
		assertEquals(4, issue().getArticleCount());
		assertEquals(0, issue().getCurrentArticle());
		assertEquals(1, issue().getArticleIndexForIntent("TOC"));
		assertEquals(3, issue().getArticleIndexForIntent("Help"));
		// Portrait shows the vertical page of 600x1024, fit to the holder's width of 320.
		TwoDScrollView page = find(pageHolder(), TwoDScrollView.class).get(0);
		assertEquals(320, page.getLayoutParams().width);
		// 1024 × 320 / 600 = 546.1, truncated to 546.
		assertEquals(546, page.getLayoutParams().height);
	}

	@Test
	public void fitModesScaleThePageToTheHolder() throws Exception {
		String[] modes = {"Fit screen", "Fit screen disproportionately"};
		// Fit screen keeps the ratio within the holder's height of 470: 600 × 470 / 1024 = 275.4,
		// so the page is 275 wide. The disproportionate mode stretches the page to the full
		// 320x470.
		int[][] sizes = {{275, 470}, {320, 470}};
		for (int i = 0; i < modes.length; i++) {
			// Each pass launches anew so that the changed setting is read.
			setting("Fit mode", "<string>" + modes[i] + "</string>");
			launch();
			View page = find(pageHolder(), TwoDScrollView.class).get(0);
			assertEquals(modes[i], sizes[i][0], page.getLayoutParams().width);
			assertEquals(modes[i], sizes[i][1], page.getLayoutParams().height);
		}
	}

	@Test
	public void anIssueThatCannotBeReadLeavesNoIssue() throws Exception {
		// An unsupported domversion, an empty file and a folder with no file at all each fail to
		// open.
		String[] magazines = {scrollIssue("2.0", ""), "", null};
		for (String magazine : magazines) {
			File issueFolder = folder.newFolder();
			if (magazine != null) {
				writeIssue(issueFolder, magazine);
			}
			open(issueFolder);
			assertNull(reader().getIssue());
			assertNull(reader().getIssuePath());
		}
	}

	@Test
	public void aBrokenValueEndsTheParseWithTheArticlesReadSoFar() throws Exception {
		// Each article holds one object whose x is, in order of id, a decimal, the word wide, or
		// zero.
		String article = "<item><id>%d</id><pages><page><verticalpage><objects><object><id>o</id><x>%s</x>"
				+ "</object></objects></verticalpage></page></pages></item>";
		open(writeIssue(folder.newFolder(), "<issue domversion=\"1.2\">" + String.format(article, 1, "10.5")
				+ String.format(article, 2, "wide") + String.format(article, 3, "0") + "</issue>"));
		// Parsing stops at the non-numeric x: two articles remain, and id 3, which comes after it,
		// is absent.
		assertEquals(2, issue().getArticleCount());
		assertEquals(-1, issue().getArticleIndex(3));
	}

	@Test
	public void hotzonesSwipesAndPageTapsNavigate() {
		MainFrame mainFrame = launch();
		View view = readerView();
		View tabBar = mainFrame.findViewById(R.id.tabbarWrapper);
		// The top zone toggles the toolbars, for taps and long taps.
		tap(view, 160, 20);
		assertEquals(View.INVISIBLE, tabBar.getVisibility());
		// A touch with no movement held for 1000 ms is a long tap, and it toggles the bars back.
		touch(view, 160, 20, 0, 0, 1000);
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		// The sides go to the next and previous article.
		tap(view, 310, 200);
		assertEquals(1, issue().getCurrentArticle());
		tap(view, 5, 200);
		assertEquals(0, issue().getCurrentArticle());
		// A tap on the page outside the zones hides the toolbars.
		mainFrame.toggleToolbars();
		// The point 160,200 lies outside every zone.
		tap(view, 160, 200);
		assertEquals(View.INVISIBLE, tabBar.getVisibility());
		// A horizontal swipe goes by article, a vertical one by page, and both stop at the end.
		touch(view, 250, 200, -150, 0, 100);
		assertEquals(1, issue().getCurrentArticle());
		touch(view, 160, 300, 0, -150, 100);
		// The second upward swipe would pass the article's last page, so the page stays at 1.
		touch(view, 160, 300, 0, -150, 100);
		assertEquals(1, issue().getCurrentPage());
		// Four more left swipes from article 1 stop at the last article, index 3.
		for (int i = 0; i < 4; i++) {
			touch(view, 250, 200, -150, 0, 100);
		}
		assertEquals(3, issue().getCurrentArticle());
		touch(view, 160, 200, 0, 150, 100);
		assertEquals(0, issue().getCurrentPage());
	}

	@Test
	public void horizontalPageNavigationGoesByPage() throws Exception {
		setting("Horizontal page navigation", "<true/>");
		launch();
		// With the setting on, the right side zone goes to the next page, 0 to 1, and stays in
		// article 0.
		tap(readerView(), 310, 200);
		assertEquals(0, issue().getCurrentArticle());
		assertEquals(1, issue().getCurrentPage());
		// A swipe to the right goes back one page.
		touch(readerView(), 160, 200, 150, 0, 100);
		assertEquals(0, issue().getCurrentPage());
	}

	@Test
	public void storyLinksAndGotoGoToValidPlaces() {
		launch();
		// The contents page links to the help article, of id 4.
		issue().gotoPage(1, 0);
		tap(readerView(), 100, 110);
		assertEquals(3, issue().getCurrentArticle());
		// getValidPage clamps into the article's pages: -3 gives 0, and 99 gives 1, the last of
		// article 0's two pages.
		assertEquals(0, issue().getValidPage(0, -3));
		assertEquals(1, issue().getValidPage(0, 99));
		// An unknown id and an unknown intent name each give -1.
		assertEquals(-1, issue().getArticleIndex(99));
		assertEquals(-1, issue().getArticleIndexForIntent("Nothing"));
		// gotoArticle takes an article id; the unknown id 99 leaves the reader at article 3.
		reader().gotoArticle(99, 0);
		assertEquals(3, issue().getCurrentArticle());
		// Id 1 is index 0, and page 7 is clamped to that article's last page, 1.
		reader().gotoArticle(1, 7);
		assertEquals(0, issue().getCurrentArticle());
		assertEquals(1, issue().getCurrentPage());
	}

	@Test
	public void storyLinkTapInAHotzoneGoesToItsStoryOnlyWhenElementsStayActive() throws Exception {
		launch();
		// The link at the cover's bottom lies in the bottom zone, which takes the tap.
		tap(readerView(), 229, 430);
		assertEquals(0, issue().getCurrentArticle());
		// A new launch reads the setting, after which the link under the zone gets the tap and
		// goes to article 1.
		setting("Keep underlying interactive elements active", "<true/>");
		launch();
		tap(readerView(), 229, 430);
		assertEquals(1, issue().getCurrentArticle());
		// A swipe that starts on the link turns the article, and the next tap is the reader's.
		issue().gotoPage(0, 0);
		touch(readerView(), 229, 430, -150, 0, 100);
		assertEquals(1, issue().getCurrentArticle());
		// The right side zone still turns after that swipe, taking article 1 to 2.
		tap(readerView(), 310, 200);
		assertEquals(2, issue().getCurrentArticle());
	}

	@Test
	public void pageViewerShowsThumbnailsAndGoesToATappedPage() {
		MainFrame mainFrame = launch();
		ImageView flipViewTab = mainFrame.findViewById(R.id.pageviewerImageView);
		flipViewTab.performClick();
		LinearLayout thumbnails = find(mainFrame.findViewById(R.id.mainframe), LinearLayout.class).stream()
				.filter(l -> l.getChildCount() == 8).findFirst().get();
		View panel = (View) thumbnails.getParent().getParent();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(flipViewTab.isSelected());
		assertTrue(thumbnails.getChildAt(0).isSelected());
		// Thumbnails count pages across articles: with two pages in each of articles 0 and 1,
		// index 3 is article 1 page 1.
		thumbnails.getChildAt(3).performClick();
		assertEquals(1, issue().getCurrentArticle());
		assertEquals(1, issue().getCurrentPage());
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(flipViewTab.isSelected());
		// Reopening the viewer marks the thumbnail of the current page.
		flipViewTab.performClick();
		assertTrue(thumbnails.getChildAt(3).isSelected());
		// A second click on the tab closes the panel.
		flipViewTab.performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void rotationShowsTheOtherPageSetAndUnloadFreesThePage() {
		MainFrame mainFrame = launch();
		issue().gotoPage(2, 1);
		ReaderActivity reader = reader();
		String boxes = boxes();
		// The same frame and reader stay, and the objects stand where they stood after any turns.
		for (int i = 0; i < 6; i++) {
			TestSupport.turn("+land");
			TestSupport.turn("+port");
		}
		// Turns are handled in place, and neither the frame nor the reader activity is recreated.
		assertSame(mainFrame, TestSupport.controller.get());
		assertSame(reader, reader());
		assertEquals(boxes, boxes());
		TestSupport.turn("+land");
		assertEquals(2, issue().getCurrentArticle());
		assertEquals(1, issue().getCurrentPage());
		View page = find(pageHolder(), TwoDScrollView.class).get(0);
		// In landscape the horizontal page set is shown, laid out wider than tall, at the same
		// article and page.
		assertTrue(page.getLayoutParams().width > page.getLayoutParams().height);
		// refresh empties the holder and leaves the issue not resumed until resume is called.
		issue().refresh();
		assertEquals(0, pageHolder().getChildCount());
		assertFalse(issue().isResumed());
		issue().resume();
		assertTrue(issue().isResumed());
		// unload empties the holder as well.
		issue().unload();
		assertEquals(0, pageHolder().getChildCount());
	}

	/** The boxes of the page's views, each as x,y width x height. */
	private static String boxes() {
		StringBuilder boxes = new StringBuilder();
		for (int i = 0; i < pageHolder().getChildCount(); i++) {
			// Each child's params are cast to FrameLayout.LayoutParams, so a child laid out any
			// other way would throw ClassCastException.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageHolder().getChildAt(i).getLayoutParams();
			boxes.append(params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height + ";");
		}
		return boxes.toString();
	}

	@Test
	public void scrollAreaStartsAtItsPositionAndScrollsBothWays() throws Exception {
		// The area is 300x300 at 100,100, with 900x900 content at 40,70; the image file does not
		// exist yet.
		File issueFolder = writeIssue(folder.newFolder(), scrollIssue("1.0", "<x>100</x><y>100</y>"
				+ "<width>300</width><height>300</height><scrollarea><url>none.png</url><contentcoordinates>"
				+ "<x>40</x><y>70</y><width>900</width><height>900</height></contentcoordinates></scrollarea>"));
		open(issueFolder);
		for (int i = 0; i < 6; i++) {
			TestSupport.turn("+land");
			TestSupport.turn("+port");
		}
		TwoDScrollView scrollView = find(pageHolder(), TwoDScrollView.class).get(0);
		// Content left of and above the area starts scrolled by the difference, scaled by 320/600.
		assertEquals(32, scrollView.getScrollX());
		assertEquals(16, scrollView.getScrollY());
		// A drag of -60,-80 scrolls by the same amounts, to 92,96.
		touch(scrollView, 100, 100, -60, -80, 100);
		assertEquals(92, scrollView.getScrollX());
		assertEquals(96, scrollView.getScrollY());
		// A large drag the other way stops at 0 on both axes.
		touch(scrollView, 100, 100, 500, 500, 100);
		assertEquals(0, scrollView.getScrollX());
		assertEquals(0, scrollView.getScrollY());
		// Each image load closes the file that it reads.
		Files.copy(new File("src/main/assets/magazine/images/close.png").toPath(), new File(issueFolder, "none.png").toPath());
		// Counts the process's open descriptors; twenty loads that each kept a file open would
		// pass the margin of ten.
		int openFiles = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			assertNotNull(IssueFiles.loadScaledBitmap("none.png", 1, 1));
		}
		assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
	}
}
