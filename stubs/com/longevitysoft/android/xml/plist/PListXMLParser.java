// Stand-in for outside code that no registry here serves: replaces the plist XML parser library
// com.longevitysoft.android.xml.plist for Android. Only the members this project calls are here;
// the parsing itself is handed on to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;

/** Parses a plist stream with dd-plist and hands the result to the handler set on it. */
public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/**
	 * Parses the stream (which is not closed) and fills the handler's plist.
	 *
	 * @throws IllegalStateException if the content is not a valid plist
	 * @throws IOException if the stream cannot be read
	 */
	public void parse(InputStream input) throws IOException {
		com.dd.plist.NSObject root;
		try {
			root = PropertyListParser.parse(input);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Bad plist: " + e.getMessage(), e);
		}
		if (root == null) {
			// dd-plist gives null for empty or blank input.
			throw new IllegalStateException("Bad plist: no content");
		}
		handler.build(root);
	}
}
