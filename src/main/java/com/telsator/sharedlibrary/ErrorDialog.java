package com.telsator.sharedlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.telsator.digimagsolution.R;
import com.telsator.settings.DigiMagSettings;

/** Used for logging error messages.
 * Shows users specific error messages.
 *
 */
public final class ErrorDialog {

    private AlertDialog dialog;
    private Context context;

    /**
     * Leaves context and dialog null, so calling showError on such an instance throws a
     * NullPointerException.
     */
    public ErrorDialog() {
    	
    }
	
	public ErrorDialog(Context c) {
		this.context = c;
		this.dialog = new AlertDialog.Builder(c).create();
	}
	
	/** Logs an error message when debugging is enabled.
	 * 
	 * @param tag where did the message come from
	 * @param message the message to log
	 */
    public static void logDebug(final String tag, final String message) {
        // Logs at error level, but only while DigiMagSettings.DEBUG is true.
        if (DigiMagSettings.DEBUG) {
            Log.e(tag, message);
        }
    }

    /** Show an error to the user.
     * 
     * @param message the message to show
     */
    public final void showError(String message) {

        // The same dialog is reused, so the title, message and button are set again before every
        // show.
        String title = this.context.getString(R.string.error);
        this.dialog.setTitle(title);
        this.dialog.setMessage(message);
        this.dialog.setButton(this.context.getString(R.string.ok), new NoOpClickListener());
        this.dialog.show();
    }
}
