/*
 * Builds the explicit Intent another app starts to show an issue in the reader: MainFrame as
 * target, its open-external-issue action, and the issue's path and id as extras under MainFrame's
 * own keys.
 */
package com.telsator.apis;

import android.content.Context;
import android.content.Intent;

import com.telsator.mainframe.MainFrame;

/**
 * Entry point for other apps that open an issue in the reader.
 */
public final class DMExternal {

    /**
     * @return the Intent that opens the issue at issuePath in MainFrame.
     */
    public static Intent buildReaderIntent(Context context, String issuePath, int issueId) {
        Intent intent = new Intent(context, MainFrame.class);
        intent.setAction(MainFrame.INTENT_ACTION_OPEN_EXTERNAL_ISSUE);
        intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEPATH, issuePath);
        // Stored as an int extra, so it has to be read back as an int.
        intent.putExtra(MainFrame.INTENT_EXTRA_ISSUEID, issueId);
        return intent;
    }
}
