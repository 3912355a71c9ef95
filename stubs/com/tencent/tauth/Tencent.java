// Stand-in for Tencent's QQ open SDK, a sign-in service that no registry serves and that can't be had
// here. It holds the app id; members are added as screens call them.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}
}
