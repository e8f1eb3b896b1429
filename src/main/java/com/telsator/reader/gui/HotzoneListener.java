package com.telsator.reader.gui;

import android.view.View;

/**
 * Receives the taps on a ReaderView, in coordinates relative to that view.
 */
public interface HotzoneListener {

	/**
	 * @return <code>True</code> if a hotzone took the tap.
	 */
	boolean onHotzoneTouch(View view, float x, float y);

	/**
	 * @return <code>True</code> if a hotzone took the long tap.
	 */
	boolean onHotzoneLongTouch(View view, float x, float y);
}
