/*
 * Abstract base for page objects: it keeps the box in page coordinates with accumulated scale
 * factors and returns scaled screen values, while subclasses implement the eight lifecycle calls
 * against a FrameLayout container. getBoxLayoutParams turns the scaled box into a size and
 * top-left margins, which subclasses use to place their views.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Base of every page object: its box in page coordinates, scaled to the screen by scale, and the
 * lifecycle that the issue drives. The container is the frame the object shows in. The box keeps
 * its page coordinates and the getters scale them, so scaling again does not add up truncations.
 */
public abstract class PageArea
{
	private String name;
	private int x;
	private int y;
	private int width;
	private int height;
	// The scale given so far, for the box and the images of the object.
	protected float scaleX = 1;
	protected float scaleY = 1;

	public PageArea()
	{
	}

	public PageArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		name = theName;
		x = theX;
		y = theY;
		width = theWidth;
		height = theHeight;
	}

	/**
	 * Scale the box by these factors on top of the scale it has.
	 */
	public void scale(float theScaleX, float theScaleY)
	{
		// The factors multiply, so scale(2, 2) followed by scale(0.5f, 0.5f) returns to 1.
		scaleX *= theScaleX;
		scaleY *= theScaleY;
	}

	public int getX()
	{
		// Truncates toward zero: x = 15 at scaleX 0.5 gives 7.
		return (int)(x * scaleX);
	}

	public void setX(int theX)
	{
		// Takes a page coordinate; the getter applies the current scale.
		x = theX;
	}

	public int getY()
	{
		return (int)(y * scaleY);
	}

	public void setY(int theY)
	{
		y = theY;
	}

	public int getWidth()
	{
		return (int)(width * scaleX);
	}

	public void setWidth(int theWidth)
	{
		width = theWidth;
	}

	public int getHeight()
	{
		return (int)(height * scaleY);
	}

	public void setHeight(int theHeight)
	{
		height = theHeight;
	}

	/**
	 * Layout params that place a view at the box of this object.
	 */
	protected FrameLayout.LayoutParams getBoxLayoutParams()
	{
		// The params carry the scale at this call; views placed earlier keep their old box.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
		params.setMargins(getX(), getY(), 0, 0);
		// LEFT and TOP make the margins count from the container's top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}

	public abstract void paint(FrameLayout theContainer);

	public abstract void scroll(FrameLayout theContainer);

	public abstract void suspend(FrameLayout theContainer);

	public abstract void destroy(FrameLayout theContainer);

	public abstract void resume(FrameLayout theContainer);

	public abstract void detach(FrameLayout theContainer);

	public abstract void show(FrameLayout theContainer);

	public abstract void hide(FrameLayout theContainer);
}
