/*
 * Keeps the current article and page indexes and makes the holder's children match them. Every
 * move goes through takeOut, then show. shownPage records whether objects are in the holder, and
 * resume, refresh, setFitMode and the layout listener use it to rebuild the same page. Scaling is
 * incremental: Page remembers the scale its objects already have, and show multiplies them by the
 * ratio to the new one. setViewHolder must come before any page is shown, and the listener must be
 * set before the first gotoPage.
 */
package com.telsator.reader.issue;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.reader.ReaderActivity;
import com.telsator.reader.dmobjects.PageArea;
import com.telsator.reader.model.Item;
import com.telsator.reader.model.Page;

import java.util.ArrayList;

/**
 * An issue parsed from magazine.xml: its articles (items) and the page shown in the view holder.
 * The pages shown follow the reader's orientation: horizontal pages in landscape, vertical pages
 * otherwise. The objects of the shown page are scaled to the holder by the fit mode and taken
 * through their lifecycle: paint, resume, show and scroll when shown; hide, detach and destroy
 * when taken out.
 */
public final class Issue implements View.OnLayoutChangeListener, Runnable {
	private static String devicePixelDensity;

	private String engineVersion;
	private String name;
	private String issueDescription;
	private String deviceLandscapeWidth;
	private String deviceLandscapeHeight;
	private String devicePortraitWidth;
	private String devicePortraitHeight;
	private ArrayList<Item> items = new ArrayList<Item>();

	private FrameLayout viewHolder;
	private IssueListener issueListener;
	// -1 until the first page is shown.
	private int currentArticle = -1;
	private int currentPage = -1;
	private int fitMode;
	// The page whose objects are in the holder, null when none is.
	private Page shownPage;

	public static void setDevicePixelDensity(String density) {
		devicePixelDensity = density;
	}

	public String getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	public String getName() {
		return name;
	}

	public void setIssueDescription(String issueDescription) {
		this.issueDescription = issueDescription;
	}

	public void setDeviceLandscapeWidth(String width) {
		deviceLandscapeWidth = width;
	}

	public void setDeviceLandscapeHeight(String height) {
		deviceLandscapeHeight = height;
	}

	public void setDevicePortraitWidth(String width) {
		devicePortraitWidth = width;
	}

	public void setDevicePortraitHeight(String height) {
		devicePortraitHeight = height;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	/**
	 * The reader knows no id of the issue it shows; analytics log it as 0.
	 */
	public Issue getInfo() {
		return this;
	}

	public int getId() {
		return 0;
	}

	public void setViewHolder(FrameLayout holder) {
		viewHolder = holder;
		// The issue watches the size of the holder it draws into; unload removes this listener.
		viewHolder.addOnLayoutChangeListener(this);
	}

	public void setIssueListener(IssueListener listener) {
		issueListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		viewHolder.setOnClickListener(listener);
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		viewHolder.setOnLongClickListener(listener);
	}

	public View getView() {
		return viewHolder;
	}

	public int getArticleCount() {
		return items.size();
	}

	public int getCurrentArticle() {
		return currentArticle;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * @return The article's pages for the reader's orientation.
	 */
	public ArrayList<Page> getPages(int article) {
		Item item = items.get(article);
		if (isLandscape()) {
			// Orientation is read on every call, so after a turn the same indexes point into the
			// other page list until reloadCurrentItem clamps the page.
			return item.getHorizontalPages();
		}
		return item.getVerticalPages();
	}

	private static boolean isLandscape() {
		return ReaderActivity.getInstance().getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @return The page clamped into the article's pages.
	 */
	public int getValidPage(int article, int page) {
		int last = getPages(article).size() - 1;
		// Example: with 3 pages, page 5 gives 2 and page -1 gives 0; an article without pages
		// gives 0.
		return Math.max(0, Math.min(page, last));
	}

	/**
	 * @return The index of the article with this id, -1 if there is none.
	 */
	public int getArticleIndex(int articleId) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == articleId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return The index of the first article with this intent, -1 if there is none.
	 */
	public int getArticleIndexForIntent(String intent) {
		for (int i = 0; i < items.size(); i++) {
			if (intent.equals(items.get(i).getIntent())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Show a page and tell the listener. Only the first page shown is not reported as displayed.
	 */
	public void gotoPage(int article, int page) {
		int oldArticle = currentArticle;
		int oldPage = currentPage;
		// The old indexes are saved before takeOut. The new page is shown only after the old
		// objects are gone, so two pages never share the holder.
		takeOut();
		if (article != oldArticle) {
			// Audio that went on within the old article stops when the reader leaves it.
			ReaderActivity.getInstance().getFlipViewer().stop();
		}
		currentArticle = article;
		currentPage = page;
		show();
		if (oldArticle != -1) {
			issueListener.onPageDisplayed();
		}
		// Every move, the first included, is reported as a flip with the old indexes, which are -1
		// and -1 the first time.
		issueListener.onPageFlipped(article, oldArticle, oldPage);
	}

	public void nextPage() {
		// Stops at the article's last page; crossing into the next article is left to nextArticle.
		if (currentPage < getPages(currentArticle).size() - 1) {
			gotoPage(currentArticle, currentPage + 1);
		}
	}

	public void previousPage() {
		if (currentPage > 0) {
			gotoPage(currentArticle, currentPage - 1);
		}
	}

	public void nextArticle() {
		if (currentArticle < items.size() - 1) {
			gotoPage(currentArticle + 1, 0);
		}
	}

	public void previousArticle() {
		if (currentArticle > 0) {
			gotoPage(currentArticle - 1, 0);
		}
	}

	/**
	 * Show the current article again in the page set of the reader's orientation. It is no flip
	 * in the history.
	 */
	public void reloadCurrentItem() {
		takeOut();
		// Clamped because the other orientation's page list can be shorter: page 4 with 3 vertical
		// pages becomes 2.
		currentPage = getValidPage(currentArticle, currentPage);
		show();
		// Reported with -1 old indexes, as if nothing had been shown before.
		issueListener.onPageFlipped(currentArticle, -1, -1);
	}

	/**
	 * @param mode 0 fit width, 1 fit screen, 2 fit screen disproportionately.
	 */
	public void setFitMode(int mode) {
		if (mode != fitMode) {
			fitMode = mode;
			// refresh takes the page out, and resume shows it again, scaled for the new mode.
			refresh();
			resume();
		}
	}

	/**
	 * Take the shown page out, so that resume shows it again.
	 */
	public void refresh() {
		if (shownPage != null) {
			// Objects are suspended before takeOut hides, detaches and destroys them.
			for (PageArea area : (ArrayList<PageArea>) shownPage.getObjects()) {
				area.suspend(viewHolder);
			}
		}
		takeOut();
	}

	public boolean isResumed() {
		return shownPage != null;
	}

	public void resume() {
		if (shownPage == null) {
			show();
		}
	}

	/**
	 * Free every page.
	 */
	public void unload() {
		takeOut();
		viewHolder.removeOnLayoutChangeListener(this);
	}

	private void show() {
		ArrayList<Page> pages = getPages(currentArticle);
		// An index past the article's pages shows nothing and leaves shownPage null.
		if (currentPage >= pages.size()) {
			return;
		}
		Page page = pages.get(currentPage);
		ArrayList<PageArea> objects = page.getObjects();
		DisplayMetrics metrics = viewHolder.getResources().getDisplayMetrics();
		// Before the first layout the holder is 0 by 0, so the display size is used instead.
		float width = viewHolder.getWidth() > 0 ? viewHolder.getWidth() : metrics.widthPixels;
		float height = viewHolder.getHeight() > 0 ? viewHolder.getHeight() : metrics.heightPixels;
		// Example: a holder 1080 wide and a page 768 wide give scaleX 1.40625; a holder 1600 high
		// and a page 1024 high give scaleY 1.5625.
		float scaleX = width / getPageSize(page.getWidth(), deviceLandscapeWidth, devicePortraitWidth, width);
		float scaleY = height / getPageSize(page.getHeight(), deviceLandscapeHeight, devicePortraitHeight, height);
		if (fitMode == 0) {
			// In the example, fit width sets scaleY to 1.40625, so the page runs past the bottom.
			// Fit screen also takes the smaller, 1.40625. Mode 2 keeps both values.
			scaleY = scaleX;
		} else if (fitMode == 1) {
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
		if (scaleX != page.getScaleX() || scaleY != page.getScaleY()) {
			for (PageArea area : objects) {
				// Objects keep their scaled geometry, so they get only the ratio to the old scale:
				// going from 1.0 to 1.40625 scales by 1.40625, and going back scales by its
				// inverse.
				area.scale(scaleX / page.getScaleX(), scaleY / page.getScaleY());
			}
			// Recorded so the next show scales from here rather than from the page's original
			// size.
			page.setScale(scaleX, scaleY);
		}
		for (PageArea area : objects) {
			area.paint(viewHolder);
		}
		for (PageArea area : objects) {
			area.resume(viewHolder);
		}
		for (PageArea area : objects) {
			area.show(viewHolder);
		}
		for (PageArea area : objects) {
			area.scroll(viewHolder);
		}
		shownPage = page;
	}

	private void takeOut() {
		if (shownPage == null) {
			return;
		}
		ArrayList<PageArea> objects = shownPage.getObjects();
		for (PageArea area : objects) {
			area.hide(viewHolder);
		}
		for (PageArea area : objects) {
			area.detach(viewHolder);
		}
		for (PageArea area : objects) {
			area.destroy(viewHolder);
		}
		viewHolder.removeAllViews();
		shownPage = null;
	}

	/**
	 * The page's own size, else the issue's device size for the orientation, else the holder's
	 * size (no scaling).
	 */
	private float getPageSize(int pageSize, String landscapeSize, String portraitSize, float holderSize) {
		// Example: a page width of 0 in landscape, with deviceLandscapeWidth "1024", gives 1024;
		// with no device size either, the holder width comes back and the scale is 1.
		String deviceSize = isLandscape() ? landscapeSize : portraitSize;
		if (pageSize > 0) {
			return pageSize;
		}
		return deviceSize != null ? Float.parseFloat(deviceSize) : holderSize;
	}

	/**
	 * A new holder size scales the shown page again.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only a change of size counts; a move at the same size does not rebuild.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			// Posted so the rebuild runs after the current layout pass rather than inside it.
			viewHolder.post(this);
		}
	}

	@Override
	public void run() {
		// A size change while no page is in the holder needs nothing, because the next show reads
		// the new size.
		if (shownPage != null) {
			refresh();
			resume();
		}
	}
}
