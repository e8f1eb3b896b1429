/*
 * Classifies each gesture only by its down and up events. onInterceptTouchEvent and onTouchEvent
 * both call handleTouch. On the up event, a finger that moved no more than the touch slop is a
 * tap, or a long tap when it was held at least the long-press timeout; both go to the hotzone
 * listener. A farther move is a swipe. Returning true from the intercept takes the gesture away
 * from the children.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.telsator.plist.SettingsReader;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.issue.Issue;

/**
 * The reader's root view. It sees every touch before the page does: a tap or long tap goes to the
 * hotzone listener, a swipe flips the page. A gesture that either of them takes is cancelled for
 * the page; a child that must keep a gesture calls requestDisallowInterceptTouchEvent.
 */
public class ReaderView extends FrameLayout {
	private HotzoneListener hotzoneListener;
	private boolean horizontalPageNavigation;
	private float downX;
	private float downY;
	private long downTime;

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once, when the view is inflated; a later settings change applies only to a new
		// ReaderView.
		horizontalPageNavigation = SettingsReader.getBoolean("Navigation.Horizontal page navigation", false);
	}

	public void setHotzoneListener(HotzoneListener listener) {
		hotzoneListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event reaches this method only after onInterceptTouchEvent has seen it.
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			handleTouch(event);
		}
		return true;
	}

	private boolean handleTouch(MotionEvent event) {
		// Without a hotzone listener the up branch never runs, so swipes are ignored too.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && hotzoneListener != null) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
				if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
					// Both kinds of tap report the down position, not where the finger lifted.
					return hotzoneListener.onHotzoneLongTouch(this, downX, downY);
				}
				return hotzoneListener.onHotzoneTouch(this, downX, downY);
			}
			// A swipe takes the up event only when it flips, that is, when an issue is open and
			// the reader is not suspended.
			return swipe(dx, dy);
		}
		return false;
	}

	/**
	 * A horizontal swipe goes to the next or previous article, or page with horizontal page
	 * navigation; a vertical swipe goes to the next or previous page of the article.
	 */
	private boolean swipe(float dx, float dy) {
		ReaderActivity reader = (ReaderActivity) getContext();
		Issue issue = reader.getIssue();
		if (issue == null || reader.isSuspended()) {
			return false;
		}
		// The larger axis decides: dx -120 with dy 40 is horizontal, and a leftward drag (dx below
		// 0) moves forward.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (horizontalPageNavigation) {
				if (dx < 0) {
					issue.nextPage();
				} else {
					issue.previousPage();
				}
			} else if (dx < 0) {
				issue.nextArticle();
			} else {
				issue.previousArticle();
			}
		} else if (dy < 0) {
			issue.nextPage();
		} else {
			issue.previousPage();
		}
		return true;
	}
}
