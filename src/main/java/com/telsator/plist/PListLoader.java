package com.telsator.plist;

import android.content.Context;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.IOException;
import java.io.InputStream;

public final class PListLoader {

	/**
	 * Create a plist. A plist is an xml format file with extension: .plist. The file needs to be placed in the assets folder of
	 * the application
	 * 
	 * @param context
	 *            is needed to load the file from the correct location
	 * @param plistName
	 *            the name of the plist file
	 * 
	 * @return the parsed plist, or null if the file cannot be opened or parsed
	 */
	public static PList loadPlist( Context context, final String plistName ) {
		InputStream input = null;
		try {
			input = context.getAssets().open( plistName );
		} catch( IOException e ) {
			// Cannot access the plist file.
			e.printStackTrace();
		}
		// If the asset could not be opened, input stays null and parsing is skipped, so the caller
		// gets null.
		if( input != null ) {
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler( handler );
			try {
				parser.parse( input );
				// The cast holds because getHandler returns the PListXMLHandler set just above.
				return ( (PListXMLHandler) parser.getHandler() ).getPlist();
			} catch( IllegalStateException ie ) {
				// Bad format in plist level.
				ie.printStackTrace();
			} catch( IOException eReader ) {
				// Cannot read input plist file.
				eReader.printStackTrace();
			} finally {
				try {
					input.close();
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		// Reached on open, format or read failure; only IllegalStateException and IOException are
		// caught, anything else propagates.
		return null;
	}
}
