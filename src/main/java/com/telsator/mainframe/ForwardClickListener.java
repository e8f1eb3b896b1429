/*
 * Click handler that asks MainFrame's current reader activity to go forward one step; with no
 * reader activity open the tap does nothing.
 */
package com.telsator.mainframe;

import android.view.View;

/**
 * The top bar's forward button: one step forward in the reader's history.
 */
final class ForwardClickListener implements View.OnClickListener {
    private MainFrame mainFrame;

    ForwardClickListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void onClick(View v) {
        if (mainFrame.readerActivity != null) {
            mainFrame.readerActivity.goForward();
        }
    }
}
