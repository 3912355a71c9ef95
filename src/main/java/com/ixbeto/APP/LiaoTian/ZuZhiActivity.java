/*
 * Shows the signed-in user's name and the newSsxzjd value returned by app/getUserByUserId for the
 * current new user id. The request starts in onCreate, and its callback fills the two text views.
 */
package com.ixbeto.APP.LiaoTian;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.http.HttpHelper;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织页面：社工所属的乡镇街道
 */
public class ZuZhiActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zu_zhi);
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // A fully transparent colour hides the title bar's bottom line.
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setTitleName("组织");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final TextView nameText = (TextView) findViewById(R.id.nameTextView);
        final TextView contentText = (TextView) findViewById(R.id.contentTextView);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("userId", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "组织", "app/getUserByUserId", maps, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String msg) {
                // Any result other than 1 shows the message as a toast and leaves both text views
                // untouched.
                if (result != 1) {
                    LMApplication.showToast(ZuZhiActivity.this, msg);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Missing keys show as empty text because optString returns an empty string.
                    nameText.setText(jsonObject.optString("userName"));
                    contentText.setText(jsonObject.optString("newSsxzjd"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
