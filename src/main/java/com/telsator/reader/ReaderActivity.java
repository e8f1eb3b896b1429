package com.telsator.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.plist.SettingsReader;
import com.telsator.reader.flipviewer.FlipViewer;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.issue.IssueListener;
import com.telsator.reader.gui.HotzoneListener;
import com.telsator.reader.gui.ReaderView;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.parser.IssueParser;
import com.telsator.sharedlibrary.ErrorDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

/**
 * Activity to show the magazine.
 */
public class ReaderActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener, IssueListener, HotzoneListener {

	/**
	 * Set in onCreate before loadIssue runs, because IssueFiles reads the issue path through this
	 * instance while the issue is being parsed.
	 */
	private static ReaderActivity instance; // Singleton instance.

	private ReaderView readerView;
	private Issue issue;
	private String issuePath;
	private FlipViewer flipViewer;
	private PageViewer pageViewer;
	private MainFrame mainFrame;
	private boolean showFlipViewWithToolbar;      // Populate the pageviewer after a page flip?
	private boolean horizontalPageNavigation;     // Paging instead of SI navigation?
	private boolean keepUnderlyingActive;         // Keep underlying interactive elements active?
	private boolean tapTopToShowToolbar;          // Tapping the top of the screen shows the toolbar.
	private boolean tapBottomToShowToolbar;       // Tapping the bottom of the screen shows the toolbar.
	private boolean tapSidesToNavigate;           // Tapping the screen edges to navigate to next/previous article.
	private int topAreaHeight;
	private int bottomAreaHeight;
	private int leftAreaWidth;
	private int rightAreaWidth;
	/**
	 * The article and page stacks are always pushed, popped and cleared in pairs, so entries at
	 * the same depth belong together.
	 */
	private Stack backArticles = new Stack();
	private Stack backPages = new Stack();
	private Stack forwardArticles = new Stack();
	private Stack forwardPages = new Stack();
	private int currentOrientation;
	private boolean suspended = false;
	private int lastOrientation;
	boolean ignoreNextTouch;
	
	private ReaderTouchListener touchListener;
	
	/**
	 * Set just before a history jump so that the resulting onPageFlipped neither records the old
	 * page nor clears the forward stack; onPageFlipped resets it.
	 */
	private boolean navigatingHistory = false; // If this is true, skip the storage of the current page,
											   // because we are currently navigation in the history.
	private boolean pendingGoto = false;
	
	/**
	 * Singleton get instance.
	 * @return The ReaderActivity
	 */
	public static ReaderActivity getInstance() {
		return instance;
	}

	/**
	 * Load the issue with path extra from the intent.
	 * This method must be called after the layout has been set in onCreate().
	 */
	private void loadIssue() {
		
		// The extra 'issuePath' is only required when the last opened issue is not shown.
		String issuePath = "";
		Intent intent = getIntent();

		// Without the last-issue mode an intent lacking the issuePath extra throws instead of
		// loading nothing.
		if ( !mainFrame.isOpeningLastIssue()) {
			if ( !intent.hasExtra("issuePath")) {
				throw new UnsupportedOperationException("Issue path must be specified when starting the reader.");
			} else {
				issuePath = intent.getStringExtra("issuePath");
			}
		}
		
		// Load the issue.
		if ( issue == null || !(issuePath.endsWith("/") ? issuePath : issuePath + "/").equals(this.issuePath) ) {

			// Unload previous issue.
			if ( issue != null ) {
				issue.unload();
				if (pageViewer != null) {
					pageViewer.clear(); // Clear the pageViewer.
				}
				pageViewer = null;
				issue = null;
				this.issuePath = null;
			}

			// Empty the history and disable the rewind and forward buttons, because we are going to
			// a new issue.
			backArticles.clear();
			backPages.clear();
			forwardArticles.clear();
			forwardPages.clear();
			mainFrame.setBackEnabled(false);
			mainFrame.setForwardEnabled(false);
			
			// Add a '/' at the end of the issue path if necessary
			if (!(issuePath.endsWith("/")))
				issuePath = issuePath + "/"; 
			// Set the issuePath before reading, the issue files are opened relative to it.
			this.issuePath = issuePath;
						
			// Try to open the magazine.xml. If this succeeds, parse the Issue.
			boolean result = false;
			// Returns null when the file cannot be opened, which ends in the failure branch below
			// and finishes the activity.
			InputStream stream = IssueFiles.openInputStream("magazine.xml");
			
			if(stream != null) {
				issue = IssueParser.parseIssue(new InputStreamReader(stream));
			}
			
			if (issue == null) {
				ErrorDialog.logDebug("ReaderActivity","issue == null --> possible reason is an empty magazine.xml file.");
				this.issuePath = null;
			} else {
				result = true;
				issue.setViewHolder((ViewHolder) readerView.findViewById(R.id.pageHolder));
				issue.setIssueListener(this);
				issue.setOnClickListener(this);
				issue.setOnLongClickListener(this);
				
				ErrorDialog.logDebug("ReaderActivity","issuePath: "+this.issuePath);
			}

			if (!result) {
				ErrorDialog.logDebug("ReaderActivity","Failed to load issue.");
				finish();
				return;
			}
			
			// When a new issue is loaded, go to the starting point from the intent extras.
			int article = intent.getIntExtra("currentArticle", 0);
			int page = intent.getIntExtra("currentPage", 0);

			// Limit the start article/page to trap invalid indices.
			if( article < issue.getArticleCount() )
				page = issue.getValidPage(article, page);
			else {
				article = page = 0;
			}

			// If the start article/page is not yet set, set it now.
			if ( article != issue.getCurrentArticle() || page != issue.getCurrentPage() ) {
				issue.gotoPage(article, page);
			}
			
			// Make an initial choice for the vertical or horizontal fit.
			String fittingMode = SettingsReader.getString("Metrics.Fitting.Fit mode", "Fit width");
			// Any other setting value leaves the fit mode as the issue already has it.
			if ("Fit width".equals( fittingMode ) ) {
				issue.setFitMode(0);
			} else if ("Fit screen".equals( fittingMode ) ) {
				issue.setFitMode(1);
			} else if ("Fit screen disproportionately".equals( fittingMode ) ) {
				issue.setFitMode(2);
			}
		}
	}
	
	@Override
	public final void onPageDisplayed() {
		// Don't hide the toolbars while navigating through the history.
		if (navigatingHistory) { 
			return;
		}
		mainFrame.hideToolbars(false);
	}
	
	/**
	 * Set the current orientation to the parameter.
	 * @param orientation The new orientation, a Configuration.ORIENTATION_* value.
	 */
	public final void setCurrentOrientation(int orientation) {
		currentOrientation = orientation;
		// Prepare the issue to switch to the new page.
		pendingGoto = true;
		issue.reloadCurrentItem();
		if (pageViewer != null) {
			pageViewer.reset();
		}
	}

	/**
	 * Go to the given page of the given article.
	 * @param articleId The article to go to.
	 * @param page The page within the article.
	 */
	public final void gotoArticle(int articleId, int page) {
		ErrorDialog.logDebug("ReaderActivity", "gotoArticle(" + articleId + ", " + page + ")");
		int article = issue.getArticleIndex(articleId);
		if (article != -1) {
			int validPage = issue.getValidPage(article, page);
			issue.gotoPage(article, validPage);
		} else {
			ErrorDialog.logDebug("ReaderActivity", "Can't go to a non-existing article");
		}
	}

	/**
	 * Go to the exact location as specified in the intent.
	 * @param intent The intent to go to.
	 * @return <code>True</code> if the exact location has been found, false in any other case.
	 */
	public final boolean gotoIntent(String intent) {
		ErrorDialog.logDebug("Reader","gotoIntent("+intent+")");
		int article = issue.getArticleIndexForIntent(intent);
		boolean result = (article != -1);
		if (result) {
			issue.gotoPage(article, 0);
		} else {
			ErrorDialog.logDebug("ReaderActivity", "gotoIntent()#Intent not found.");
		}
		
		return result;
	}

	@Override
	public final boolean onHotzoneTouch(View view, float x, float y) {
		// Touch order matters: the top zone is tested before the bottom zone and both before the
		// side zones, so where zones overlap the toolbar toggle wins.
		if ( suspended ) {
			return false;
		}
		
		// Swallows exactly one touch and reports it as unhandled.
		if ( ignoreNextTouch ) {
			ignoreNextTouch = false;
			return false;
		}
		
		if (tapTopToShowToolbar && y < topAreaHeight) {
			mainFrame.toggleToolbars();
			return true;
		} else if (tapBottomToShowToolbar && view.getHeight() - y < bottomAreaHeight) { 
			mainFrame.toggleToolbars();
			return true;
		} else if (tapSidesToNavigate) {
			// With horizontal navigation the side taps move by page, otherwise by article.
			if (x < leftAreaWidth) {
				if (horizontalPageNavigation) {
					issue.previousPage();
				} else {
					issue.previousArticle();
				}
				return true;
			} else if (view.getWidth() - x < rightAreaWidth) {
				if (horizontalPageNavigation) {
					issue.nextPage();
				} else { 
					issue.nextArticle();
				}
				return true;
			}
		}
		
		return false;
	}

	@Override
	public final boolean onHotzoneLongTouch( View view, float x, float y ) {
		return onHotzoneTouch(view, x, y);
	}

	/**
	 * Set the current magazine to be redrawn.
	 */
	public final void refreshIssue() {
		if ( issue != null )
			issue.refresh();
	}

	/**
	 * @return the <code>ViewGroup</code> of the current issue.
	 */
	public final ViewGroup getIssueView() {
		return (ViewGroup)issue.getView();
	}
	
	/**
	 * @return the <code>ViewGroup</code> of the content of this Activity.
	 */
	public final ViewGroup getContentView() {
		return readerView;
	}
	
	public final Issue getIssue(){
	  return issue;
	}
	
	/**
	 * Go one page forward in the history if possible.
	 */
	public final void goForward() {
		// Entries that, after clamping, equal the current location are discarded and the next one
		// is tried; the loop stops after the first real jump.
		while ( !forwardArticles.isEmpty() ) {
			int article = ((Integer)forwardArticles.pop()).intValue();
			int page = ((Integer)forwardPages.pop()).intValue();
			page = issue.getValidPage(article, page);
			
			// Only go to the page if it isn't the same one as where we are now
			if ( article != issue.getCurrentArticle() || page != issue.getCurrentPage() ) {

				// Before going forward, store the current page in the backstack
				backArticles.push(Integer.valueOf(issue.getCurrentArticle()));
				backPages.push(Integer.valueOf(issue.getCurrentPage()));
				mainFrame.setBackEnabled(true); // Also enable the back button
				
				// Go to the page.
				navigatingHistory = true;
				issue.gotoPage(article, page);
				break; // No need to pop again.
			}
		}
		
		// Disable the forward stack if all of the items have been popped
		if ( forwardArticles.isEmpty() ) {
			mainFrame.setForwardEnabled(false);
		}
	}

	/**
	 * Go one page backwards in the history if possible.
	 */
	public final void goBack() {
		// Mirror of goForward: entries equal to the current location are dropped, and only the
		// first differing one is visited.
		while ( !backArticles.isEmpty() ) {
			int article = ((Integer)backArticles.pop()).intValue();
			int page = ((Integer)backPages.pop()).intValue();
			page = issue.getValidPage(article, page);
			
			// Only go to the page if it isn't the same one as where we are now
			if ( article != issue.getCurrentArticle() || page != issue.getCurrentPage() ) {

				// Before going back, store the current page in the forward stack
				forwardArticles.push(Integer.valueOf(issue.getCurrentArticle()));
				forwardPages.push(Integer.valueOf(issue.getCurrentPage()));
				mainFrame.setForwardEnabled(true);
				
				// Go to the appropriate page.
				navigatingHistory = true;
				issue.gotoPage(article, page);
				break; // Do not loop to the next back item: always go one back.
			}
		}
		
		// Disable the back stack if all of the items have been popped
		if ( backArticles.isEmpty() ) {
			mainFrame.setBackEnabled(false);
		}
	}

	/**
	 * Singleton get method for the touch listener.
	 * @return The touch listener.
	 */
	public final View.OnTouchListener getTouchListener() {
		if ( touchListener == null ) {
			touchListener = new ReaderTouchListener(this);
		}
		return touchListener;
	}

	/** 
	 * Hide the flipviewer.
	 */
	public final void hideFlipViewer() {
		if ( pageViewer != null ) {
			ErrorDialog.logDebug("ReaderActivity","Hide flipviewer.");
			pageViewer.hide(true);
		}
	}
	
	public final String getIssuePath() {
		return issuePath;
	}
	
	public final MainFrame getMainFrame() {
		return mainFrame;
	}
	
	public final int getCurrentOrientation() {
		return currentOrientation;
	}
	
	public final boolean isSuspended() {
		return suspended;
	}
	
	public final FlipViewer getFlipViewer() {
		if ( flipViewer == null ) {
			flipViewer = new FlipViewer();
		}
		return flipViewer;
	}
	
	@Override
	public void onClick(View v) {
		if ( !suspended ) {
			// With tap zones configured a plain click only hides the toolbars; toggling is left to
			// the zones.
			if ( tapTopToShowToolbar || tapBottomToShowToolbar ) {
				mainFrame.hideToolbars(false);
			} else {
				mainFrame.toggleToolbars();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ErrorDialog.logDebug("ReaderActivity", "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the singleton instance to this.
		instance = this;
		mainFrame = (MainFrame)getParent();
		
		// 1. Read settings.
		showFlipViewWithToolbar = SettingsReader.getBoolean("Navigation.Show flipview on show toolbar", false);
		horizontalPageNavigation = SettingsReader.getBoolean("Navigation.Horizontal page navigation", false);
		keepUnderlyingActive = SettingsReader.getBoolean("Hotzones.Keep underlying interactive elements active", false);
		
		tapTopToShowToolbar = SettingsReader.getBooleanOrFalse("Hotzones.Tap top to show toolbar");
		tapBottomToShowToolbar = SettingsReader.getBooleanOrFalse("Hotzones.Tap bottom to show toolbar");
		tapSidesToNavigate = SettingsReader.getBooleanOrFalse("Hotzones.Tap sides to navigate");

		if ( tapTopToShowToolbar ) {
			// The area sizes are only read for enabled zones; disabled zones keep 0.
			topAreaHeight = SettingsReader.getInt("Hotzones.Touch areas.top area height", 80);
		}
		if ( tapBottomToShowToolbar ) {
			bottomAreaHeight = SettingsReader.getInt("Hotzones.Touch areas.bottom area height", 80);
		}
		if ( tapSidesToNavigate ) {
			leftAreaWidth = SettingsReader.getInt("Hotzones.Touch areas.left area width", 44);
			rightAreaWidth = SettingsReader.getInt("Hotzones.Touch areas.right area width", 44);
		}
				
		// 2. Populate view.
		setContentView(R.layout.reader);
		readerView = (ReaderView)findViewById(R.id.readerView);
		readerView.setHotzoneListener(this);
		currentOrientation = mainFrame.getOrientation();
		
		// 3. Load magazine.
		loadIssue();
	}
	
	@Override
	public boolean onLongClick(View v) {
		ErrorDialog.logDebug("Reader", "ONLONGCLICK");
		
		// The SIWheel activity is only started when its class is available.
		ClassLoader classLoader = ReaderActivity.class.getClassLoader();
		try {
			Class<?> siWheelClass = classLoader.loadClass("com.telsator.siwheel.SIWheel");
			Intent intent = new Intent(getApplicationContext(), siWheelClass);
			startActivity(intent);
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// When new starting intent, load new issue.
		// Only set the intent and load the issue if there is
		// an issuePath in the extras
		if ( intent.hasExtra("issuePath") ) {
			setIntent(intent);
			this.loadIssue();
		}
	}
	
	@Override
	public void onPause() {
		// Hide the popup window, if any.
		if ( flipViewer != null && flipViewer.isPopupVisible() ) {
			flipViewer.hide();
		}
		// Disable the first tab
		mainFrame.setFirstTabClickable(false);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if ( issue != null && !issue.isResumed() ) {
			issue.resume();
		}
		// Let's enable the first tab again
		mainFrame.setFirstTabClickable(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// Hide the popup window, if any.
		if (flipViewer != null && flipViewer.isVisible()) {
			flipViewer.close();
		}
		super.onStop();
	}

	@Override
	public final void onPageFlipped( int article, int oldArticle, int oldPage ) {

		// Store the current page and layout in the back history, except when
		// this page flip was generated by going backwards in the history.
		
		// If one of the old indices is -1, this indicates the very first page load and should be skipped from the backstack.
		if (oldPage == -1 || oldArticle == -1 || navigatingHistory) {
			navigatingHistory = false;
		} else {
			// The old indices are pushed into the article and page stacks as a pair.
			backArticles.push(Integer.valueOf(oldArticle));
			backPages.push(Integer.valueOf(oldPage));
			// Enable the rewind button, because now there's a page to go back to
			mainFrame.setBackEnabled(true);
			
			// When a real new page or layout is requested, clear the forward stack
			if ( !forwardArticles.isEmpty() ) {
				forwardArticles.clear();
				forwardPages.clear();
				mainFrame.setForwardEnabled(false);
			}
		}
		
		if ( flipViewer != null && flipViewer.isVisible() ) {
			// Hide the flip viewer when paging horizontally, when another article is shown,
			// or when a pending goto left the flip viewer without an active item.
			if (horizontalPageNavigation || (!horizontalPageNavigation && article != oldArticle) || (pendingGoto && this.flipViewer.getActiveItem() == null) ) {
				this.flipViewer.hide();  
			}
		}
		pendingGoto = false;
		if ( showFlipViewWithToolbar && pageViewer != null ) {
			pageViewer.populate();
		}
	}

	/**
	 * Toggle the display of the pageviewer.
	 * @param pageViewerLayout The relative layout of the pageviewer.
	 */
	public final void togglePageViewer(RelativeLayout pageViewerLayout) {
		if ( pageViewer == null ) {
			// Created once with the layout passed on the first call; later layouts are ignored.
			pageViewer = new PageViewer(ReaderActivity.getInstance(), pageViewerLayout);
		}
		
		if ( !pageViewer.isVisible() ) {
			ErrorDialog.logDebug("ReaderActivity","Show the pageviewer.");
			pageViewer.populate();
			pageViewer.show(true);
		} else {
			ErrorDialog.logDebug("ReaderActivity","Hide the pageviewer.");
			pageViewer.hide(false);
		}
	}
	
	/**
	 * Show the PageViewer. Always re-populate all the pagebuttons.
	 * @param pageViewerLayout The relative layout of the pageviewer.
	 * @param scrollToSelectedPage Scroll to the selected page after creating the viewer?
	 */
	public final void showPageViewer(RelativeLayout pageViewerLayout, boolean scrollToSelectedPage) {
		if ( pageViewer == null ) {
			pageViewer = new PageViewer(ReaderActivity.getInstance(), pageViewerLayout);
		}
		pageViewer.populate(); // Always populate pageviewer items.
		pageViewer.show(scrollToSelectedPage);
	}

	/**
	 * Suspend or reactivate the availability of hotzones for touch processing.
	 * @param suspended	<code>True</code> if touches shl be ignored, <code>false</code> otherwise.
	 */
	public final void setSuspended(boolean suspended) {
		this.suspended = suspended;
		// Remember the orientation when suspending and update the page if it changed meanwhile.
		if (suspended == true) {
			
			// Remembered so that resuming can detect an orientation change that happened while
			// suspended.
			lastOrientation = mainFrame.getOrientation();
			
		} else if (lastOrientation != mainFrame.getOrientation()) {
			
			// Only triggers a reload when the orientation differs from the one stored at
			// suspension.
			setCurrentOrientation(mainFrame.getOrientation());
			
		}
	}

	/**
	 * Returns the status <code>keepUnderlyingActive</code>.
	 * @return The status <code>keepUnderlyingActive</code>.
	 */
	public final boolean isKeepUnderlyingActive() {
		return keepUnderlyingActive;
	}

}
