/*
 * Hosts the app's screens in one activity group: each child, the reader or a tab activity, is
 * started by the local activity manager under a numeric id, and its decor view replaces the
 * content frame's contents. Tab bar buttons are built from configured toolbar items, and
 * onTabSelected acts on a tab index by opening or reopening the reader, showing web popups or
 * switching tabs. Navigations that change the shown child push the previous id on a history stack
 * that the back key pops and replays. Startup checks device metrics, sets orientation and status
 * bar height, then handles the launch intent; onStop saves the reader position.
 */
package com.telsator.mainframe;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsator.analytics.AnalyticsSingleton;
import com.telsator.digimagsolution.R;
import com.telsator.plist.SettingsReader;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.issue.Issue;
import com.telsator.settings.DigiMagSettings;
import com.telsator.sharedlibrary.ErrorDialog;
import com.telsator.sharedlibrary.WebviewPopup;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * onCreate stores the latest instance in a static field, which getInstance returns and which later
 * steps of onCreate and the fallback reader path read.
 */
public class MainFrame extends ActivityGroup {
    /**
     * Shared preferences file written in onStop and read by handleLaunchIntent to restore the
     * reader's article and page.
     */
    public static final String PREFERENCE_FILE_NAME = "mainframe.prefs";
    /**
     * Written in onStop, and only while lastIssueRestored is false.
     */
    public static final String PREFERENCE_SETTING_LAST_ISSUE_PATH = "lastIssuePath";
    public static final String PREFERENCE_SETTING_LAST_ARTICLE_INDEX = "lastArticleIndex";
    public static final String PREFERENCE_SETTING_LAST_PAGE_INDEX = "lastPageIndex";

    /**
     * Launch action that opens the issue at the path extra; both the path and the id extras must
     * be present or handleLaunchIntent throws.
     */
    public static final String INTENT_ACTION_OPEN_EXTERNAL_ISSUE = "com.telsator.OPEN_EXTERNAL_ISSUE";
    /**
     * Launch action for which handleLaunchIntent opens nothing.
     */
    public static final String INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID = "com.telsator.DOWNLOAD_OPEN_ISSUE_BY_ID";
    public static final String INTENT_EXTRA_ISSUEPATH = "issuePath";
    public static final String INTENT_EXTRA_ISSUEID = "issueId";
    public static final String INTENT_EXTRA_EMAIL = "subscriptionEmail";
    /**
     * Tab indices double as slots in tabButtons, as child ids for the activity manager and as
     * entries on the history stack.
     */
    public static final int TAB_NAVIGATOR = 0;
    public static final int TAB_COVER = 1;
    public static final int TAB_CONTENT = 2;
    public static final int TAB_STORE = 3;
    public static final int TAB_LIBRARY = 4;
    public static final int TAB_NEWSFEED = 5;
    public static final int TAB_MYACCOUNT = 6;
    public static final int TAB_HELP = 7;
    public static final int TAB_CUSTOM = 8;

    /**
     * Size of tabButtons; ids from this value upward belong to internal activities and never to a
     * tab button.
     */
    public static final int TABS_COUNT = 9;

    // Internal activity locators follow the tab indices
    public static final int READER = TABS_COUNT + 0;
    /**
     * READER is 9, TOC_TABLE 10 and this one 11. onTabSelected handles only READER among these;
     * the other two fall to its default branch and are only logged.
     */
    public static final int AUDIO_CONTROLLER = TABS_COUNT + 2;
    public static final int TOC_TABLE = TABS_COUNT + 1;

    /**
     * Tabs that need an open reader; updateTabEnabled enables them exactly when readerActivity is
     * non-null.
     */
    private static final int[] readerEnabledTabs = {TAB_NAVIGATOR, TAB_COVER, TAB_CONTENT, TAB_HELP};

    // Maps activities to tab items
    private static HashMap tabActivities;

    /**
     * True when the reader was opened from the saved article and page rather than from an
     * external-issue intent; onStop then skips saving the issue path.
     */
    private boolean lastIssueRestored;
    /**
     * Set by the back key before replaying a history entry, so the navigation it triggers does not
     * push that entry again; openReader, switchTab and reopenReader each clear it instead of
     * pushing.
     */
    private boolean suppressHistoryPush;

    /**
     * Null until the first onCreate runs.
     */
    private static MainFrame instance;

    /**
     * Both are read once from settings in onCreate. With alwaysShowToolbars, toolbars appear
     * without animation and toggleToolbars never hides them; flipViewWithToolbar ties the reader's
     * page viewer to toolbar visibility.
     */
    private boolean alwaysShowToolbars;
    private boolean flipViewWithToolbar;

    private LocalActivityManager activityManager;
    /**
     * Non-null once openReader has run and never set back to null here; the reader tabs,
     * hideToolbars and the flip-view paths depend on it.
     */
    ReaderActivity readerActivity;
    /**
     * A new receiver is created and registered in each onStart and unregistered in onStop.
     */
    private ConnectionChangeReceiver connectivityReceiver;

    private LinearLayout tabBar;
    /**
     * Switched only between VISIBLE and INVISIBLE, never GONE, which is what toggleToolbars tests
     * for.
     */
    private ViewGroup tabBarWrapper;
    /**
     * Null when the top toolbar setting is off; backButton and forwardButton are set only when it
     * exists, so code checks topBar before touching them.
     */
    private RelativeLayout topBar;
    private MainFrameLayout mainLayout;
    private ImageView backButton, forwardButton;
    /**
     * Holds Integer child ids of screens shown before, popped by the back key.
     */
    private Stack historyStack;
    private FrameLayout contentFrame;

    /**
     * Status bar height in pixels, set from fixed settings in onCreate or measured by
     * StatusBarHeightTask; it stays 0 until one of them runs.
     */
    int statusBarHeight = 0;

    /**
     * Indexed by the TAB_ constants; a slot stays null unless its item appears in the configured
     * toolbar items.
     */
    private ImageView[] tabButtons;

    /**
     * Open the reader with a specific issue.
     *
     * @param issuePath path to the issue
     * @param articleIndex article index to open
     * @param pageIndex page index to open in the article
     */
    private void openReader(String issuePath, int articleIndex, int pageIndex) {
        // The reader always runs under the READER id, so a later call reuses that slot rather than
        // adding a second reader child. The current child id is pushed before the reader replaces
        // it, unless a back-key replay is in progress.
        Intent startIntent = new Intent(this, ReaderActivity.class);

        startIntent.putExtra("issuePath", issuePath);
        startIntent.putExtra("currentArticle", articleIndex);
        startIntent.putExtra("currentPage", pageIndex);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (!suppressHistoryPush) {
            // Ids are only ever created with Integer.toString, so parsing them succeeds; before
            // any child has started the id is null and nothing is pushed.
            String currentId = activityManager.getCurrentId();
            if (currentId != null) {
                historyStack.push(Integer.parseInt(currentId));
            }
        } else {
            suppressHistoryPush = false;
        }

        activityManager.startActivity(Integer.toString(READER), startIntent);
        // Looked up after startActivity so the field refers to the reader instance now running
        // under that id.
        readerActivity = (ReaderActivity) activityManager.getActivity(Integer.toString(READER));
        View readerView = readerActivity.getWindow().getDecorView();
        // Only one child's view is shown at a time; the previous child's view is detached while
        // the child itself stays in the manager.
        contentFrame.removeAllViews();
        contentFrame.addView(readerView);

        // A full-size layout with no BELOW or ABOVE rules, so the reader runs underneath the
        // toolbars instead of between them as the tab screens do.
        resetReaderLayout();

        deselectTabs();

        // Must follow the assignment of readerActivity: it enables the reader tabs, and
        // restoreToolbarVisibility may call into the reader.
        updateTabEnabled();
        restoreToolbarVisibility();
    }

    /**
     * Returns the most recently created frame, or null before any onCreate.
     */
    public static MainFrame getInstance() {
        return instance;
    }

    /**
     * Only indices present in tabActivities are started; onCreate fills that map with a
     * TabActivityMap, which maps READER to the reader class. An unknown index is logged and
     * returns before the history push, so it neither records history nor clears
     * suppressHistoryPush.
     */
    private void switchTab(int tabIndex) {
        if (!tabActivities.containsKey(tabIndex)) {
            ErrorDialog.logDebug("TelsaTor_MainFrame", "Cannot switch to undefined tab: " + tabIndex);
            return;
        }

        if (!suppressHistoryPush) {
            String currentId = activityManager.getCurrentId();
            if (currentId != null) {
                historyStack.push(Integer.parseInt(currentId));
            }
        } else {
            suppressHistoryPush = false;
        }

        // First deselect eventually selected tab
        deselectTabs();

        // Select this tab
        if (tabButtons[tabIndex] != null) {
            tabButtons[tabIndex].setSelected(true);
        }

        // The tab's child runs under its own index as id, which later lets the back key replay it
        // through onTabSelected.
        Intent intent = new Intent(this, (Class) tabActivities.get(tabIndex));
        Window activity = activityManager.startActivity(Integer.toString(tabIndex), intent);
        View activityView = activity.getDecorView();
        // Unlike openReader, the content frame layout is left as the caller set it; onTabSelected
        // applies layoutReaderAboveToolbars before switching.
        contentFrame.removeAllViews();
        contentFrame.addView(activityView);
    }

    private void attachTabClickListeners() {
        // Each listener is given the slot index, which equals the TAB_ constant of its button;
        // empty slots get no listener.
        for (int i = 0, len = tabButtons.length; i < len; ++i) {
            if (tabButtons[i] != null) {
                tabButtons[i].setOnClickListener(new TabClickListener(this, i));
            }
        }
    }

    /**
     * Brings the existing reader back into the frame; while no reader exists it does nothing at
     * all, not even a history push.
     */
    private void reopenReader() {
        if (readerActivity != null) {
            if (!suppressHistoryPush) {
                String currentId = activityManager.getCurrentId();
                if (currentId != null) {
                    historyStack.push(Integer.parseInt(currentId));
                }
            } else {
                suppressHistoryPush = false;
            }

            // Restore original frame
            resetReaderLayout();

            // First deselect eventually selected tab
            deselectTabs();

            // Unlike openReader, this intent carries no issue extras and no CLEAR_TOP flag.
            Intent intent = new Intent(this, ReaderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Window activity = activityManager.startActivity(Integer.toString(READER), intent);
            View activityView = activity.getDecorView();
            contentFrame.removeAllViews();
            contentFrame.addView(activityView);

            // Toolbar visibility is restored after the view is attached, the same order as in
            // openReader.
            restoreToolbarVisibility();
            updateTabEnabled();
        }
    }

    /**
     * Chooses between three states: all toolbars shown in always-show mode, only the top bar shown
     * at once plus the page viewer when tied to toolbars, or everything hidden by a forced
     * hideToolbars. In the middle case the tab bar keeps whatever visibility it had.
     */
    private void restoreToolbarVisibility() {
        // Restore toolbar visibility
        ErrorDialog.logDebug("TelsaTor_MainFrame", "Set initial toolbar visibility");
        if (alwaysShowToolbars) {
            showToolbars();
        } else {
            // Defaults to true when the setting is absent.
            if (SettingsReader.getBoolean("Navigation.Show toolbar on opening issue", true)) {
                // Top toolbar is immediately visible, instead of animate in
                if (topBar != null) {
                    topBar.setVisibility(View.VISIBLE);
                }
                // Requires readerActivity to be non-null; both callers reach this only after a
                // reader exists.
                if (flipViewWithToolbar) {
                    readerActivity.showPageViewer(mainLayout, true);
                }
            } else {
                hideToolbars(true);
            }
        }
    }

    private void showToolbars() {
        ErrorDialog.logDebug("TelsaTor_MainFrame", "Show toolbars");
        // Each bar is animated and made visible only when it is not already VISIBLE, so repeated
        // calls change nothing; this also brings back a top bar that hideTopBar set to GONE.
        if (tabBarWrapper.getVisibility() != View.VISIBLE) {
            if (!alwaysShowToolbars) {
                Animation tabbarAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_show);
                tabbarAnimation.setDuration(DigiMagSettings.bottomBarAnimationDuration);
                tabBarWrapper.startAnimation(tabbarAnimation);
            }
            tabBarWrapper.setVisibility(View.VISIBLE);
        }

        if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
            if (!alwaysShowToolbars) {
                Animation topbarAnimation = AnimationUtils.loadAnimation(this, R.anim.topbar_show);
                topbarAnimation.setDuration(DigiMagSettings.topBarAnimationDuration);
                topBar.startAnimation(topbarAnimation);
            }
            topBar.setVisibility(View.VISIBLE);
        }

        // Asks for animation only when toolbars are not permanently shown; readerActivity must be
        // non-null here.
        if (flipViewWithToolbar) {
            readerActivity.showPageViewer(mainLayout, !alwaysShowToolbars);
        }
    }

    /**
     * Places the content frame between the top bar, if one was inflated, and the tab bar wrapper,
     * so a tab screen is not covered by the toolbars.
     */
    private void layoutReaderAboveToolbars() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (topBar != null) {
            params.addRule(RelativeLayout.BELOW, R.id.topbar);
        }

        // bottom toolbar
        params.addRule(RelativeLayout.ABOVE, R.id.tabbarWrapper);
        contentFrame.setLayoutParams(params);
    }

    /**
     * Drops the BELOW and ABOVE rules so the content frame fills the whole parent again.
     */
    private void resetReaderLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentFrame.setLayoutParams(params);
    }

    private void deselectTabs() {
        for (ImageView tb : tabButtons) {
            if (tb != null) {
                tb.setSelected(false);
            }
        }
    }

    /**
     * Uses GONE, unlike hideToolbars, so the top bar takes no space while a tab screen is shown.
     */
    private void hideTopBar() {
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
    }

    private void updateTabEnabled() {
        for (int i = 0; i < readerEnabledTabs.length; i++) {
            int index = readerEnabledTabs[i];
            if (tabButtons[index] != null) {
                // In onCreate this runs before any reader exists, which leaves these tabs disabled
                // until openReader calls it again.
                tabButtons[index].setEnabled(readerActivity != null);
            }
        }
    }

    /**
     * Check the incoming intent for open-external issue action. Handle
     * any issue intents or open the default reader instance.
     */
    private void handleLaunchIntent() {

        // getIntent returns whatever onNewIntent last stored, so later launches are handled here
        // too.
        Intent intent = getIntent();
        String action = intent.getAction();
        // A null action falls through to the restore branch below.
        if (action == null) {
            action = "";
        }

        if (action.equals(INTENT_ACTION_OPEN_EXTERNAL_ISSUE)) {
            // Both extras are required, but only the path reaches openReader, at article 0 and
            // page 0.
            if (!intent.hasExtra(MainFrame.INTENT_EXTRA_ISSUEPATH)
                    || !intent.hasExtra(MainFrame.INTENT_EXTRA_ISSUEID)) {
                throw new InvalidParameterException("The open external magazine "
                        + "action requires an issue path and issue id.");
            }
            // Marks the issue as not restored so onStop will save this path.
            lastIssueRestored = false;
            openReader(intent.getStringExtra(MainFrame.INTENT_EXTRA_ISSUEPATH), 0, 0);
        } else if (action.equals(INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID)) {
            // Nothing to open here
        } else {
            // Reached for a launcher start and for any action not matched above.
            SharedPreferences settings = getSharedPreferences(PREFERENCE_FILE_NAME, MODE_PRIVATE);
            int lastArticleIndex = settings.getInt(PREFERENCE_SETTING_LAST_ARTICLE_INDEX, 0);
            int lastPageIndex = settings.getInt(PREFERENCE_SETTING_LAST_PAGE_INDEX, 0);

            // A negative value in either index resets both, e.g. article 3 with page -1 becomes
            // article 0, page 0, so the reader never gets a half-valid position.
            if (lastArticleIndex < 0 || lastPageIndex < 0) {
                lastArticleIndex = 0;
                lastPageIndex = 0;
            }

            lastIssueRestored = true;
            // The saved article and page are the only stored values used when restoring.
            openReader("", lastArticleIndex, lastPageIndex);
        }
    }

    /* Interface methods */

    /**
     * @param orientation The new orientation, a Configuration.ORIENTATION_* value
     */
    public final void onRotationChanged(int orientation) {
        // The orientation is dropped while there is no reader or the reader reports itself
        // suspended.
        ErrorDialog.logDebug("Reader", "Mainframe: rotation changed");

        if (readerActivity != null && !readerActivity.isSuspended()) {
            readerActivity.setCurrentOrientation(orientation);
        }
    }

    /**
     * TAB_NAVIGATOR holds the FlipView button; the call is ignored when that item is not
     * configured.
     */
    public final void setFirstTabSelected(boolean selected) {
        if (tabButtons[TAB_NAVIGATOR] != null) {
            tabButtons[TAB_NAVIGATOR].setSelected(selected);
        }
    }

    /**
     * Matches the setting case-sensitively; any other value, or a missing setting, leaves
     * orientation unspecified.
     */
    public final void applyOrientationLock() {
        String orientationLock = SettingsReader.getString("Navigation.Orientation lock", "");
        if (orientationLock.equals("Landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientationLock.equals("Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Serves both tab indices and back-key replays, so index may be a tab constant or READER. A
     * replay sets suppressHistoryPush first and relies on the chosen branch reaching openReader,
     * switchTab or reopenReader to clear it.
     */
    public final void onTabSelected(int index) {
        switch (index) {
            // Toggle
            case TAB_NAVIGATOR:
                if (readerActivity != null) {
                    // Shows or hides the page viewer in place, without touching history or the
                    // content frame.
                    readerActivity.togglePageViewer(mainLayout);
                }
                break;

            // Reopen the current issue
            case TAB_COVER:
                // Reopens the reader and then calls gotoPage(0, 0) on its current issue; with no
                // reader the tap does nothing.
                if (readerActivity != null) {
                    // Open this issue
                    reopenReader();

                    // Go to the home article
                    readerActivity.getIssue().gotoPage(0, 0);
                }
                break;

            // Open TOC
            case TAB_CONTENT:
                if (readerActivity != null) {
                    // Falls back to "TOC" when the setting is absent.
                    String tocIntent = SettingsReader.getString("Intents.TOC", "TOC");
                    // An empty "Intents.TOC" setting disables this tab. The reader is shown only
                    // when gotoIntent returns true.
                    if (!tocIntent.equals("") && readerActivity.gotoIntent(tocIntent)) {
                        AnalyticsSingleton.getInstance();
                        // Read through the static ReaderActivity.getInstance rather than the
                        // readerActivity field, and used only in the debug message below.
                        String currentIssue = "" + ReaderActivity.getInstance().getIssue().getInfo().getId();
                        String currentSection = "" + ReaderActivity.getInstance().getIssue().getCurrentArticle();
                        ErrorDialog.logDebug("Reader",
                                "hitVisitCurrentIssueTOC analytics function triggered. Params: issue: " + currentIssue
                                        + " - section: " + currentSection);

                        // Open this issue
                        reopenReader();
                    }
                }
                break;

            // Navigate to store tab
            case TAB_STORE:
                AnalyticsSingleton.getInstance();
                ErrorDialog.logDebug("Reader", "hitVisitToStoreLandingPage analytics function triggered.");
                // The store screen uses the framed layout: top bar removed, page viewer hidden,
                // issue refreshed, content placed above the tab bar, and then the tab child is
                // started.
                hideTopBar();
                if (readerActivity != null) {
                    readerActivity.hideFlipViewer();
                    readerActivity.refreshIssue();
                }
                layoutReaderAboveToolbars();
                switchTab(TAB_STORE);
                break;

            // Navigate to library tab
            case TAB_LIBRARY:
                AnalyticsSingleton.getInstance();
                ErrorDialog.logDebug("Reader", "hitVisitToLibrary analytics function triggered.");
                hideTopBar();
                // Library also forces the tab bar visible, which hideToolbars may have left
                // INVISIBLE.
                if (tabBarWrapper != null) {
                    tabBarWrapper.setVisibility(View.VISIBLE);
                }
                if (readerActivity != null) {
                    readerActivity.hideFlipViewer();
                    readerActivity.refreshIssue();
                }
                layoutReaderAboveToolbars();
                switchTab(TAB_LIBRARY);
                break;

            // Open newsfeed webpage
            case TAB_NEWSFEED:
                AnalyticsSingleton.getInstance();
                ErrorDialog.logDebug("Reader", "hitVisitToNewsFeed analytics function triggered.");
                // Opens the configured URL in a web popup, passing true for the external flag as
                // onCreate does; the content frame and history stay unchanged.
                WebviewPopup.launch(this, SettingsReader.getString("Navigation.Newsfeed URL", ""),
                        true);
                break;

            // My Account has no action; onCreate also disables its button if one exists.
            case TAB_MYACCOUNT:
                break;

            // Show help intent
            case TAB_HELP:
                if (readerActivity != null) {
                    String helpIntent = SettingsReader.getString("Intents.Help", "Help");
                    ErrorDialog.logDebug("Reader", "helpIntent = " + helpIntent);
                    // Same pattern as TOC: an empty setting disables the tab, and the reader is
                    // shown only when gotoIntent returns true.
                    if (!helpIntent.equals("") && readerActivity.gotoIntent(helpIntent)) {
                        reopenReader();
                    }
                }
                break;

            case TAB_CUSTOM:
                WebviewPopup
                        .launch(this, SettingsReader.getString("Navigation.Custom Button URL", ""),
                                true);

                break;

            // Reader
            case READER:
                // READER arrives from back-key replays. With no reader yet, one is opened on the
                // files/-1/ folder under the app's external files directory, at article 0 and page
                // 0.
                if (readerActivity != null) {
                    // Reopen reader
                    reopenReader();
                } else {
                    // Open a new reader on the "files/-1/" folder
                    String helpContentPath = instance.getExternalFilesDir(null).getPath() + "/";
                    helpContentPath += "files/-1/";
                    openReader(helpContentPath, 0, 0);
                }
                break;

            // TOC_TABLE, AUDIO_CONTROLLER and any other index end here and are only logged.
            default:
                ErrorDialog.logDebug("TelsaTor_MainFrame", "No such tab: " + index);

                break;
        }
    }

    /**
     * Like setFirstTabSelected, ignored when no FlipView button exists.
     */
    public final void setFirstTabClickable(boolean clickable) {
        if (tabButtons[TAB_NAVIGATOR] != null) {
            tabButtons[TAB_NAVIGATOR].setClickable(clickable);
        }
    }

    /**
     * topBar stands in for the buttons: both were looked up from it in onCreate, so they are set
     * only when it is.
     */
    public final void setBackEnabled(boolean enabled) {
        if (topBar != null) {
            backButton.setEnabled(enabled);
        }
    }

    public final void hideToolbars(boolean force) {
        ErrorDialog.logDebug("TelsaTor_MainFrame", "Hide toolbars");
        // Without force, nothing is hidden in always-show mode. Bars are set INVISIBLE, which
        // keeps their layout space and matches the check in toggleToolbars.
        if (force || !alwaysShowToolbars) {

            // Hide bottom toolbar
            if (tabBarWrapper.getVisibility() == View.VISIBLE) {
                Animation popup = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
                popup.setDuration(DigiMagSettings.bottomBarAnimationDuration);
                tabBarWrapper.startAnimation(popup);
                // The visibility is set right after the hide animation starts, so the animation
                // plays while the final state is already INVISIBLE.
                tabBarWrapper.setVisibility(View.INVISIBLE);
            }

            if (topBar != null && topBar.getVisibility() == View.VISIBLE) {
                Animation topbarAnimation = AnimationUtils.loadAnimation(this, R.anim.topbar_hide);
                topbarAnimation.setDuration(DigiMagSettings.topBarAnimationDuration);
                topBar.startAnimation(topbarAnimation);

                topBar.setVisibility(View.INVISIBLE);
            }
        }

        // Hide flipview
        if (force || (!alwaysShowToolbars || !flipViewWithToolbar)) {
            readerActivity.hideFlipViewer();
        }
    }

    /**
     * Acts only in always-show mode, re-showing any bar that is not visible; otherwise it does
     * nothing.
     */
    public final void refreshToolbarVisibility() {
        ErrorDialog.logDebug("TelsaTor_MainFrame", "Set toolbar visibility");
        if (alwaysShowToolbars) {
            showToolbars();
        }
    }

    /**
     * Same guard as setBackEnabled.
     */
    public final void setForwardEnabled(boolean enabled) {
        if (topBar != null) {
            forwardButton.setEnabled(enabled);
        }
    }

    /**
     * The log shows the real orientation because it runs before the overwrite; the passed
     * Configuration object is modified in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ErrorDialog.logDebug("Reader", "Mainframe: rotation changed" + newConfig.orientation);

        // Always report portrait orientation to the superclass.
        newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: later steps in this method reach the frame through instance and
        // getInstance.
        instance = this;

        // The static map is rebuilt on every creation.
        tabActivities = new TabActivityMap();

        setContentView(R.layout.mainframe);

        // The check only warns: on a mismatch a web popup is launched and startup continues.
        if (SettingsReader.getBoolean("Metrics.Check device metrics", true)) {

            Map metricsMap = this.getDeviceMetrics();

            // Pixel sizes at the current rotation, taken from getDeviceMetrics.
            int deviceWidth = (Integer) metricsMap.get("width");
            int deviceHeight = (Integer) metricsMap.get("height");

            Display display = instance.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();

            // For rotations 0 and 180 the width and height are swapped. For example, a device
            // reporting 600x1024 becomes 1024x600 and matches the defaults.
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    // swap width and height
                    deviceWidth = (Integer) metricsMap.get("height");
                    deviceHeight = (Integer) metricsMap.get("width");
                    break;
                default:
                    break;
            }

            // Each default applies on its own when its setting is absent. All three values must
            // match exactly, e.g. a 1024x600 screen at 213 dpi fails on dpi alone.
            int requiredWidth = SettingsReader.getInt("Metrics.Device width", 1024);
            int requiredHeight = SettingsReader.getInt("Metrics.Device height", 600);
            int requiredDPI = SettingsReader.getInt("Metrics.Device dpi", 240);

            boolean deviceValidation = true;

            if (deviceWidth != requiredWidth) {
                deviceValidation = false;
            }

            if (deviceHeight != requiredHeight) {
                deviceValidation = false;
            }

            if ((Integer) metricsMap.get("dpi") != requiredDPI) {
                deviceValidation = false;
            }

            ErrorDialog.logDebug("TelsaTor_MainFrame", "Device does "
                    + (deviceValidation ? "" : "not ")
                    + "match the required device metrics");

            if (!deviceValidation) {

                // With no URL configured, the bundled warning page is shown and marked as not
                // external.
                String page = SettingsReader.getString("Metrics.Device metrics warning URL", "");
                boolean isExternal = true;
                if (page.equals("")) {
                    page = "file:///android_asset/devicewarning/warning.html";
                    isExternal = false;
                }

                WebviewPopup.launch(this, page, isExternal);
            }
        }

        alwaysShowToolbars = SettingsReader.getBoolean("Navigation.Always show toolbars", false);
        flipViewWithToolbar = SettingsReader.getBoolean("Navigation.Show flipview on show toolbar",
                false);

        // History starts empty, so a back press before any navigation finishes the frame.
        historyStack = new Stack();
        activityManager = getLocalActivityManager();

        // Get the view to put the tabbar in
        mainLayout = (MainFrameLayout) findViewById(R.id.mainframe);

        // Determine the initial orientation based on the current display dimensions.
        Activity activity = MainFrame.getInstance();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The configured orientation is used as is unless undefined; then the display decides,
        // e.g. 600x1024 gives portrait, 1024x600 landscape, and equal sides give square.
        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (display.getWidth() == display.getHeight()) {
                orientation = Configuration.ORIENTATION_SQUARE;
            } else {
                if (display.getWidth() < display.getHeight()) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                } else {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
            }
        }

        // Stored on the layout, and getOrientation reads it back from there.
        mainLayout.orientation = orientation;

        // The same setting as applyOrientationLock, recorded on the layout with the locked
        // orientation; lockedOrientation is left unset when unlocked.
        String orientationLock = SettingsReader.getString("Navigation.Orientation lock", "");
        if (orientationLock.equals("Landscape")) {
            mainLayout.orientationLocked = true;
            mainLayout.lockedOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (orientationLock.equals("Portrait")) {
            mainLayout.orientationLocked = true;
            mainLayout.lockedOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            mainLayout.orientationLocked = false;
        }

        // ... and the bottom bar
        contentFrame = (FrameLayout) findViewById(R.id.content);
        tabBarWrapper = (ViewGroup) findViewById(R.id.tabbarWrapper);
        tabBar = (LinearLayout) findViewById(R.id.tabbar);

        // Buttons are appended to the tab bar in the order the items are listed; each recognised
        // name fills its TAB_ slot, and unknown names are logged and skipped. No item name maps to
        // Store, Library or My Account, so those slots stay null.
        Vector toolbarItems = SettingsReader.getStringList("Navigation.ToolbarItems");
        tabButtons = new ImageView[MainFrame.TABS_COUNT];

        for (String iconName : (Vector<String>) toolbarItems) {

            if (iconName.equals("Home")) {
                View.inflate(this, R.layout.tabbar_button_home, tabBar);
                tabButtons[TAB_COVER] = (ImageView) tabBar.findViewById(R.id.coverImageView);
            } else {
                if (iconName.equals("TOC")) {
                    View.inflate(this, R.layout.tabbar_button_toc, tabBar);
                    tabButtons[TAB_CONTENT] = (ImageView) tabBar.findViewById(R.id.contentsImageView);
                } else {
                    if (iconName.equals("Help")) {
                        View.inflate(this, R.layout.tabbar_button_help, tabBar);
                        tabButtons[TAB_HELP] = (ImageView) findViewById(R.id.helpImageView);
                    } else {
                        if (iconName.equals("FlipView")) {
                            View.inflate(this, R.layout.tabbar_button_flipview, tabBar);
                            tabButtons[TAB_NAVIGATOR] = (ImageView) tabBar
                                    .findViewById(R.id.pageviewerImageView);
                        } else {
                            if (iconName.equals("Feed")) {
                                View.inflate(this, R.layout.tabbar_button_feed, tabBar);
                                tabButtons[TAB_NEWSFEED] = (ImageView) tabBar
                                        .findViewById(R.id.newsfeedImageView);
                            } else {
                                if (iconName.equals("Custom Button")) {
                                    ErrorDialog.logDebug("Reader", "PLIST_TOOLBARITEM_CUSTOM");
                                    View.inflate(this, R.layout.tabbar_button_custom, tabBar);
                                    tabButtons[TAB_CUSTOM] = (ImageView) findViewById(R.id.customImageView);
                                } else {
                                    ErrorDialog.logDebug("TelsaTor_MainFrame",
                                            "Unsupported toolbar item: " + iconName);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Check whether the top navigation bar is enabled
        if (SettingsReader.getBoolean("Navigation.Enable top toolbar", true)) {
            // ... and create the top bar
            View.inflate(this, R.layout.topbar, mainLayout);
            // The top bar is inflated into the main layout and is on by default; it must exist
            // before the click listeners below are attached.
            topBar = (RelativeLayout) mainLayout.findViewById(R.id.topbar);
            backButton = (ImageView) topBar.findViewById(R.id.backButton);
            forwardButton = (ImageView) topBar.findViewById(R.id.forwardButton);
        }

        // Runs after all buttons are inflated; a button added later would get no listener.
        attachTabClickListeners();

        if (topBar != null) {
            backButton.setOnClickListener(new BackClickListener(this));
            forwardButton.setOnClickListener(new ForwardClickListener(this));
        }

        AnalyticsSingleton.getInstance();
        ErrorDialog.logDebug("Reader", "appLaunch analytics function triggered.");

        AnalyticsSingleton.getInstance();
        ErrorDialog.logDebug("Reader", "setup analytics function triggered.");

        updateTabEnabled();

        // Disable the My Account tab
        if (tabButtons[TAB_MYACCOUNT] != null) {
            tabButtons[TAB_MYACCOUNT].setEnabled(false);
        }

        // Applies the lock to the activity itself; the layout fields above only record it.
        applyOrientationLock();

        mainLayout.setFocusableInTouchMode(true);

        // Either branch leads to handleLaunchIntent exactly once: directly here, or from
        // StatusBarHeightTask through onLaunchReady after measuring.
        if (DigiMagSettings.useFixedStatusBarHeight) {
            statusBarHeight = DigiMagSettings.fixedStatusBarHeight;
            ErrorDialog.logDebug("TelsaTor_MainFrame", "Statusbarheight from fixed DigiMagSettings: "
                    + statusBarHeight);

            // Handle the incoming launch intent directly, instead of waiting for the
            // status bar measurement to call the 'onLaunchReady' method.
            handleLaunchIntent();

        } else {
            // Measurement is deferred by posting the task, so the reader does not open until the
            // task has run.
            LinearLayout contentView = new LinearLayout(MainFrame.this);
            contentView.post(new StatusBarHeightTask(this));
        }

    }

    /**
     * Left empty so that a child calling finish does not close the frame, which the default
     * Activity implementation would do.
     */
    @Override
    public void finishFromChild(Activity child) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AnalyticsSingleton.getInstance();
        ErrorDialog.logDebug("Reader", "teardown analytics function triggered.");

        AnalyticsSingleton.getInstance();
        ErrorDialog.logDebug("Reader", "appExit analytics function triggered.");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are reported as handled even when the menu key changes nothing; other keys
        // go to the superclass.
        boolean handled = true;

        switch (keyCode) {
            // Back key
            case KeyEvent.KEYCODE_BACK:
                // Example: after the launch opens the reader, tapping Home pushes id 9; back pops
                // 9 and calls onTabSelected(READER), which reopens the reader without pushing, and
                // the next back finishes.
                if (historyStack.size() == 0) {
                    finish();
                } else {
                    suppressHistoryPush = true;
                    onTabSelected((Integer) historyStack.pop());
                }
                break;

            // Menu key
            case KeyEvent.KEYCODE_MENU:
                // Only show/hide toolbars if the reader tab is active
                if (readerActivity != null
                        && activityManager.getCurrentActivity() == readerActivity) {
                    // Also skipped while the reader reports itself suspended; the key is still
                    // consumed.
                    if (!readerActivity.isSuspended()) {
                        toggleToolbars();
                    }
                }
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * setIntent must come first because handleLaunchIntent reads getIntent; without it a later
     * launch would replay the first intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Apply incoming intent.
        setIntent(intent);

        // Handle the incoming intent.
        handleLaunchIntent();
    }

    /**
     * Called by StatusBarHeightTask once the status bar height is set, so the reader opens only
     * after that measurement.
     */
    public final void onLaunchReady() {
        handleLaunchIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Paired with onStop: each start registers a fresh receiver for connectivity broadcasts, and
     * each stop unregisters the current one.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register for network state changes
        connectivityReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves only when a reader with an issue exists. The article and page are written every
        // time, the issue path only after an external-issue launch when the reader reports one;
        // commit writes synchronously before the frame stops.
        if (readerActivity != null) {
            if (readerActivity.getIssue() != null) {
                SharedPreferences settings = getSharedPreferences(PREFERENCE_FILE_NAME,
                        MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                if (!lastIssueRestored && readerActivity.getIssuePath() != null) {
                    // Only set the last issue path if the last issue was not restored.
                    settingsEditor.putString(PREFERENCE_SETTING_LAST_ISSUE_PATH,
                            readerActivity.getIssuePath());
                }
                Issue issue = readerActivity.getIssue();
                settingsEditor.putInt(PREFERENCE_SETTING_LAST_ARTICLE_INDEX,
                        issue.getCurrentArticle());
                settingsEditor.putInt(PREFERENCE_SETTING_LAST_PAGE_INDEX, issue.getCurrentPage());
                settingsEditor.commit();
            }
        }

        // Unregisters the receiver from the matching onStart.
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * True after a restore-branch launch; false after an external-issue launch or before any
     * launch is handled.
     */
    public final boolean isOpeningLastIssue() {
        return lastIssueRestored;
    }

    /**
     * Returns 0 until the fixed value in onCreate or StatusBarHeightTask has set it.
     */
    public final int getStatusBarHeight() {
        ErrorDialog.logDebug("TelsaTor_MainFrame", "Statusbarheight: " + statusBarHeight);

        return statusBarHeight;
    }

    /**
     * Builds a new map of Integer values under "width", "height" and "dpi" from the default
     * display's metrics; width and height are pixels at the current rotation, so they swap when
     * the device turns.
     */
    public final Map getDeviceMetrics() {
        Map settings = new HashMap();

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                metrics);

        settings.put("width", metrics.widthPixels);
        settings.put("height", metrics.heightPixels);
        settings.put("dpi", metrics.densityDpi);

        return settings;
    }

    /**
     * Never hides in always-show mode. Otherwise the tab bar's INVISIBLE state decides: hidden
     * bars are shown, and visible ones are force-hidden together with the page viewer.
     */
    public final void toggleToolbars() {
        ErrorDialog.logDebug("MainFrame", "Toggle visibility of toolbars");
        if (this.alwaysShowToolbars) {
            showToolbars();
        } else {
            // Is tab bar menu hidden?
            if (tabBarWrapper.getVisibility() == View.INVISIBLE) {
                showToolbars();
            } else {
                hideToolbars(true);
            }
        }
    }

    /**
     * Returns the orientation set in onCreate; nothing in this class changes it afterwards.
     */
    public final int getOrientation() {
        return this.mainLayout.orientation;
    }
}
