/*
 * Builds and toggles a horizontal strip of page thumbnails above the tab bar. populate creates the
 * panel once, then rebuilds one thumbnail per page across all articles, tagging each with its
 * article and page and marking the current one. show and hide toggle the panel, animate it and
 * keep MainFrame's first tab selected while it is visible; populate must run before show, since
 * the panel is made there. reset rebuilds a visible strip, and clear removes the panel so the next
 * populate starts fresh.
 */
package com.telsator.reader;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsator.digimagsolution.R;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.model.Page;
import com.telsator.settings.DigiMagSettings;

import java.util.ArrayList;

/**
 * The flipview: a strip of the issue's page thumbnails over the main layout, above the tab bar.
 * The current page is marked, and a tap on a thumbnail goes to that page.
 */
final class PageViewer implements View.OnClickListener {
	private ReaderActivity reader;
	private RelativeLayout layout;
	// The panel holds the strip; touches on the panel stay there.
	private FrameLayout panel;
	private HorizontalScrollView strip;
	private LinearLayout thumbnails;
	private View selectedThumbnail;

	PageViewer(ReaderActivity reader, RelativeLayout layout) {
		this.reader = reader;
		this.layout = layout;
	}

	/**
	 * Build a thumbnail for every page of the reader's orientation.
	 */
	final void populate() {
		// The panel and its views are made only on the first call; later calls just refill the
		// thumbnails.
		if (panel == null) {
			panel = new FrameLayout(reader);
			panel.setBackgroundResource(R.color.Grey);
			panel.setPadding(0, 8, 0, 8);
			// Starts hidden, so isVisible is false until show runs.
			panel.setVisibility(View.GONE);
			panel.setOnTouchListener(new DisallowInterceptTouchListener());
			strip = new HorizontalScrollView(reader);
			thumbnails = new LinearLayout(reader);
			strip.addView(thumbnails);
			panel.addView(strip);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// tabbarWrapper must be a sibling in the same RelativeLayout for this rule to place
			// the strip.
			params.addRule(RelativeLayout.ABOVE, R.id.tabbarWrapper);
			layout.addView(panel, params);
		}
		thumbnails.removeAllViews();
		// Cleared first so a thumbnail from an earlier build is never scrolled to or kept as
		// selected.
		selectedThumbnail = null;
		Issue issue = reader.getIssue();
		// Pages of all articles are flattened into one row in article order, e.g. articles of 3
		// and 2 pages give 5 thumbnails.
		for (int article = 0; article < issue.getArticleCount(); article++) {
			ArrayList<Page> pages = issue.getPages(article);
			for (int page = 0; page < pages.size(); page++) {
				ImageView thumbnail = new ImageView(reader);
				thumbnail.setImageBitmap(IssueFiles.loadScaledBitmap(pages.get(page).getThumbnail(), 1, 1));
				thumbnail.setPadding(4, 4, 4, 4);
				// The article and page indexes ride on the view and are read back in onClick.
				thumbnail.setTag(new int[] {article, page});
				thumbnail.setOnClickListener(this);
				// Only the thumbnail matching both the current article and the current page is
				// marked.
				if (article == issue.getCurrentArticle() && page == issue.getCurrentPage()) {
					thumbnail.setSelected(true);
					thumbnail.setBackgroundResource(R.color.White);
					selectedThumbnail = thumbnail;
				}
				thumbnails.addView(thumbnail);
			}
		}
	}

	final void show(boolean scrollToSelectedPage) {
		if (!isVisible()) {
			Animation animation = AnimationUtils.loadAnimation(reader, R.anim.flipview_show);
			animation.setDuration(DigiMagSettings.flipViewAnimationDuration);
			panel.setVisibility(View.VISIBLE);
			panel.startAnimation(animation);
		}
		// Runs even when the strip is already showing, so the tab state always follows a show.
		reader.getMainFrame().setFirstTabSelected(true);
		if (scrollToSelectedPage && selectedThumbnail != null) {
			// The thumbnails have their positions only once laid out.
			strip.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because a populate between posting and running can clear it.
					if (selectedThumbnail != null) {
						strip.scrollTo(selectedThumbnail.getLeft(), 0);
					}
				}
			});
		}
	}

	final void hide(boolean animate) {
		if (isVisible()) {
			if (animate) {
				Animation animation = AnimationUtils.loadAnimation(reader, R.anim.flipview_hide);
				animation.setDuration(DigiMagSettings.flipViewAnimationDuration);
				panel.startAnimation(animation);
			}
			// Hidden right away whether or not the hide animation was started.
			panel.setVisibility(View.GONE);
			reader.getMainFrame().setFirstTabSelected(false);
		}
	}

	final boolean isVisible() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * The pages changed, as after a rotation: build the thumbnails again if they show.
	 */
	final void reset() {
		// A hidden strip is left stale here and refreshed by the next populate.
		if (isVisible()) {
			populate();
		}
	}

	/**
	 * Take the strip away.
	 */
	final void clear() {
		// Hiding first without animation resets the tab state before the panel is removed.
		hide(false);
		if (panel != null) {
			layout.removeView(panel);
			// Dropping the panel makes the next populate build and add a new one.
			panel = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the two-int array set in populate: article first, page second.
		int[] target = (int[]) v.getTag();
		reader.getIssue().gotoPage(target[0], target[1]);
	}
}
