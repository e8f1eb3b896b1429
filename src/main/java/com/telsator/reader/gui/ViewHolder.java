/*
 * Plain FrameLayout subclass with only the inflation constructor, so layouts can name it; it adds
 * no behaviour.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view group that the issue shows its current page in.
 */
public class ViewHolder extends FrameLayout {

	public ViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
