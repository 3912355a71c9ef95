/*
 * Lets the signed-in user set a new password, typed into two fields. initViews styles the title
 * bar and the submit button by user type and validates both fields on tap. Only when both checks
 * pass does requestPasswordChange post the new password for the current user id. On success, the
 * dialog's confirm button clears the stored session values and restarts at the login screen in a
 * fresh task.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

//修改密码页面
public class PAlterPassActivity extends MyActivity {
    public TextView submitView;
    public EditText passEdit;
    public EditText newPassEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palterpass);

        initViews();
    }

    public final void initViews() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleName("修改密码");
        //设置标题栏左边按钮图片、点击事件
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitView = (TextView) findViewById(R.id.tv_submit);
        newPassEdit = (EditText) findViewById(R.id.et_palterpass_newpass);
        passEdit = (EditText) findViewById(R.id.et_palterpass_pass);

        // A non-numeric user type makes parseInt throw here. Type 11 picks the type11 shape, while
        // 1 and every other value keep type1; for example, 5 gives shape_corner_type1.
        int userType = Integer.parseInt(LMApplication.getUserType());
        int drawableResId = R.drawable.shape_corner_type1;
        drawableResId = userType == 1 ? R.drawable.shape_corner_type1 : drawableResId;
        drawableResId = userType == 11 ? R.drawable.shape_corner_type11 : drawableResId;
        submitView.setBackground(getDrawable(drawableResId));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields need at least 6 characters, counted before trimming, and the texts
                // must then match after trimming; for example, "abcdef " and "abcdef" are accepted
                // as equal.
                if (passEdit.length() < 6) {
                    LMApplication.showToast(PAlterPassActivity.this, "新密码不能少于6位!");
                } else if (newPassEdit.length() < 6) {
                    LMApplication.showToast(PAlterPassActivity.this, "新密码不能少于6位!");
                } else if (!passEdit.getText().toString().trim().equals(newPassEdit.getText().toString().trim())) {
                    LMApplication.showToast(PAlterPassActivity.this, "两次密码不一致!");
                } else {
                    requestPasswordChange();
                }
            }
        });
    }

    public final void requestPasswordChange() {
        Map<String, String> map = new HashMap<>();
        map.put("id", LMApplication.getNewUserId());
        // Only the second field is sent, since the check on tap has already made it equal to the
        // first once trimmed.
        map.put("password", newPassEdit.getText().toString().trim());
        HttpHelper.requestPost(PAlterPassActivity.this, "修改密码", "app/xiuGaiMiMa", map, "正在修改", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String message) {
                switch (type) {
                    case 1:
                        MessageDialog messageDialog = MessageDialog.create(PAlterPassActivity.this);
                        messageDialog.setMessage(message);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Blanks every stored session value before leaving, so the login
                                // screen starts with no remembered user.
                                LMApplication.setPassword("");
                                LMApplication.setUserId("");
                                LMApplication.setUserType("");
                                LMApplication.setUserImage("");
                                LMApplication.setUserName("");
                                LMApplication.setNewUserId("");
                                Intent intent = new Intent(PAlterPassActivity.this, com.ixbeto.DTabSpec.LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops every activity of the
                                // old task, so Back cannot return to screens of the logged-out
                                // user.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("flag", true);
                                startActivity(intent);
                            }
                        });
                        messageDialog.show();
                        break;
                    // Types 2 and 3 only show the message as a toast and keep the entered text for
                    // another try.
                    case 2:
                    case 3:
                        LMApplication.showToast(PAlterPassActivity.this, message);
                        break;
                }
            }
        });
    }
}
