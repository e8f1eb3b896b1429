/*
 * Holds the two image paths of one slide; it has no getters, so SlideShow reads the package fields
 * directly.
 */
package com.telsator.reader.dmobjects;

/**
 * One slide of a slideshow: its image in the page and its full-screen image.
 */
public final class Slide
{
	/* Package */ String inPageImage;
	/* Package */ String fullscreenImage;

	public void setInPageImage(String theInPageImage)
	{
		inPageImage = theInPageImage;
	}

	public void setFullscreenImage(String theFullscreenImage)
	{
		fullscreenImage = theFullscreenImage;
	}
}
