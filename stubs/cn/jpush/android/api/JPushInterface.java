// Stand-in for the JPush push SDK, which no registry serves: push needs JPush's servers, which can't be
// had here. It registers nothing and hands out no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
