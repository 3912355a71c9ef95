/*
 * Shows the details of one residence-change request together with the requester's basic profile,
 * and lets the reviewer send it on as approved or rejected. Both lookups read their keys, bgid and
 * ryid, from the launching Intent and run again on every onResume, each filling its own set of
 * views from the JSON it gets back. The shzt value in the detail response decides which bottom
 * section is visible and how the status line reads. The two buttons forward the same Intent extras
 * to ShenHeActivity with different type values and then close this screen.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 居住地-社工-信息详情
 *
 */
public class JuZhuDiSGXiangQingActivity extends MyActivity implements View.OnClickListener{

    /**
     * Views are bound in initViews, which onCreate runs before onResume can send any request, so
     * the callbacks can write straight into these fields.
     */
    private TextView evaluateText;
    private TextView nameText;
    private TextView typesText;
    private TextView householdText;
    private CircleImageView avatarImage;
    private TextView oldCityText;
    private TextView cityText;
    private TextView addressText;
    private TextView applyReasonText;
    private TextView auditStatusText;
    private TextView auditOpinionText;
    private TextView auditorText;
    private TextView auditTimeText;
    private Button suggestButton;
    private Button refuseButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juzhudi_deng_ji_xiang_qing);
        initTitleBar();
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreate means both requests are sent again each time the
        // screen returns to the foreground.
        super.onResume();
        loadChangeDetail();
        loadUserInfo();
    }

    /**
     * Posts the change id and fills the address, reason and audit views. Only result code 1 is
     * handled, so any other code leaves the views as they were.
     */
    private void loadChangeDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("bgid", getIntent().getStringExtra("bgid"));
        HttpHelper.requestPost(this, "居住地变更详情", "app/shiJiJuZhuDiBianGen/jdsgBgListXq",
                params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String content) {
                if (code == 1) {
                    try {
                        // optString returns an empty string for a missing key, so absent fields
                        // show as blank instead of throwing.
                        JSONObject detailObj = new JSONObject(content);
                        oldCityText.setText(detailObj.optString("bgqdz"));
                        cityText.setText(detailObj.optString("bghxzqhmc"));
                        addressText.setText(detailObj.optString("bghxz"));
                        applyReasonText.setText(detailObj.optString("sqyy"));
                        // An empty opinion or auditor name is replaced by placeholder text, so
                        // these two rows are never blank.
                        auditOpinionText.setText(LMApplication.allNotEmpty(detailObj.optString("zgshyj")) ? detailObj.optString("zgshyj") : "暂无意见");
                        auditorText.setText(LMApplication.allNotEmpty(detailObj.optString("shzgxm")) ? detailObj.optString("shzgxm") : "暂无");
                        auditTimeText.setText(detailObj.optString("gxsj"));

                        // Status 1 shows shegongLinearLayout and hides shenheLinearLayout. Every
                        // other value does the reverse, including a missing shzt, which optInt
                        // reads as 0.
                        if (detailObj.optInt("shzt") == 1) {
                            findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                            findViewById(R.id.shegongLinearLayout).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                            findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                        }

                        // Values 1, 3, 5 and 7 share one color, 2, 4, 6 and 8 share another, and 9
                        // and 10 a third. Any value outside 1 to 10 falls to default, which leaves
                        // the label's earlier text and color in place.
                        switch (detailObj.optInt("shzt")) {
                            case 1:
                                auditStatusText.setText("专干待审核");
                                auditStatusText.setTextColor(Color.parseColor("#e8a54c"));
                                break;
                            case 2:
                                auditStatusText.setText("专干审核未通过");
                                auditStatusText.setTextColor(Color.parseColor("#c21915"));
                                break;
                            case 3:
                                auditStatusText.setText("乡镇街道待审核");
                                auditStatusText.setTextColor(Color.parseColor("#e8a54c"));
                                break;
                            case 4:
                                auditStatusText.setText("乡镇街道审核未通过");
                                auditStatusText.setTextColor(Color.parseColor("#c21915"));
                                break;
                            case 5:
                                auditStatusText.setText("区县待审核");
                                auditStatusText.setTextColor(Color.parseColor("#e8a54c"));
                                break;
                            case 6:
                                auditStatusText.setText("区县审核未通过");
                                auditStatusText.setTextColor(Color.parseColor("#c21915"));
                                break;
                            case 7:
                                auditStatusText.setText("接收区县待审核");
                                auditStatusText.setTextColor(Color.parseColor("#e8a54c"));
                                break;
                            case 8:
                                auditStatusText.setText("接收区县审核未通过");
                                auditStatusText.setTextColor(Color.parseColor("#c21915"));
                                break;
                            case 9:
                                auditStatusText.setText("接收区县审核通过");
                                auditStatusText.setTextColor(Color.parseColor("#15c294"));
                                break;
                            case 10:
                                auditStatusText.setText("居住地变更完成");
                                auditStatusText.setTextColor(Color.parseColor("#15c294"));
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, so a body that is not a
                        // JSON object is logged and no view is updated.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the person id and fills the name, zjhm, household address, type and avatar views.
     * Codes 2 and 3 show the response content in a dialog with a single confirm button, code 1
     * fills the views, and any other code is ignored.
     */
    private void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String content) {
                switch (code) {
                    case 2:
                    case 3:
                        MessageDialog messageDialog = MessageDialog.create(JuZhuDiSGXiangQingActivity.this);
                        messageDialog.setMessage(content);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                        break;
                    case 1:
                        try {
                            JSONObject basicObj = new JSONObject(content);
                            nameText.setText(basicObj.optString("xm"));
                            evaluateText.setText(basicObj.optString("zjhm"));
                            householdText.setText(basicObj.optString("hjdDzmc"));
                            typesText.setText(basicObj.optString("ejgkxz"));
                            LMApplication.decodeBase64Image(avatarImage, basicObj.optString("zp"), R.mipmap.default_head);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Both buttons are routed to this activity's onClick, which tells them apart by view id.
     */
    private void initViews() {
        auditStatusText = findViewById(R.id.shztTextView);
        auditOpinionText = findViewById(R.id.shyjTextView);
        auditorText = findViewById(R.id.shrTextView);
        auditTimeText = findViewById(R.id.shsjTextView);

        oldCityText = findViewById(R.id.oldcityTextView);
        cityText = findViewById(R.id.cityTextView);
        addressText = findViewById(R.id.dizhiTextView);
        applyReasonText = findViewById(R.id.sqyyTextView);

        suggestButton = findViewById(R.id.btnSugg);
        refuseButton = findViewById(R.id.btnRefuse);
        suggestButton.setOnClickListener(this::onClick);
        refuseButton.setOnClickListener(this::onClick);

        nameText = findViewById(R.id.tv_nickNames);
        evaluateText = findViewById(R.id.evaluateTextView);
        typesText = findViewById(R.id.typesTextView);
        householdText = findViewById(R.id.hujiTextView);
        avatarImage = findViewById(R.id.userIcoImageView);
    }

    /**
     * The bar takes its color from LMApplication.getUserTypeColor, and tapping the left area only
     * finishes this activity.
     */
    private void initTitleBar() {
        LMTitleView lmTitleView = findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // The two branches send identical extras and differ only in type, which is dz1 for btnSugg
        // and dz2 for btnRefuse. The request id travels under the key id. bghxzqh and sqyy are
        // copied from this activity's own Intent rather than from the loaded detail, so they are
        // null if the caller did not supply them.
        switch (v.getId()) {
            case R.id.btnSugg:
                // 通过
                Intent intent = new Intent(this, ShenHeActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("bgid"));
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                intent.putExtra("bghxzqh", getIntent().getStringExtra("bghxzqh"));
                intent.putExtra("sqyy", getIntent().getStringExtra("sqyy"));
                intent.putExtra("type","dz1");
                startActivity(intent);
                // Finishing here means that closing ShenHeActivity does not lead back to this
                // detail screen.
                finish();
                break;
            case R.id.btnRefuse:
                // 不通过
                Intent intentRefuse = new Intent(this, ShenHeActivity.class);
                intentRefuse.putExtra("id", getIntent().getStringExtra("bgid"));
                intentRefuse.putExtra("ryid", getIntent().getStringExtra("ryid"));
                intentRefuse.putExtra("bghxzqh", getIntent().getStringExtra("bghxzqh"));
                intentRefuse.putExtra("sqyy", getIntent().getStringExtra("sqyy"));
                intentRefuse.putExtra("type","dz2");
                startActivity(intentRefuse);
				finish();
                break;
        }
    }
}
