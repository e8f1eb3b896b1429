/*
 * Claims each touch gesture for the touched view: on press, its parent stops intercepting later
 * events.
 */
package com.telsator.reader;

import android.view.MotionEvent;
import android.view.View;

final class DisallowInterceptTouchListener implements View.OnTouchListener {
		
	@Override
	public final boolean onTouch( View v, MotionEvent event ) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		// Consuming every event keeps the view's own touch handling from running.
		return true;
	}
}
