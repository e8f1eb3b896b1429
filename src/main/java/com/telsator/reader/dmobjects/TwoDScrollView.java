/*
 * Lets a frame's first child be dragged in both directions. trackTouch runs on intercepted events
 * and on the frame's own events alike. Dragging starts once a move passes the touch slop and the
 * child is larger than the frame. From then on the frame keeps the rest of the gesture from its
 * ancestors and scrolls by each move, and scrollTo clamps the position to the child's edges.
 */
package com.telsator.reader.dmobjects;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that scrolls its one child both ways by dragging, within the child's bounds.
 */
public final class TwoDScrollView extends FrameLayout
{
	private float lastX;
	private float lastY;
	private boolean dragging;

	public TwoDScrollView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		trackTouch(event);
		// Returning true once dragging starts takes the gesture from the child; until then taps
		// still reach it.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		trackTouch(event);
		return true;
	}

	private void trackTouch(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = lastX - event.getX();
				float dy = lastY - event.getY();
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!dragging && canScroll() && (Math.abs(dx) > slop || Math.abs(dy) > slop))
				{
					dragging = true;
					// Stops ancestors such as ReaderView from intercepting the rest of the
					// gesture, so the drag does not also count as a swipe.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging)
				{
					// dx is last minus current, so moving the finger 30 pixels left scrolls the
					// content 30 pixels right.
					scrollBy((int) dx, (int) dy);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			default:
				dragging = false;
				break;
		}
	}

	/**
	 * A child that fits leaves the gestures to the views around.
	 */
	private boolean canScroll()
	{
		View child = getChildAt(0);
		return child != null && (child.getWidth() > getWidth() || child.getHeight() > getHeight());
	}

	/**
	 * Keeps the scroll position within the child.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		if (getChildCount() > 0 && getWidth() > 0)
		{
			View child = getChildAt(0);
			// Example: a child 1000 wide in a frame 400 wide allows x from 0 to 600; a narrower
			// child gives a negative bound, so x stays 0.
			x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}
}
