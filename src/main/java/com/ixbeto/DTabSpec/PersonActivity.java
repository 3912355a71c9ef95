/*
 * Shows the signed-in user's avatar, name and account from values stored in LMApplication, and
 * links to account binding and password change. Logging out passes through a confirmation dialog
 * to logout, which clears the stored session and restarts at LoginActivity.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

//我的信息：头像、姓名、账号，账号绑定、修改密码、退出登录
public class PersonActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		titleView.setTitleName("我的信息");
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The values are read once at creation, so changes made on the linked screens appear only
		// when this screen is opened again.
		LMApplication.decodeBase64Image((ImageView) findViewById(R.id.iv_pinfo_person), LMApplication.getUserImage(), R.mipmap.default_head);
		((TextView) findViewById(R.id.tv_pinfo_name)).setText(LMApplication.getUserName());
		((TextView) findViewById(R.id.tv_pinfo_nick)).setText("账号：" + LMApplication.getAccount());
		findViewById(R.id.accountRelativeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonActivity.this, PAccountActivity.class));
			}
		});
		findViewById(R.id.alterPassRelativeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonActivity.this, PAlterPassActivity.class));
			}
		});
		findViewById(R.id.exitLoginRelativeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog dialog = MessageDialog.create(PersonActivity.this);
				dialog.setMessage("是否退出登录");
				dialog.addConfirmButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logout();
					}
				});
				dialog.addCancelButton("取消", null);
				dialog.show();
			}
		});
	}

	//与修改密码后的退出相同：清除登录信息，回到登录页且不再自动登录
	public final void logout() {
		// The account is not cleared, so the login screen can still prefill it. The password is
		// cleared, so the stored credentials no longer pass the auto-login check.
		LMApplication.setPassword("");
		LMApplication.setUserId("");
		LMApplication.setUserType("");
		LMApplication.setUserImage("");
		LMApplication.setUserName("");
		LMApplication.setNewUserId("");
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK drops every screen of the task, this one included, and starts
		// LoginActivity as the only one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// LoginActivity reads this extra and skips its automatic login when it is true.
		intent.putExtra("flag", true);
		startActivity(intent);
	}
}
