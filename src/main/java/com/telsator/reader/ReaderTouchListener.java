/*
 * Touch listener that sets reader.ignoreNextTouch on ACTION_DOWN and clears it on ACTION_UP or
 * ACTION_CANCEL, so the flag holds only while a gesture that began on the element lasts.
 */
package com.telsator.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on interactive elements when "Keep underlying interactive elements active" is on: a touch
 * that starts on the element keeps the element active, so the reader's hotzones let its tap pass,
 * while swipes still reach the reader. Only that tap is passed over.
 */
final class ReaderTouchListener implements View.OnTouchListener {
	private ReaderActivity reader;

	ReaderTouchListener(ReaderActivity reader) {
		this.reader = reader;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			reader.ignoreNextTouch = true;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// The reader has seen the gesture by now: a tap was passed over, a swipe or drag leaves
			// nothing to pass over.
			reader.ignoreNextTouch = false;
		}
		// Returning false leaves the event to the element's own handling, so its click listener
		// still fires.
		return false;
	}
}
