/*
 * Shows one work log, named by the "rzid" extra, as read-only text. The record is fetched again on
 * every onResume. Android runs onResume after onCreate, so the views are bound before the first
 * request. Coming back from the edit screen also refreshes the shown values. From here the user
 * can revoke the log on the server or open the edit screen for the same rzid.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GongZuoRiZhiXiangQingActivity extends MyActivity {
public TextView timeTextView,titleTextView,contentTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_zuo_ri_zhi_xiang_qing);

        this.initTitleView();
        this.initViews();
        this.initData();

    }

    @Override
    public void onResume() {
        super.onResume();
            // Reloading here, rather than only in onCreate, makes edits saved in
            // GongZuoRiZhiUpdateActivity appear when the user returns.
            loadRecord();

    }
    public void chexiao(View v){
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("rzid",getIntent().getStringExtra("rzid"));
        // Posts the rzid to the revoke endpoint. Only a success result gives a dialog whose
        // confirm closes this screen. Failure and timeout show the message with a confirm button
        // that does nothing.
        HttpHelper.requestPost(this, "撤销工作日志", "app/gzrz/cxGzrzByRzid", parameters, "正在撤销", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String message) {
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1: {
                        MessageDialog messageDialog = MessageDialog.create(GongZuoRiZhiXiangQingActivity.this);
                        messageDialog.setMessage(message);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GongZuoRiZhiXiangQingActivity.this.finish();
                            }
                        });
                        messageDialog.show();
                    } break;
                    case 2: {
                        MessageDialog messageDialog = MessageDialog.create(GongZuoRiZhiXiangQingActivity.this);
                        messageDialog.setMessage(message);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                    } break;
                    case 3: {
                        MessageDialog messageDialog = MessageDialog.create(GongZuoRiZhiXiangQingActivity.this);
                        messageDialog.setMessage(message);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                    } break;
                }
            }
        });
    }
    public final void loadRecord() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("rzid",getIntent().getStringExtra("rzid"));
        // Uses the same detail endpoint as the edit screen. A reply that fails to parse as JSON is
        // printed and leaves the views unchanged.
        HttpHelper.requestPost(this, "工作日志详情", "app/gzrz/getGzrzByRzid", parameters, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String message) {
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1: {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // As on the edit screen, the date is cut to its first ten characters.
                            // A shorter "rzrq" is shown as it is.
                            String rzrq = jsonObject.optString("rzrq");
                            timeTextView.setText(rzrq.length() > 10 ? rzrq.substring(0,10) : rzrq);
                            titleTextView.setText(jsonObject.optString("rzbt"));
                            contentTextView.setText(jsonObject.optString("rznr"));
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // Failure and timeout are treated alike: the server message appears as a
                    // toast.
                    case 2:
                    case 3: {
                        LMApplication.showToast(GongZuoRiZhiXiangQingActivity.this, message);
                    }
                    break;
                }
            }
        });
    }

    public final void initViews() {
    timeTextView = (TextView) findViewById(R.id.timeTextView);
    titleTextView = (TextView) findViewById(R.id.rzbtTextView);
    contentTextView = (TextView) findViewById(R.id.conTextView);
    }

    public void initData() {

    }

    public final void initTitleView() {
        LMTitleView titleView = (LMTitleView)this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongZuoRiZhiXiangQingActivity.this.finish();
            }
        });
    }

    public void xiugai(View v) {
        Intent intent = new Intent(this, GongZuoRiZhiUpdateActivity.class);
        // Passing the rzid on puts the edit screen into edit mode, as long as the value is
        // non-empty.
        intent.putExtra("rzid",getIntent().getStringExtra("rzid"));
        startActivity(intent);
    }
}
