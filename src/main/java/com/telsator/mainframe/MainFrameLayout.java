/*
 * Root layout that turns size changes into orientation changes: onSizeChanged derives landscape or
 * portrait from width and height, or takes lockedOrientation when locked, and calls
 * MainFrame.onRotationChanged only when that differs from the stored orientation.
 */
package com.telsator.mainframe;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The main frame's root layout. A size change that turns landscape into portrait or back is
 * reported to MainFrame as a rotation, unless the orientation is locked; a locked layout keeps
 * lockedOrientation.
 */
public class MainFrameLayout extends RelativeLayout {
    public int orientation;
    public boolean orientationLocked;
    public int lockedOrientation;

    public MainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square size, w equal to h, matches neither branch and keeps the current orientation.
        int newOrientation = orientation;
        if (orientationLocked) {
            newOrientation = lockedOrientation;
        } else if (w > h) {
            newOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (w < h) {
            newOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Repeated sizes in one orientation, such as 1080x1920 then 1080x1800, report nothing; the
        // layout must sit in a MainFrame, as its context is cast to one.
        if (newOrientation != orientation) {
            orientation = newOrientation;
            ((MainFrame) getContext()).onRotationChanged(orientation);
        }
    }
}
