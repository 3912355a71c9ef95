// Stand-in for Tencent's QQ open SDK, a sign-in service that no registry serves and that can't be had
// here. It holds the app id and plays the QQ app's part of the sign-in: when the QQ app's package is
// installed on the device, the signed-in QQ account's openid (one per device) and a new access token
// are handed to the listener; members are added as screens call them.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;
	private final String openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		// Each instance gets its own openid; QQ gives an account the same openid on every sign-in.
		return new Tencent(appId);
	}

	public boolean isQQInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Without the QQ app there is no sign-in: the listener hears an error, never an account.
	public int login(Activity activity, String scope, IUiListener listener) {
		if (!isQQInstalled(activity)) {
			listener.onError(new UiError(-1, "QQ未安装", appId));
			return -1;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", openid)
					.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase()));
		} catch (JSONException e) {
			listener.onError(new UiError(-2, e.getMessage(), appId));
		}
		return 0;
	}

	// The sign-in is answered in login(), so no result comes back through the activity.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
