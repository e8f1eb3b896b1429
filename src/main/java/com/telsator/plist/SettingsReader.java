/*
 * Reads typed settings from the DMSettings.plist asset and returns the caller's default when a key
 * is not found. Every getter goes through findObject, which joins path parts into a key, loads the
 * plist via PListLoader on first use with MainFrame as Context, and looks the key up in the root
 * Dict. Each result is debug-logged.
 */
package com.telsator.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.True;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.ErrorDialog;

import java.util.Vector;

public final class SettingsReader {
	/**
	 * Null until a load succeeds; a failed load leaves it null, so the next lookup tries again.
	 */
	private static PList cachedPlist = null;

	public static int getInt(String name, int defaultValue) {
		int result;
		PListObject pListObject = findObject(name);
		if (pListObject != null) {
			// The entry must be a plist integer, or this cast throws.
			result = ((com.longevitysoft.android.xml.plist.domain.Integer) pListObject).getValue();
		} else {
			result = defaultValue;
		}
		ErrorDialog.logDebug("PListReader", "result = [" + result + "]");
		return result;
	}

	// Joins the path parts with "." and looks the key up in DMSettings.plist, loading it on first use.
	private static PListObject findObject(String... parameterPath) {
		String key = "";
		for (String each : parameterPath) {
			// Parts a, b, c give a.b.c; while the key is still empty a part replaces it, so
			// leading empty parts add no dot.
			if (key.equals("")) {
				key = each;
			} else {
				key = key + "." + each;
			}
		}
		ErrorDialog.logDebug("DMSettings", "key = [" + key + "]");

		if (cachedPlist == null) {
			cachedPlist = PListLoader.loadPlist(MainFrame.getInstance(), "DMSettings.plist");
		}

		// A missing or unparsable file gives null here, so the getters fall back to their
		// defaults.
		if (cachedPlist != null) {
			Dict rootElement = (Dict) cachedPlist.getRootElement();
			if (rootElement != null) {
				PListObject configObject = rootElement.getConfigurationObject(key);
				if (configObject == null) {
					ErrorDialog.logDebug("DMSettings","key does not exist in DMSettings.plist");
				}
				return configObject;
			}
		}
		return null;
	}


	public static String getString(String paramName) {
		return getString(paramName, "");
	}

	public static String getString(String name, String defaultValue) {
		String result;
		PListObject pListObject = findObject(name);
		if (pListObject != null) {
			result = ((com.longevitysoft.android.xml.plist.domain.String) pListObject).getValue();
		} else {
			result = defaultValue;
		}
		ErrorDialog.logDebug("PListReader", "result = [" + result + "]");
		return result;
	}

	public static boolean getBoolean(String name, boolean defaultValue) {
		// A found entry that is neither TRUE nor FALSE gives false, not the default.
		boolean result = false;
		PListObject pListObject = findObject(name);
		if (pListObject != null) {
			if (pListObject.getType() == PListObjectType.TRUE) {
				result = ( (True) pListObject ).getValue();
			} else if( pListObject.getType() == PListObjectType.FALSE ) {
				result = ( (False) pListObject ).getValue();
			}
		} else {
			result = defaultValue;
		}
		ErrorDialog.logDebug("PListReader", "result = [" + result + "]");
		return result;
	}

	public static boolean getBooleanOrTrue(String name) {
		return getBoolean(name, true);
	}
	
	public static boolean getBooleanOrFalse(String name) {
		return getBoolean(name, false);
	}

	public static Vector getStringList(String paramName) {
		PListObject paramValue = findObject( paramName );
		Vector result = new Vector();
		if(paramValue != null) {
			// A missing key yields an empty Vector, never null; a found entry must be an array
			// whose items are all plist strings, or the casts throw.
			Array tagsRawList = (Array) paramValue;
			for( PListObject tagRaw : tagsRawList ) {
				result.add( ( (com.longevitysoft.android.xml.plist.domain.String) tagRaw ).getValue() );
			}
		}
		ErrorDialog.logDebug( "PListReader", "result = [" + result.toString() + "]" );
		return result;
	}
}
