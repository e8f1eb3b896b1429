// Stand-in for outside code that no registry here serves: replaces the plist XML parser library
// com.longevitysoft.android.xml.plist for Android. Only the members this project calls are here;
// the parsing itself is handed on to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist.domain;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {

	private final List<PListObject> items;

	public Array(List<PListObject> items) {
		super(PListObjectType.ARRAY);
		this.items = items;
	}

	@Override
	public Iterator<PListObject> iterator() {
		return Collections.unmodifiableList(items).iterator();
	}
}
