// Stand-in for EaseUI's SharedPreferencesUtils (EaseUI is not served by any registry): keeps values as
// strings in the app's shared preferences.
package com.hyphenate.easeui.utils;

import android.content.Context;

public class SharedPreferencesUtils {

	private static final String FILE_NAME = "easeui";

	public static void setParam(Context context, String key, Object object) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(object)).apply();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultObject));
	}
}
