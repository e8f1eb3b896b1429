// Stand-in for outside code that no registry here serves: replaces the plist XML parser library
// com.longevitysoft.android.xml.plist for Android. Only the members this project calls are here;
// the parsing itself is handed on to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist.domain;

public class True extends PListObject {

	public True() {
		super(PListObjectType.TRUE);
	}

	public boolean getValue() {
		return true;
	}
}
