/*
 * Static playback hooks whose only action is a debug log line, tagged Reader, that lists their
 * arguments.
 */
package com.telsator.analytics;

import com.telsator.sharedlibrary.ErrorDialog;

/**
 * Logs media playback events for analytics.
 */

public class MediaAnalytics {

    public static void mediaClose(String mediaURL) {
        ErrorDialog.logDebug("Reader", "mediaClose analytics function triggered. Params: mediaURL: " + mediaURL);
    }

    public static void mediaStop(String mediaURL, double stoppedAtSeconds) {
        ErrorDialog.logDebug( "Reader", "mediaStop analytics function triggered. Params: mediaURL: " + mediaURL + " - stoppedAtSeconds: " + stoppedAtSeconds );
    }

    public static void mediaOpen( String mediaURL, String name) {
        // No length parameter exists, so the logged length is always the literal 0.0.
        ErrorDialog.logDebug( "Reader", "mediaOpen analytics function triggered. Param: mediaURL: " + mediaURL + " - lengthInSeconds: " + 0.0 + " - name: " + name);
    }

    public static void mediaPlay(String name) {
        // Likewise, the offset shown in the log is the fixed 0.0, not a value from the caller.
        ErrorDialog.logDebug( "Reader", "mediaPlay analytics function triggered. Params: name: " + name + " - offsetInSeconds: " + 0.0);
    }
}
