/*
 * Model of one page: the page objects, the size in page units that Issue scales against, and the
 * scale those objects currently carry. Issue reads and updates that scale, so each show rescales
 * only by the change.
 */
package com.telsator.reader.model;

import java.util.ArrayList;

/**
 * One page of an article: its size in page coordinates and its page objects.
 */
public final class Page {
	/**
	 * Raw list of PageArea objects; Issue casts it to ArrayList<PageArea>.
	 */
	private ArrayList objects = new ArrayList();
	private String thumbnail;
	private String preview;
	/**
	 * A width of 0 means the page has no size of its own, and Issue falls back to the device size.
	 */
	private int width;
	private int height;
	// The scale that the objects have been given so far.
	private float scaleX = 1;
	private float scaleY = 1;

	public ArrayList getObjects() {
		return objects;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
