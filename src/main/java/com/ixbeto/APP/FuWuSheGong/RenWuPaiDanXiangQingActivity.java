/*
 * Shows one dispatched task, fetched by the "id" extra, and lets the user open the completion
 * form. loadDetail posts "rwid", fills the seven text views from the JSON reply and switches which
 * of two layouts is visible by status. The completion button starts RenWuPaiDanSubmitActivity with
 * the id and the displayed dispatch time. After that screen closes, the reload in onResume brings
 * in the new state.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenWuPaiDanXiangQingActivity extends MyActivity {

    public TextView titleView;
    public TextView publisherView;
    public TextView dispatchTimeView;
    public TextView deadlineView;
    public TextView completeTimeView;
    public TextView statusView;
    public TextView detailView;

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenWuPaiDanXiangQingActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The submit screen's result, including request code 2, is not read here; the refreshed
        // data comes from the reload in onResume.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ren_wu_pai_dan_xiang_qing);

        initTitleBar();
        initViews();
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so opening the screen sends two detail
        // requests. Later resumes, such as returning from the submit screen, refresh the fields.
        loadDetail();

    }

    public final void loadDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("rwid", getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "任务派单详情", "app/KhRwpd/chaXunPaiDanXiangQing", map, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String message) {
                switch (code) {
                    case 1: {
                        try {
                            // optString returns an empty string for a missing key, so absent
                            // fields show blank and a missing status is treated as not "1".
                            JSONObject jsonObject = new JSONObject(message);
                            titleView.setText(jsonObject.optString("rwms"));
                            publisherView.setText(jsonObject.optString("fbr"));
                            dispatchTimeView.setText(jsonObject.optString("pdsj"));
                            deadlineView.setText(jsonObject.optString("rwjzsj"));
                            completeTimeView.setText(jsonObject.optString("wcsj"));
                            // Status "1" shows the not-finished label and the shegongLinearLayout
                            // section. Any other value shows the finished label and
                            // wanchenLinearLayout instead.
                            statusView.setText(jsonObject.optString("status").equals("1") ? "未完成" : "已完成");
                            if (jsonObject.optString("status").equals("1")) {
                                findViewById(R.id.wanchenLinearLayout).setVisibility(View.GONE);
                                findViewById(R.id.shegongLinearLayout).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.wanchenLinearLayout).setVisibility(View.VISIBLE);
                                findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                            }
                            detailView.setText(jsonObject.optString("wcxq"));

                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the views keep whatever text
                            // they had before.
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Codes 2 and 3 show the server message; other codes leave the screen
                    // unchanged.
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(RenWuPaiDanXiangQingActivity.this);
                        dialog.setMessage(message);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    }

                }
            }
        });
    }

    public final void initViews() {
        ScrollView scrollView = findViewById(com.tianyou.jinducon.R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
        titleView = findViewById(R.id.titlesTextView);
        publisherView = findViewById(R.id.fbrTextView);
        dispatchTimeView = findViewById(R.id.pdsjTextView);
        deadlineView = findViewById(R.id.ywcsjTextView);
        completeTimeView = findViewById(R.id.wcsjTextView);
        statusView = findViewById(R.id.wcztTextView);
        detailView = findViewById(R.id.wcxqTextView);

        Button wanchengButton = findViewById(R.id.btnWanChen);
        wanchengButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent chongzhi = new Intent(RenWuPaiDanXiangQingActivity.this, RenWuPaiDanSubmitActivity.class);
                chongzhi.putExtra("id", getIntent().getStringExtra("id"));
                // Read from the view at click time, so it is whatever loadDetail last wrote there.
                // If it is not a date, the submit screen's day check fails and saving is refused.
                chongzhi.putExtra("pdsj",dispatchTimeView.getText().toString());
                RenWuPaiDanXiangQingActivity.this.startActivityForResult(chongzhi, 2);
            }
        });
    }
}
