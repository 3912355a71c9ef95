/*
 * Shows a single record fetched by POST on the "ydgkid" intent extra and fills five text views
 * from the JSON answer. onCreate sets up the title bar and binds the views; onResume, which always
 * follows onCreate, then fetches the record each time the screen comes forward. The right title
 * button opens YdgkTjActivity with both ryid and ydgkid, whereas the list screen opens it with
 * ryid and a name. A failed request shows a dialog whose confirm button closes this screen.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 异地管控记录详情 */

public class YdgkjlxqActivity extends MyActivity {

    private TextView startView = null;
    private TextView endView = null;
    private TextView cityView = null;
    private TextView addressView = null;
    private TextView unitView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.tianyou.jinducon.R.layout.activity_yi_di_guan_kong_jl_xiang_qing);
        initTitleBar();
        initScrollView();
        // Views are bound here, before onResume issues the request whose callback writes into
        // them.
        bindViews();
    }

    protected void onResume() {
        super.onResume();
        // Re-fetches on every resume, so the fields are reloaded after returning from
        // YdgkTjActivity or any other screen.
        loadRecord();
    }

    private void initTitleBar() {

        LMTitleView v = (LMTitleView) findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        v.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());

        v.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        v.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        v.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_xiugai);
        v.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YdgkjlxqActivity.this,YdgkTjActivity.class);
                intent.putExtra("ryid",getIntent().getStringExtra("ryid"));
                // Forwards both ids received from the list screen unchanged.
                intent.putExtra("ydgkid",getIntent().getStringExtra("ydgkid"));
                startActivity(intent);
            }
        });
    }

    private void initScrollView() {

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void bindViews() {
        cityView=(TextView) findViewById(com.tianyou.jinducon.R.id.cityTextView);
        startView = (TextView) findViewById(com.tianyou.jinducon.R.id.startTextView);
        endView = (TextView) findViewById(com.tianyou.jinducon.R.id.endTextView);
        addressView = (TextView) findViewById(com.tianyou.jinducon.R.id.dizhiTextView);
        unitView = (TextView) findViewById(com.tianyou.jinducon.R.id.danweiTextView);
    }

    public void loadRecord() {

        Map<String, String> params = new HashMap<>();
        // Only ydgkid is sent; ryid is used here solely to pass on to YdgkTjActivity.
        params.put("ydgkid", getIntent().getStringExtra("ydgkid"));

        final String url = "app/ydgk/getYdgkByYdgkid";
        final String title = "异地管控记录详情";
        final String loadingMsg = "正在加载";
        HttpHelper.requestPost(this, title, url, params, loadingMsg, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                // Code 1 carries the record as a JSON object; codes 2 and 3 carry a message
                // string. Any other code does nothing.
                switch (resultCode) {
                    case 1:
                        try {
                            JSONObject jb = new JSONObject(result);
                            startView.setText(jb.optString("ksrq"));
                            endView.setText(jb.optString("jsrq"));
                            cityView.setText(jb.optString("ydgkxzqhmc"));
                            addressView.setText(jb.optString("ydgkjzd"));
                            unitView.setText(jb.optString("ydgkzxdwmc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                    case 3:
                        // Unlike the list screen's toast, the error here is shown in a modal
                        // dialog, and confirming it finishes this activity.
                        MessageDialog dialog = MessageDialog.create(YdgkjlxqActivity.this);
                        dialog.setMessage(result);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });
    }
}
