/*
 * Shows one detail record. onCreate reads the id extra into recordId and binds the title bar and
 * three text views. loadDetail then posts that id to app/zcxx/getZcxxById and fills the views from
 * the response. Each value passes through formatOrDefault, so a value that
 * LMApplication.allNotEmpty rejects is shown as a fixed placeholder text instead.
 */
package com.ixbeto.DTabSpec;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZcxxXiangQingActivity extends MyActivity {
    public TextView jobNameView, jobTypeView, jobSalaryView;
    JSONArray jaAllData = new JSONArray();
    public String recordId;
    /**
     * Returns value unchanged when LMApplication.allNotEmpty accepts it, otherwise the fixed
     * placeholder string.
     */
    public String formatOrDefault(String value) {
        return LMApplication.allNotEmpty(value) ? value : "暂无";
    }

    /**
     * Passes null where the other screens pass a loading message. On state 1 the response is
     * parsed as one JSON object, and bt, gxsj and nr go into the three views in that order. States
     * 2 and 3 show the response as a toast and leave the views as they were.
     */
    public final void loadDetail() {
        Map<String, String> pamars = new HashMap<>();
        pamars.put("id", recordId);
        HttpHelper.requestPost(this, "就业信息详情", "app/zcxx/getZcxxById", pamars, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String responseText) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject jaData = new JSONObject(responseText);
                            jobNameView.setText(formatOrDefault(jaData.optString("bt")));
                            jobTypeView.setText(formatOrDefault(jaData.optString("gxsj")));
                            jobSalaryView.setText(formatOrDefault(jaData.optString("nr")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        LMApplication.showToast(ZcxxXiangQingActivity.this, responseText);
                        break;
                    case 3:
                        LMApplication.showToast(ZcxxXiangQingActivity.this, responseText);
                        break;
                }
            }
        });
    }

    /**
     * Wires the back area to finish and binds the three text views. It must run before loadDetail,
     * whose callback writes into them.
     */
    public final void initViews() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        jobNameView = (TextView) findViewById(R.id.tv_pmyjyxx_zwmc);
        jobTypeView = (TextView) findViewById(R.id.tv_pmyjyxx_zwlb);
        jobSalaryView = (TextView) findViewById(R.id.tv_pmyjyxx_xz);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zheng_ce_xin_xi_xiang_qing);
        // recordId must be set before loadDetail, which sends it as the id parameter.
        recordId = getIntent().getExtras().getString("id");
        initViews();
        initData();
        loadDetail();
    }

    public final void initData() {


    }
}
