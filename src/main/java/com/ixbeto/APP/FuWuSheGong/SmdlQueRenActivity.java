/*
 * Confirms a scan-to-log-in request. The confirm handler posts the id from the launching intent,
 * together with the stored account and password, to the server and then closes the screen. The
 * cancel handler just closes it.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import app.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmdlQueRenActivity extends MyActivity {
	private TextView rwpdView;
	
	public void confirmLogin (){
		Map<String, String> map = new HashMap<String, String>();
		Intent intent = getIntent();
		map.put("id", intent.getStringExtra("id"));
		map.put("username", LMApplication.getAccount());
		map.put("password", LMApplication.getPassword());
		Context context = LMApplication.appContext;
		String url = "app/SmdlQueRen";
		// The request uses the application context and passes null where the scan screen passes
		// progress text. On code 1 the reply is parsed as JSON.
		HttpHelper.requestPost(context, "确认登录", url, map, null, new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int responseCode, String result) {
				switch (responseCode) {
					case 1:
						JSONObject jsonVal = null;
						try {
							jsonVal = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		});
	}
	
	public void smdl (View view){
		confirmLogin();
		// The screen closes straight after the request is sent, without waiting for the server's
		// reply.
		finish();
	}
	
	public void cancleSmdl (View view){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smdl_qr);
		initTitleView();
		initRwpdView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void initData () {
	}
	
	public final void initRwpdView (){
		rwpdView = findViewById(R.id.rwpdTextView);
	}
	
	public final void initTitleView (){
		LMTitleView titleView = findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});
	}
}
