/*
 * Shows a read-only detail screen for one person record, identified by the "ryid" string extra of
 * the launching intent. onCreate sets up the title bar and binds every TextView field to its
 * layout id. Each onResume then posts that id through HttpHelper, so the record is fetched again
 * whenever the screen returns to the foreground. The callback parses the JSON reply and sends each
 * value through setTextOrDefault, which substitutes a placeholder for blank values. bindViews must
 * have run before any reply arrives, since loadDetail writes into the bound fields.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;
import app.http.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanKongRenYuanXiangQingActivity extends MyActivity {
    public TextView nameView;               // 姓名
    public TextView releaseReasonView;
    public TextView graduateDateView;       // 毕业时间
    public TextView zdjbView;
    public TextView numberView;             // 证件号码
    public TextView educationView;          // 文化程度
    public TextView registeredPlaceView;    // 实际居住地区划
    public TextView maritalStatusView;      // 婚姻状况
    public TextView residenceView;          // 居住地详址
    public TextView qqView;                 // QQ号
    public TextView zyjnView;
    public TextView relatedDocView;         // 微信号
    public TextView hukouTypeView;          // 户口类型
    public TextView ethnicityView;          // 民族
    public TextView nationalityView;        // 国籍
    public TextView categoryView;
    public TextView aliasView;
    public TextView politicalView;          // 政治面貌
    public TextView addressView;            // 户籍地
    public TextView aliasTextView;          // 别名曾用名
    public TextView specialTypeView;
    public TextView weiboView;              // 微博号
    public TextView emailView;              // 电子邮箱
    public TextView heightView;             // 身高
    public TextView laborAbilityView;       // 劳动能力
    public TextView phoneView;              // 联系电话
    public TextView birthplaceView;         // 籍贯
    public TextView reasonView;
    public TextView releaseTimeView;
    public TextView controlLevelView;
    public TextView genderView;             // 性别
    public CircleImageView userIconView;    // 头像
    public TextView communityView;          // 社区村居
    public TextView birthDateView;          // 出生日期
    public TextView graduateSchoolView;     // 毕业院校

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_kong_ren_yuan_xiang_qing);

        // Order matters: the views are bound here, and the first loadDetail happens in onResume,
        // which Android calls after onCreate, so the fields exist before any response is written
        // into them.
        initTitleBar();
        bindViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume instead of once in onCreate lets the screen pick up changes
        // made elsewhere, at the cost of a new request each time it becomes visible.
        loadDetail();
    }

    /**
     * 初始化标题栏
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // This is a fully transparent ARGB color, so the divider under the title does not show.
        titleView.setTitleLineViewColor("#00000000");

        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button opens the edit screen; because loadDetail runs in onResume, saved edits
        // show up after navigating back here.
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_xiugai);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMy = new Intent(GuanKongRenYuanXiangQingActivity.this, GuanKongRenYuanXiuGaiActivity.class);
                // Forwards the same ryid extra this screen was opened with, so the edit screen
                // targets the same record; if the extra is absent, null is forwarded.
                intentMy.putExtra("ryid", getIntent().getStringExtra("ryid"));
                startActivity(intentMy);
            }
        });
    }

    /**
     * 将时间戳格式化为年月日
     */
    public final String formatDate(long timestamp) {
        // The pattern uses the device's default locale and time zone, so one timestamp can print
        // as different days in different zones; for example 86400000 ms prints as 1970-01-02 in a
        // UTC zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }

    /**
     * 加载人员详情
     */
    public final void loadDetail() {
        Map<String, String> params = new HashMap<>();
        // The record id is the only request parameter sent.
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(GuanKongRenYuanXiangQingActivity.this, "管控人员详情", "app/jbxx/getJbxxAllByRyid", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String result) {
                // Type 1 carries the JSON body in result. Types 2 and 3 both carry text that is
                // shown as a toast and leave the views unchanged. Any other type is ignored.
                switch (type) {
                    case 1: {
                        try {
                            // Only this constructor can throw JSONException here, since the opt
                            // getters return defaults; a malformed body therefore skips every
                            // update and leaves the previous texts in place.
                            JSONObject userObject = new JSONObject(result);
                            // optString returns an empty string for a missing key instead of
                            // throwing, so an absent field falls through to setTextOrDefault's
                            // placeholder handling.
                            setTextOrDefault(nameView, userObject.optString("xm"));
                            setTextOrDefault(numberView, userObject.optString("zjhm"));
                            setTextOrDefault(addressView, userObject.optString("hjdDzmc"));
                            setTextOrDefault(controlLevelView, userObject.optString("ejgkxz"));
                            setTextOrDefault(communityView, userObject.optString("sqcj"));
                            setTextOrDefault(birthDateView, userObject.optString("csrq"));
                            setTextOrDefault(aliasTextView, userObject.optString("bmch"));
                            setTextOrDefault(hukouTypeView, userObject.optString("hklx"));
                            setTextOrDefault(educationView, userObject.optString("whcd"));
                            setTextOrDefault(maritalStatusView, userObject.optString("hy"));
                            setTextOrDefault(specialTypeView, userObject.optString("xsdplx"));
                            setTextOrDefault(weiboView, userObject.optString("wb"));
                            setTextOrDefault(qqView, userObject.optString("qq"));
                            setTextOrDefault(emailView, userObject.optString("email"));
                            setTextOrDefault(ethnicityView, userObject.optString("mz"));
                            setTextOrDefault(politicalView, userObject.optString("zzmm"));
                            setTextOrDefault(genderView, userObject.optString("xb"));
                            setTextOrDefault(zdjbView, userObject.optString("sfzdjb"));
                            setTextOrDefault(laborAbilityView, userObject.optString("ldnl"));
                            // The unit is appended only to a non-empty value, for example "175"
                            // becomes "175cm". A missing height stays empty, so no bare "cm" is
                            // shown.
                            setTextOrDefault(heightView, userObject.optString("sg").isEmpty() ? "" : userObject.optString("sg") + "cm");
                            setTextOrDefault(phoneView, userObject.optString("lxdh"));
                            setTextOrDefault(nationalityView, userObject.optString("gj"));
                            setTextOrDefault(registeredPlaceView, userObject.optString("sjjzdXzqhMc"));
                            setTextOrDefault(residenceView, userObject.optString("sjjzdXz"));
                            setTextOrDefault(categoryView, userObject.optString("xsdpzl"));
                            // The wx value goes into relatedDocView, which bindViews binds to
                            // wechatTextView.
                            setTextOrDefault(relatedDocView, userObject.optString("wx"));
                            setTextOrDefault(birthplaceView, userObject.optString("jg"));
                            setTextOrDefault(zyjnView, userObject.optString("zyjn"));
                            setTextOrDefault(graduateSchoolView, userObject.optString("byyx"));
                            setTextOrDefault(reasonView, userObject.optString("sdyy"));
                            setTextOrDefault(releaseTimeView, userObject.optString("jtsj"));
                            setTextOrDefault(releaseReasonView, userObject.optString("jyyy"));
                            setTextOrDefault(aliasView, userObject.optString("xgtd"));
                            // The zp string is handed to LMApplication.decodeBase64Image, with
                            // default_head passed as the fallback image resource.
                            LMApplication.decodeBase64Image(userIconView, userObject.optString("zp"), R.mipmap.default_head);

                            // bysj is read as a millisecond timestamp with 0 as the default, so a
                            // missing key and a literal 0 both go through the null branch. Any
                            // other value, for example 1500000000000, is formatted by formatDate.
                            if (userObject.optLong("bysj", 0) == 0) {
                                setTextOrDefault(graduateDateView, null);
                            } else {
                                setTextOrDefault(graduateDateView, formatDate(userObject.optLong("bysj")));
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged; unlike types 2 and 3, the user gets no
                            // toast.
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2:
                        LMApplication.showToast(GuanKongRenYuanXiangQingActivity.this, result);
                        break;
                    case 3:
                        LMApplication.showToast(GuanKongRenYuanXiangQingActivity.this, result);
                        break;
                }
            }
        });
    }

    /**
     * Looks up every field in the layout set by setContentView in onCreate, so it must run after
     * that call. Several fields are bound to ids named differently from the field, so check the id
     * here rather than the field name when changing the layout.
     */
    public final void bindViews() {
        nameView = (TextView) findViewById(R.id.nameTextView);
        userIconView = (CircleImageView) findViewById(R.id.userIcoImageView);
        numberView = (TextView) findViewById(R.id.numberTextView);
        addressView = (TextView) findViewById(R.id.addressTextView);
        controlLevelView = (TextView) findViewById(R.id.ejgkxzTextView);
        birthDateView = (TextView) findViewById(R.id.csrqTextView);
        aliasTextView = (TextView) findViewById(R.id.biemingTextView);
        hukouTypeView = (TextView) findViewById(R.id.hklxTextView);
        educationView = (TextView) findViewById(R.id.whcdTextView);
        registeredPlaceView = (TextView) findViewById(R.id.sjjzdTextView);
        maritalStatusView = (TextView) findViewById(R.id.hyzkTextView);
        specialTypeView = (TextView) findViewById(R.id.xsdplxTextView);
        weiboView = (TextView) findViewById(R.id.weiboTextView);
        qqView = (TextView) findViewById(R.id.qqTextView);
        ethnicityView = (TextView) findViewById(R.id.minzuTextView);
        politicalView = (TextView) findViewById(R.id.zzmmTextView);
        genderView = (TextView) findViewById(R.id.sexTextView);
        heightView = (TextView) findViewById(R.id.shengaoTextView);
        phoneView = (TextView) findViewById(R.id.lxdhTextView);
        nationalityView = (TextView) findViewById(R.id.guojiTextView);
        residenceView = (TextView) findViewById(R.id.sjjzdxzTextView);
        categoryView = (TextView) findViewById(R.id.xsdpzlTextView);
        relatedDocView = (TextView) findViewById(R.id.wechatTextView);
        emailView = (TextView) findViewById(R.id.emailTextView);
        communityView = (TextView) findViewById(R.id.sqcjTextView);
        birthplaceView = (TextView) findViewById(R.id.jiguanTextView);
        zyjnView = (TextView) findViewById(R.id.zyjnTextView);
        zyjnView = (TextView) findViewById(R.id.zyjnTextView);
        graduateSchoolView = (TextView) findViewById(R.id.byyxTextView);
        graduateDateView = (TextView) findViewById(R.id.bysjTextView);
        reasonView = (TextView) findViewById(R.id.sdyyTextView);
        releaseTimeView = (TextView) findViewById(R.id.jtsjTextView);
        releaseReasonView = (TextView) findViewById(R.id.jyyyTextView);
        aliasView = (TextView) findViewById(R.id.xgtdTextView);
        zdjbView = (TextView) findViewById(R.id.zdjbTextView);
        laborAbilityView = (TextView) findViewById(R.id.ldnlTextView);
    }

    public void initData() {
    }

    public GuanKongRenYuanXiangQingActivity() {
        Calendar.getInstance(Locale.CHINA);
    }

    /**
     * Every field update in loadDetail goes through this method. The value is shown only when
     * LMApplication.allNotEmpty accepts it; otherwise the fixed placeholder text is set. The view
     * must already be bound, which is why bindViews has to run before loadDetail.
     */
    public void setTextOrDefault(TextView view, String value) {
        if (LMApplication.allNotEmpty(new String[]{value})){
            view.setText(value);
        } else {
            view.setText("暂无");
        }
    }
}
