/*
 * Collects a feedback entry (title, content and the name of the person entering it) and posts it
 * to app/yjjy/save. save checks the fields in order and stops at the first problem; only when all
 * pass does it send the request. On success the server's message is shown and confirming it closes
 * the screen; on failure the form stays filled so it can be sent again.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

public class YiJianFanKuiActivity extends MyActivity {

	public EditText titleEdit;
	public EditText contentEdit;
	public EditText nameEdit;

	public final void initViews() {
		titleEdit = (EditText) findViewById(R.id.tv_title);
		contentEdit = (EditText) findViewById(R.id.tv_content);
		nameEdit = (EditText) findViewById(R.id.tv_name);
	}

	public final void initTitleBar() {
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				YiJianFanKuiActivity.this.finish();
			}
		});
	}

	public void initData() {
	}

	/**
	 * setContentView must come first because both init methods look up views in this layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yi_jian_fan_kui);
		initTitleBar();
		initViews();
		initData();
	}

	/**
	 * Checks run in order: title, content, special characters in the content, then name. Only the
	 * first failing check is reported. A length below 1 means empty, so text made only of spaces
	 * passes.
	 */
	public void save(View view) {
		if (titleEdit.getText().length() < 1) {
			MessageDialog dialog = MessageDialog.create(this);
			dialog.setMessage("请输入标题");
			dialog.addConfirmButton("确定", null);
			dialog.show();
		} else if (contentEdit.getText().length() < 1) {
			MessageDialog dialog = MessageDialog.create(this);
			dialog.setMessage("请输入内容");
			dialog.addConfirmButton("确定", null);
			dialog.show();
		} else if(LMApplication.containsSpecialChar(contentEdit.getText().toString())){
			LMApplication.showToast(this,"内容不能包含特殊字符！");
		} else if (nameEdit.getText().length() < 1) {
			MessageDialog dialog = MessageDialog.create(this);
			dialog.setMessage("请输入录入人姓名");
			dialog.addConfirmButton("确定", null);
			dialog.show();
		} else {
			// Values are sent exactly as typed, under the keys "bt", "nr" and "lrr".
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("bt", titleEdit.getText().toString());
			parameters.put("nr", contentEdit.getText().toString());
			parameters.put("lrr", nameEdit.getText().toString());

			HttpHelper.requestPost(this, "保存意见反馈记录", "app/yjjy/save",
					parameters, "正在保存", new HttpHelper.ResponseCallback() {
						// 1 = success; 2 and 3 = failure with a message
						@Override
						public void onResult(int result, String message) {
							switch (result) {
							case 1: {
								MessageDialog dialog = MessageDialog
										.create(YiJianFanKuiActivity.this);
								dialog.setMessage(message);
								dialog.addConfirmButton("确定",
										new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												YiJianFanKuiActivity.this
														.finish();
											}
										});
								dialog.show();
								break;
							}
							case 2:
							case 3: {
								// On failure the dialog's confirm button has no listener, so the
								// activity stays open with the form unchanged.
								MessageDialog dialog = MessageDialog
										.create(YiJianFanKuiActivity.this);
								dialog.setMessage(message);
								dialog.addConfirmButton("确定", null);
								dialog.show();
								break;
							}
							}
						}
					});
		}
	}
}
