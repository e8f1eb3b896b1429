/*
 * Click handler that asks MainFrame's current reader activity to go back one step; with no reader
 * activity open the tap does nothing.
 */
package com.telsator.mainframe;

import android.view.View;

/**
 * The top bar's back button: one step back in the reader's history.
 */
final class BackClickListener implements View.OnClickListener {
    private MainFrame mainFrame;

    BackClickListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void onClick(View v) {
        if (mainFrame.readerActivity != null) {
            mainFrame.readerActivity.goBack();
        }
    }
}
