// Stand-in for outside code that no registry here serves: replaces the plist XML parser library
// com.longevitysoft.android.xml.plist for Android. Only the members this project calls are here;
// the parsing itself is handed on to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

public class Dict extends PListObject {

	private final Map<java.lang.String, PListObject> entries;

	public Dict(Map<java.lang.String, PListObject> entries) {
		super(PListObjectType.DICT);
		this.entries = entries;
	}

	/**
	 * Looks up a dotted path through nested dicts ("a.b c.d" is key "d" of dict "b c" of dict
	 * "a"); null when any part is missing or a part before the last is not a dict.
	 */
	public PListObject getConfigurationObject(java.lang.String key) {
		if (key == null) {
			return null;
		}
		PListObject current = this;
		for (java.lang.String part : key.split("\\.", -1)) {
			if (!(current instanceof Dict)) {
				return null;
			}
			current = ((Dict) current).entries.get(part);
		}
		return current;
	}
}
