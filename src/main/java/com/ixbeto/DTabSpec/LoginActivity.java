/*
 * Validates the typed account and password, posts them to app/login and, on success, stores the
 * returned user fields in LMApplication before moving on to RlsbAcitvity. It also opens the
 * guidance screen on first run and prefills the saved account. It logs in automatically with the
 * saved credentials unless it was started with the "flag" extra.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.cache.core.CacheManager;
import app.http.HttpHelper;

import com.fenvirex.GuidanceActivity.GuidanceActivity;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//登录：首次运行先看引导页，登录后进入人脸识别
public class LoginActivity extends MyActivity {
	public EditText accountEditText;
	public EditText passwordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (CacheManager.getInstance(this).isFirstRun()) {
			// The guidance screen is started on top of this one, which stays underneath.
			startActivity(new Intent(this, GuidanceActivity.class));
		}
		accountEditText = findViewById(R.id.et_userJobNamber);
		passwordEditText = findViewById(R.id.et_userPassword);
		accountEditText.setText(LMApplication.getAccount());
		findViewById(R.id.tv_login_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed but the password is passed exactly as typed.
				login(accountEditText.getText().toString().trim(), passwordEditText.getText().toString());
			}
		});
		findViewById(R.id.tv_find_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, LoginPasswordActivity.class));
			}
		});
		findViewById(R.id.ykLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, LoginYKNewActivity.class));
				// Visitor login replaces this screen rather than stacking on it.
				finish();
			}
		});
		//退出登录时(flag=true)不再自动登录
		if (!getIntent().getBooleanExtra("flag", false) && LMApplication.allNotEmpty(LMApplication.getAccount(), LMApplication.getPassword())) {
			login(LMApplication.getAccount(), LMApplication.getPassword());
		}
	}

	public final void login(final String account, final String password) {
		// The checks run in order, so with both fields empty only the account prompt appears.
		if (!LMApplication.allNotEmpty(account)) {
			LMApplication.showToast(this, "请输入用户名");
			return;
		}
		if (!LMApplication.allNotEmpty(password)) {
			LMApplication.showToast(this, "请输入密码");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", account);
		params.put("password", password);
		HttpHelper.requestPost(this, "登录", "app/login", params, "正在登录", new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int code, String response) {
				if (code != 1) {
					LMApplication.showToast(LoginActivity.this, response);
					return;
				}
				try {
					JSONObject user = new JSONObject(response);
					// Credentials are saved only after a successful response, so auto-login reuses
					// the last pair the server accepted.
					LMApplication.setAccount(account);
					LMApplication.setPassword(password);
					// userId and id are stored separately. id becomes the new user id that the
					// chat, organization and approval screens send, and ryid is kept as the user
					// remarks.
					LMApplication.setUserId(user.optString("userId"));
					LMApplication.setNewUserId(user.optString("id"));
					LMApplication.setUserType(user.optString("userType"));
					LMApplication.setUserName(user.optString("userName"));
					LMApplication.setUserImage(user.optString("image"));
					LMApplication.setUserRemarks(user.optString("ryid"));
					startActivity(new Intent(LoginActivity.this, RlsbAcitvity.class));
					finish();
				} catch (JSONException e) {
					// A success code with a non-JSON body is reported as a failed login, and the
					// user stays on this screen.
					LMApplication.showToast(LoginActivity.this, "登录失败");
				}
			}
		});
	}
}
