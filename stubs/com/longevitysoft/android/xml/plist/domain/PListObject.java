// Stand-in for outside code that no registry here serves: replaces the plist XML parser library
// com.longevitysoft.android.xml.plist for Android. Only the members this project calls are here;
// the parsing itself is handed on to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist.domain;

/** Base of all plist values. */
public abstract class PListObject {

	private final PListObjectType type;

	protected PListObject(PListObjectType type) {
		this.type = type;
	}

	public PListObjectType getType() {
		return type;
	}
}
