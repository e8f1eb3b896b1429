// Stand-in for outside code that no registry here serves: replaces the plist XML parser library
// com.longevitysoft.android.xml.plist for Android. Only the members this project calls are here;
// the parsing itself is handed on to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.True;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the plist built from the last parse; null before any successful parse. */
public class PListXMLHandler {

	private PList plist;

	public PList getPlist() {
		return plist;
	}

	void build(NSObject root) {
		plist = new PList(convert(root));
	}

	/**
	 * Converts a dd-plist object; kinds with no domain class here (real, date, data, set, uid,
	 * null) give null and are left out of their dict or array.
	 */
	private static PListObject convert(NSObject object) {
		if (object instanceof NSDictionary) {
			Map<String, PListObject> entries = new LinkedHashMap<>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				PListObject value = convert(entry.getValue());
				if (value != null) {
					entries.put(entry.getKey(), value);
				}
			}
			return new Dict(entries);
		}
		if (object instanceof NSArray) {
			List<PListObject> items = new ArrayList<>();
			for (NSObject item : ((NSArray) object).getArray()) {
				PListObject value = convert(item);
				if (value != null) {
					items.add(value);
				}
			}
			return new Array(items);
		}
		if (object instanceof NSString) {
			return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
		}
		if (object instanceof NSNumber) {
			NSNumber number = (NSNumber) object;
			if (number.isBoolean()) {
				return number.boolValue() ? new True() : new False();
			}
			if (number.isInteger()) {
				return new com.longevitysoft.android.xml.plist.domain.Integer(number.intValue());
			}
		}
		return null;
	}
}
