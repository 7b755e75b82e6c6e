/*
 * Stores and reads the user's Facebook uid in this app's private shared-preferences file.
 */
package com.valvinex.stagediver;

import android.content.Context;
import android.content.SharedPreferences;

public class DajverSettings {

	private static final String PREFERENCES_NAME = "DajverGeneralPreferences";
	private static final String PREFERENCE_FBUID_KEY = "FbUid";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public static void setUserFbUid(Context context, long fbUid) {
		// commit writes synchronously before returning, so a read right after sees the new value.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putLong(PREFERENCE_FBUID_KEY, fbUid);
		// Commit the edits!
		editor.commit();
	}
	
	public static Long getUserFbUid(Context context) {
		long val = getPrefs(context).getLong(PREFERENCE_FBUID_KEY, 0);
		// A missing key and a stored 0 both come back as null, so a uid of 0 can't be told apart
		// from no uid.
		return val == 0 ? null : val;
	}
	
}
