/*
 * Shows one 异地管控 record, whose id arrives as the intent extra "id", and lets the viewer act on it
 * according to the current user type. onCreate sets the layout, then sets up the title bar,
 * buttons and text views once. After that, onResume posts to "app/ydgk/getYdgkByYdgkid" each time
 * the screen comes to the front; for user type "1" it also posts to "app/jbxx/getJbxxByRyid". The
 * callbacks fill the bound views from the JSON replies, and the detail's shzt value picks the
 * status label, its colour and which action panel is visible. Button taps either open
 * ShenHeActivity or the edit screen with the same id, or post a cancel to "app/ydgk/cx".
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.ShenHeActivity;
import com.tianyou.jinducon.R;
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 异地管控详情
 */
public class YiDiGuanKongXiangQingActivity extends MyActivity implements View.OnClickListener {


    /**
     * These public view fields are set by initButtons and bindViews during onCreate, and the
     * network callbacks write into them. Both setup methods must therefore have run before any
     * reply arrives.
     */
    public Button suggestButton;
    public Button refuseButton;
    public Button alterButton;
    public Button cancelButton;
    public TextView startDateText;
    public TextView endDateText;
    public TextView cityText;
    public TextView addressText;
    public TextView unitText;
    public TextView opinionText;
    public TextView statusText;
    public TextView reviewerText;
    public TextView reviewTimeText;
    public TextView nickNameText;
    public TextView idCardText;
    public TextView typesText;
    public TextView hujiText;
    public CircleImageView avatarImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_di_guan_kong_xiang_qing);
        // All three setup calls only look up views in the layout set just above, so setContentView
        // has to come first.
        initTitleBar();
        initButtons();
        bindViews();
    }


    @Override
    public void onResume() {
        // Loading happens here rather than in onCreate, so the record is fetched again whenever
        // the user comes back. One case is after the btnAlter edit screen, which this activity
        // starts without finishing itself.
        super.onResume();
        if (LMApplication.getUserType().equals("1")) {
            // Only user type "1" sees the person block and triggers the extra person request. For
            // other types the block keeps whatever visibility the layout gives it.
            findViewById(R.id.userinfoLinearLayout).setVisibility(View.VISIBLE);
            loadUserInfo();
        }
        loadDetail();
    }

    /**
     * 异地管控撤销
     */
    public final void cancelControl() {
        // The record id comes from the launching intent. The ryid sent is the logged-in user's
        // remarks value, whereas loadUserInfo takes ryid from the intent.
        Map<String, String> params = new HashMap<>();
        params.put("ydgkid", getIntent().getStringExtra("id"));
        params.put("ryid", LMApplication.getUserRemarks());
        HttpHelper.requestPost(this, "异地管控撤销", "app/ydgk/cx", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String returnString) {
                // On code 1 the reply text is shown and confirming it closes this screen. Codes 2
                // and 3 show the text with a plain button that has no listener, and the screen
                // stays open.
                switch (resultCode) {
                    case 1:
                        MessageDialog messageDialog = MessageDialog.create(YiDiGuanKongXiangQingActivity.this);
                        messageDialog.setMessage(returnString);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog.show();
                        break;
                    case 2:
                    case 3:
                        MessageDialog messageDialog1 = MessageDialog.create(YiDiGuanKongXiangQingActivity.this);
                        messageDialog1.setMessage(returnString);
                        messageDialog1.addConfirmButton("确定", null);
                        messageDialog1.show();
                        break;
                }
            }
        });
    }


    //加载管控详情
    public void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("ydgkid", getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "管控详情", "app/ydgk/getYdgkByYdgkid", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String returnString) {
                // Code 1 parses the reply as one JSON object. Codes 2 and 3 show the reply text,
                // and confirming closes the screen, since there is then no record to display.
                switch (resultCode) {
                    case 1:
                        try {
                            JSONObject jsObject = new JSONObject(returnString);
                            // optString gives an empty string for an absent key, so missing dates
                            // or places leave the field blank instead of throwing.
                            startDateText.setText(jsObject.optString("ksrq"));
                            endDateText.setText(jsObject.optString("jsrq"));
                            cityText.setText(jsObject.optString("ydgkxzqhmc"));
                            addressText.setText(jsObject.optString("ydgkjzd"));
                            unitText.setText(jsObject.optString("ydgkzxdwmc"));
                            LMApplication.allNotEmpty(new String[]{jsObject.optString("zgshyj")});
                            // Reviewer name and review time fall back to 暂无 when the value is
                            // empty. Each value is wrapped in a one-element array for the
                            // allNotEmpty check.
                            reviewerText.setText(LMApplication.allNotEmpty(new String[]{jsObject.optString("shzgxm")}) ? jsObject.optString("shzgxm") : "暂无");
                            reviewTimeText.setText(LMApplication.allNotEmpty(new String[]{jsObject.optString("zgshsj")}) ? jsObject.optString("zgshsj") : "暂无");
                            // shzt is read as text and parsed to an int. Only 0, 1 and 2 are
                            // handled; any other number leaves the label, colour and panels as
                            // they were.
                            switch (Integer.parseInt(jsObject.optString("shzt"))) {
                                case 0://审批中
                                    statusText.setText("待审核");
                                    statusText.setTextColor(Color.parseColor("#e8a54c"));
                                    // While the record is pending, the review result block is
                                    // hidden. The action panel for the viewer's type is shown:
                                    // shegong for type "1", xidu for any other type.
                                    findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                                    if (LMApplication.getUserType().equals("1")) {
                                        findViewById(R.id.shegongLinearLayout).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1://通过
                                    statusText.setText("审核通过");
                                    statusText.setTextColor(Color.parseColor("#15c294"));
                                    // Once approved, the review block is shown and the viewer's
                                    // action panel is hidden.
                                    findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if (LMApplication.getUserType().equals("1")) {
                                        findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.xiduLinearLayout).setVisibility(View.GONE);
                                    }
                                    break;
                                // Example: shzt "2" seen by a user of type "0" gives the red 审核不通过
                                // label and shows the review block. The xidu panel is made
                                // visible, while a type "1" viewer has the shegong panel hidden.
                                case 2://拒绝
                                    statusText.setText("审核不通过");
                                    statusText.setTextColor(Color.parseColor("#c21915"));
                                    findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if (LMApplication.getUserType().equals("1")) {
                                        findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                            // This is set after the switch, so the opinion line is filled whatever
                            // the status, with 暂无意见 when empty.
                            opinionText.setText(LMApplication.allNotEmpty(new String[]{jsObject.optString("zgshyj")}) ? jsObject.optString("zgshyj") : "暂无意见");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        MessageDialog messageDialog = MessageDialog.create(YiDiGuanKongXiangQingActivity.this);
                        messageDialog.setMessage(returnString);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog.show();
                        break;
                }
            }
        });
    }

    public final void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        // The person id comes from the launching intent, not from the logged-in user.
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String returnString) {
                switch (resultCode) {
                    case 1:
                        try {
                            JSONObject jsObject = new JSONObject(returnString);

                            nickNameText.setText(jsObject.optString("xm"));
                            idCardText.setText(jsObject.optString("zjhm"));
                            hujiText.setText(jsObject.optString("hjdDzmc"));
                            typesText.setText(jsObject.optString("ejgkxz"));
                            // The zp string goes to decodeBase64Image together with the avatar
                            // view and R.mipmap.default_head.
                            LMApplication.decodeBase64Image(avatarImage, jsObject.optString("zp"), R.mipmap.default_head);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        // Codes 2 and 3 here only show the message. The screen stays open with the
                        // detail part unaffected.
                        MessageDialog messageDialog1 = MessageDialog.create(YiDiGuanKongXiangQingActivity.this);
                        messageDialog1.setMessage(returnString);
                        messageDialog1.addConfirmButton("确定", null);
                        messageDialog1.show();
                        break;
                }
            }
        });
    }

    /**
     * All four buttons share this activity's onClick, which tells them apart by view id.
     */
    public final void initButtons() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        alterButton = (Button) findViewById(R.id.btnAlter);
        suggestButton = (Button) findViewById(R.id.btnSugg);
        refuseButton = (Button) findViewById(R.id.btnRefuse);
        suggestButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        alterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btnSugg and btnRefuse both open ShenHeActivity with the record id and differ only in
            // the type extra, gk1 or gk2. This screen then finishes, so Back from ShenHeActivity
            // does not return here.
            case R.id.btnSugg:
                Intent aIntent = new Intent(this, ShenHeActivity.class);
                aIntent.putExtra("id", getIntent().getStringExtra("id"));
                aIntent.putExtra("type", "gk1");
                startActivity(aIntent);
                finish();
                break;
            case R.id.btnRefuse:
                Intent afIntent = new Intent(this, ShenHeActivity.class);
                afIntent.putExtra("id", getIntent().getStringExtra("id"));
                afIntent.putExtra("type", "gk2");
                startActivity(afIntent);
                finish();
                break;
            // The cancel request is posted straight away; the only dialog comes after the server
            // replies.
            case R.id.btnCancel:
                cancelControl();
                break;
            // Of the branches that start a screen, only this one leaves the activity alive
            // underneath.
            case R.id.btnAlter:
                Intent intent = new Intent(this, ShenQinYiDiGuanKongActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Layout ids do not always match the field names; for example, idCardText is bound to
     * evaluateTextView. Check the layout before renaming either one.
     */
    public void bindViews() {
        startDateText = (TextView) findViewById(R.id.startTextView);
        endDateText = (TextView) findViewById(R.id.endTextView);
        cityText = (TextView) findViewById(R.id.cityTextView);
        addressText = (TextView) findViewById(R.id.dizhiTextView);
        unitText = (TextView) findViewById(R.id.danweiTextView);
        opinionText = (TextView) findViewById(R.id.shyjTextView);
        statusText = (TextView) findViewById(R.id.shztTextView);
        reviewerText = (TextView) findViewById(R.id.shrTextView);
        reviewTimeText = (TextView) findViewById(R.id.shsjTextView);
        nickNameText = (TextView) findViewById(R.id.tv_nickNames);
        idCardText = (TextView) findViewById(R.id.evaluateTextView);
        typesText = (TextView) findViewById(R.id.typesTextView);
        hujiText = (TextView) findViewById(R.id.hujiTextView);
        avatarImage = (CircleImageView) findViewById(R.id.userIcoImageView);
    }

    /**
     * The title bar colour follows the current user type, and the back arrow only finishes the
     * activity.
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
