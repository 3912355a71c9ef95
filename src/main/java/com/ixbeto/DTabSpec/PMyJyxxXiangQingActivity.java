/*
 * Loads one job's details from the app/work/getWorkById endpoint, using the "id" extra that the
 * job list screen passes in, and fills the job and employer text views with the result. onCreate
 * must bind the views in initViews before calling loadJobDetail, since the response callback
 * writes straight into them. Empty text fields are shown through valueOrDefault with a
 * placeholder, while salary has its own check and label. Failures only show a toast, leaving the
 * layout's default texts in place.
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

public class PMyJyxxXiangQingActivity extends MyActivity {
    //    就业信息详情界面
    private JSONArray items = new JSONArray();
    public String jobId;
    // 岗位信息
    public TextView jobNameView;       // 岗位名称
    public TextView salaryView;         // 岗位薪资
    public TextView categoryView;      // 职位类别
    public TextView descriptionView;    // 职位描述
    // 单位信息
    public TextView unitNameView;      // 单位名称
    public TextView unitRegionView;     // 单位行政区划
    public TextView unitAddressView;    // 单位地址
    public TextView qualificationView;  // 任职资格
    public TextView introductionView;   // 公司介绍

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiu_ye_xin_xi_xiang_qing_new);
//        获取上游传来数据
        jobId = getIntent().getExtras().getString("id");

        initViews();
        initData();

        loadJobDetail();
    }

    public final void loadJobDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", jobId);

        HttpHelper.requestPost(PMyJyxxXiangQingActivity.this, "就业信息详情", "app/work/getWorkById", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultType, String response) {
                switch (resultType) {
                    case 1:
                        try {
                            // The body must be a single JSON object; anything else goes to the
                            // catch and leaves every view at its layout default.
                            JSONObject object = new JSONObject(response);

                            // 岗位信息详情
                            jobNameView.setText(valueOrDefault(object.optString("jobName")));
                            categoryView.setText(valueOrDefault(object.optString("positionTypeName")));
                            descriptionView.setText(valueOrDefault(object.optString("jobDescription")));

                            // 单位信息详情
                            unitNameView.setText(valueOrDefault(object.optString("unitName")));
                            unitRegionView.setText(valueOrDefault(object.optString("unitXzqhName")));
                            unitAddressView.setText(valueOrDefault(object.optString("unitAddress")));
                            introductionView.setText(valueOrDefault(object.optString("unitIntroduce")));
                            qualificationView.setText(valueOrDefault(object.optString("qualification")));

                            // 给薪资赋值
                            String salary = object.optString("salary");
                            // Salary skips valueOrDefault because it uses its own label; the
                            // "null" check catches a JSON null, which optString renders as that
                            // text.
                            if (salary == null || "".equals(salary) || "null".equals(salary)) {
                                salaryView.setText("面议");
                            } else
                                salaryView.setText(object.optString("salary"));

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                   case 2:
                         // Both non-success result types show the response text as a toast, and
                         // nothing is retried.
                         LMApplication.showToast(PMyJyxxXiangQingActivity.this, response);
                        break;

                   case 3:
                        LMApplication.showToast(PMyJyxxXiangQingActivity.this, response);
                        break;
                }

            }
        });
    }

    //   值为空时显示“暂无”
    public String valueOrDefault(String value) {
        // Hands the emptiness test to LMApplication.allNotEmpty; any value it rejects is replaced
        // by the fixed placeholder.
        return LMApplication.allNotEmpty(value) ? value : "暂无";
    }

    /**
     * Sets up the title bar, whose back button finishes the activity, and binds the nine detail
     * text views that loadJobDetail fills.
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

//      岗位信息
        jobNameView = (TextView) findViewById(R.id.tv_pmyjyxx_zwmc);
        categoryView = (TextView) findViewById(R.id.tv_pmyjyxx_zwlb);
        descriptionView = (TextView) findViewById(R.id.tv_pmyjyxx_zwms);
        salaryView = (TextView) findViewById(R.id.tv_pmyjyxx_xz);

//      单位信息
        unitNameView = (TextView) findViewById(R.id.tv_pmyjyxx_dwmc);
        unitRegionView = (TextView) findViewById(R.id.tv_pmyjyxx_dwxzqh);
        unitAddressView = (TextView) findViewById(R.id.tv_pmyjyxx_dwdz);
        qualificationView = (TextView) findViewById(R.id.tv_pmyjyxx_rzzg);
        introductionView = (TextView) findViewById(R.id.tv_pmyjyxx_gsjs);
    }

    public final void initData() {
    }
}
