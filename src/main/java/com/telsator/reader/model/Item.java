/*
 * Plain holder for one parsed article. Issue finds it by id or by intent, and picks
 * horizontalPages in landscape and verticalPages otherwise. The page lists are created empty and
 * returned live, so pages are added to them directly.
 */
package com.telsator.reader.model;

import java.util.ArrayList;

/**
 * An article of the issue, with its pages for landscape (horizontal) and portrait (vertical).
 */
public final class Item {
	private int id;
	private String title;
	private String category;
	private String description;
	/**
	 * Issue compares it with equals, so an article with a null intent never matches.
	 */
	private String intent;
	private Hyperlink hyperlink;
	private ArrayList<Page> horizontalPages = new ArrayList<Page>();
	private ArrayList<Page> verticalPages = new ArrayList<Page>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setHyperlink(Hyperlink hyperlink) {
		this.hyperlink = hyperlink;
	}

	public ArrayList<Page> getHorizontalPages() {
		return horizontalPages;
	}

	public ArrayList<Page> getVerticalPages() {
		return verticalPages;
	}
}
