/*
 * Click handler bound to one tab position; each tab view gets its own instance, whose index goes
 * to MainFrame.onTabSelected on a tap.
 */
package com.telsator.mainframe;

import android.view.View;

/**
 * Selects the tab of its index.
 */
final class TabClickListener implements View.OnClickListener {
    private MainFrame mainFrame;
    private int index;

    TabClickListener(MainFrame mainFrame, int index) {
        this.mainFrame = mainFrame;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        mainFrame.onTabSelected(index);
    }
}
