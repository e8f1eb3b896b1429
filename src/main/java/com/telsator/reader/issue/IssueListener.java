package com.telsator.reader.issue;

/**
 * Told by the Issue about page changes.
 */
public interface IssueListener {

	/**
	 * A page other than the first one of the issue has been displayed.
	 */
	void onPageDisplayed();

	/**
	 * @param pageId The new article.
	 * @param oldPageId The previous article, -1 when nothing was shown before.
	 * @param oldLayoutId The previous page within the previous article, -1 when nothing was shown
	 *            before.
	 */
	void onPageFlipped(int pageId, int oldPageId, int oldLayoutId);
}
