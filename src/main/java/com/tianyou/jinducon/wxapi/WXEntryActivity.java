/*
 * Every incoming intent, first or later, is handed to LMApplication.wxApi, which calls back onReq
 * or onResp. onResp goes ahead only for a successful SendAuth response while flags is 1. In that
 * case it exchanges the code over HTTP and leaves the resulting JSON for the account screen. Each
 * path resets flags to 0 and finishes, so a later callback not started by the account screen is
 * dropped.
 */
package com.tianyou.jinducon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.DTabSpec.PAccountActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 微信回调页(微信SDK要求的包名和类名)。账号管理页发起授权时(LMApplication.flags == 1)，用授权码换取
 * openid和access_token，放入PAccountActivity.pendingWxAuthInfo，回到账号管理页后由其onResume绑定。
 * 换取地址可由设置 jinducon.wxUrl 指向其他服务器。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/**
	 * Read once when the class loads, and the default applies when the property is unset. The
	 * value must end with a slash because paths are appended to it.
	 */
	public static final String API_URL = System.getProperty("jinducon.wxUrl", "https://api.weixin.qq.com/");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LMApplication.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent.
		setIntent(intent);
		LMApplication.wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (LMApplication.flags != 1 || !(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
			LMApplication.flags = 0;
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("appid", APP_ID);
		params.put("secret", APP_SECRET);
		params.put("code", ((SendAuth.Resp) resp).code);
		params.put("grant_type", "authorization_code");
		new AsyncHttpClient().get(API_URL + "sns/oauth2/access_token", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A response without openid is treated as an error body, and its errmsg is shown.
				if (response.has("openid")) {
					PAccountActivity.pendingWxAuthInfo = response.toString();
				} else {
					LMApplication.showToast(WXEntryActivity.this, "微信授权失败：" + response.optString("errmsg"));
				}
				LMApplication.flags = 0;
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A network or HTTP failure shows a generic message, and nothing is stored for the
				// account screen.
				LMApplication.showToast(WXEntryActivity.this, "微信授权失败");
				LMApplication.flags = 0;
				finish();
			}
		});
	}
}
