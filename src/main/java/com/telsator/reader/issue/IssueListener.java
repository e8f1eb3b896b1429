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
	 * @param article The new article.
	 * @param oldArticle The previous article, -1 when nothing was shown before.
	 * @param oldPage The previous page within the previous article, -1 when nothing was shown
	 *            before.
	 */
	void onPageFlipped(int article, int oldArticle, int oldPage);
}
