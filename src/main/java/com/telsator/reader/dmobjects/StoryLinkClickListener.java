/*
 * Click listener for a StoryLinkArea: on each tap it reads the area's storyId and targetPage and
 * asks the reader to go to that article and page.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.ReaderActivity;

/**
 * Goes to the story and page of a story link.
 */
final class StoryLinkClickListener implements View.OnClickListener
{
	private StoryLinkArea area;

	StoryLinkClickListener(final StoryLinkArea theStoryLinkArea)
	{
		super();
		area = theStoryLinkArea;
	}

	@Override
	public void onClick(View view)
	{
		ReaderActivity.getInstance().gotoArticle(area.storyId, area.targetPage);
	}
}
