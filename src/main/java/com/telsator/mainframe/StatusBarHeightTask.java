/*
 * Measures the status bar height as the gap between the window's visible frame top and the content
 * view top, stores it in MainFrame's statusBarHeight, then calls onLaunchReady so the launch
 * intent waits for the measurement.
 */
package com.telsator.mainframe;

import android.graphics.Rect;
import android.view.Window;

import com.telsator.sharedlibrary.ErrorDialog;

final class StatusBarHeightTask implements Runnable {

    private MainFrame mainFrame;

    StatusBarHeightTask(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void run() {

        Rect rectangle = new Rect();
        Window window = mainFrame.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        mainFrame.statusBarHeight = Math.abs(contentViewTop - statusBarHeight);
        ErrorDialog.logDebug("TelsaTor_MainFrame", "Statusbarheight from view: "
                + mainFrame.statusBarHeight);

        // When that gap is 0, screen height minus decor view height is used instead, e.g. 800
        // minus 752 gives 48; a result at or above the screen height, as with a zero-height decor
        // view, becomes 0.
        if (mainFrame.statusBarHeight == 0) {
            // Honeycomb workaround: screen height minus decor view height
            int screenHeight = (Integer) mainFrame.getDeviceMetrics().get("height");
            int decorHeight = mainFrame.getWindow().getDecorView().getHeight();
            mainFrame.statusBarHeight = screenHeight - decorHeight;

            if (mainFrame.statusBarHeight >= screenHeight) {
                mainFrame.statusBarHeight = 0;
            }
            ErrorDialog.logDebug("TelsaTor_MainFrame", "Statusbarheight Honeycomb method: "
                    + mainFrame.statusBarHeight);
        }

        // Now we can start to handle the launch intent.
        mainFrame.onLaunchReady();
    }

}
