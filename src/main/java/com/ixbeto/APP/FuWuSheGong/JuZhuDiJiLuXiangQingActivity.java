/*
 * Shows the detail of one residence change record, identified by the bgid and ryid extras that the
 * list screen puts in its intent. Each onResume sends two independent POST requests: loadUserInfo
 * fills the person fields from ryid, and loadRecordDetail fills the change fields from bgid. Views
 * are bound in onCreate by initViews, which runs before onResume, so the callbacks find their
 * fields set. A failure in either request shows its own MessageDialog with the returned text,
 * without affecting the other request.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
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

/** 居住地记录详情*/
public class JuZhuDiJiLuXiangQingActivity extends MyActivity {

    /**
     * nameView through iconView are filled by loadUserInfo; typeView through shztView are filled
     * by loadRecordDetail.
     */
    public TextView nameView;
    public TextView evaluateView;
    public TextView zhuangtaiTextView;
    public TextView hujiTextView;
    public CircleImageView iconView;
    public TextView typeView;
    public TextView jfsjView;
    public TextView addressView;
    public TextView shztView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ju_zhu_di_ji_lu_xiang_qing);
        initTitle();
        initScrollView();
        initViews();
    }

    /**
     * Both requests are sent on every resume, not only on creation, so returning to this screen
     * reloads the data.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
        loadRecordDetail();
    }

    public void loadRecordDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // bgid as the list screen put it into the intent; getStringExtra gives null here if the
        // extra is absent.
        params.put("bgid", getIntent().getStringExtra("bgid"));
        // A message string is passed where the list request passes null.
        HttpHelper.requestPost(this, "居住地变更记录详情", "app/shiJiJuZhuDiBianGen/jdsgBgLsjlXq", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                switch (state) {
                    case 1:
                        try {
                            // The keys gxsj, bghxz, bgqdz and shztStr are read with optString, so
                            // a key absent from the object does not throw.
                            JSONObject record = new JSONObject(result);
                            jfsjView.setText(record.optString("gxsj"));
                            typeView.setText(record.optString("bghxz"));
                            addressView.setText(record.optString("bgqdz"));
                            shztView.setText(record.optString("shztStr"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        // States 2 and 3 are handled alike: the returned text is shown in a dialog
                        // with one confirm button whose listener does nothing.
                        MessageDialog dialog = MessageDialog.create(JuZhuDiJiLuXiangQingActivity.this);
                        dialog.setMessage(result);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });
    }

    public final void loadUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // ryid comes from the same intent as bgid; the list screen sets both from the tapped
        // record.
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(result);
                            nameView.setText(object.optString("xm"));
                            evaluateView.setText(object.optString("zjhm"));
                            hujiTextView.setText(object.optString("hjdDzmc"));
                            zhuangtaiTextView.setText(object.optString("ejgkxz"));

                            // The avatar is filled the same way as in the list cells, with
                            // default_head passed alongside the zp string.
                            LMApplication.decodeBase64Image(iconView, object.optString("zp"), R.mipmap.default_head);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        MessageDialog dialog = MessageDialog.create(JuZhuDiJiLuXiangQingActivity.this);
                        dialog.setMessage(result);
                        // Same dialog as in loadRecordDetail, but here the confirm button is given
                        // a null listener.
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                }
            }
        });
    }

    public final void initTitle() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void initScrollView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Hands the scroll view to LMApplication.scrollToTop once, at creation.
        LMApplication.scrollToTop(scrollView);
    }

    /**
     * Binds the nine views by id; this must happen before either request's callback runs, which
     * onCreate ensures by calling it ahead of onResume.
     */
    public void initViews() {
        nameView = (TextView) findViewById(R.id.tv_nickNames);
        evaluateView = (TextView) findViewById(R.id.evaluateTextView);
        zhuangtaiTextView = (TextView) findViewById(R.id.zhuangtaiTextView);
        hujiTextView = (TextView) findViewById(R.id.hujiTextView);
        iconView = (CircleImageView) findViewById(R.id.userIcoImageView);
        typeView = (TextView) findViewById(R.id.typeTextView);
        jfsjView = (TextView) findViewById(R.id.jfsjTextView);
        addressView =  (TextView) findViewById(R.id.dizhiTextView);
        shztView = (TextView) findViewById(R.id.shztTextView);
    }
}
