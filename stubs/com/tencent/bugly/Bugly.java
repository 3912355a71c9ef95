// Stand-in for Tencent Bugly crash reporting: the served SDK reports to Tencent's servers, which can't be
// had here (and its native part is Arm-only). Crashes are left to the platform.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

	public static void init(Context context, String appId, boolean debug) {
	}
}
