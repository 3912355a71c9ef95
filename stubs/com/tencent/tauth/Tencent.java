// Stand-in for Tencent's QQ open SDK, a sign-in service that no registry serves and that can't be had
// here. It holds the app id; members are added as screens call them.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	// No QQ app can be installed here.
	public boolean isQQInstalled(Context context) {
		return false;
	}

	// Without the QQ app there is no sign-in: the listener hears an error, never an account.
	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ未安装", appId));
		return -1;
	}

	// No QQ sign-in ever started, so no result is handed on.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
