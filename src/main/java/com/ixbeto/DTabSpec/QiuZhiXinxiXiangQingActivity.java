/*
 * Shows one job-seeking record, fetched by the "id" intent extra, and lets the user edit it,
 * withdraw it, or forward it to ShenHeActivity with one of two type codes. onResume reloads the
 * record each time the screen becomes visible, so returning from the edit screen refreshes the
 * text and the reply panel. Withdrawing is a two-step chain: onClick sets cancelAfterLoad and
 * calls loadDetail, whose callback reads the fresh hfzt and only then calls cancelApplication. The
 * hfzt field and the cancelAfterLoad flag are the state shared between the click handler and the
 * network callbacks.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.ShenHeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

// 求职信息详情页
public class QiuZhiXinxiXiangQingActivity extends MyActivity implements View.OnClickListener{
    private TextView qzhfTextView;
    private LinearLayout qzhfLinearLayout;
    private TextView qzmsTextView;
    private TextView qzsjTextView;
    private TextView zyjnTextView;
    /**
     * Set from each successful detail load; "0" is the only value that hides the reply panel and
     * allows withdrawal.
     */
    private String hfzt;//回复状态
    /**
     * Set only by the cancel button and cleared at the start of the next detail response, so one
     * tap can lead to at most one withdrawal check.
     */
    private boolean cancelAfterLoad;
    private Button btnAlter;
    private Button btnCancel;
    private LinearLayout xiduLinearLayout;
    private Button btnSugg;
    private Button btnRefuse;
    private JSONArray optionsArray = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_qiu_zhi_xin_xi_xiang_qing);
        // Views are looked up here, before onResume runs loadDetail, because the response callback
        // writes into these fields.
        initTitleBar();
        initButtons();
        initViews();
    }

    //加载求职信息详情接口内容
    public final void loadDetail(){
        Map<String,String> params = new HashMap<>();
        // The same id extra keys the detail request, the delete request and every screen opened
        // from this one.
        params.put("id",getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "求职信息详情", "app/qz/getQzById", params,
        "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String resultText) {
                // The flag is copied and cleared before the result code is checked, so a failed
                // request or a JSON error still resets it and a later plain reload will not
                // withdraw.
                boolean doCancel = cancelAfterLoad;
                cancelAfterLoad = false;
                switch (resultCode){
                    case 1:
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(resultText);
                            qzmsTextView.setText(jsonObject.optString("qzms"));
                            qzsjTextView.setText(jsonObject.optString("qzsj"));
                            zyjnTextView.setText(jsonObject.optString("zyjnStr"));
                            // optString gives an empty string for a missing key, which is not "0",
                            // so a response without hfzt shows the reply panel and blocks
                            // withdrawal.
                            hfzt = jsonObject.optString("hfzt");
                            // A cancel tap reloads the detail first, so this check sees the reply
                            // state the server has now.
                            if (doCancel) {
                                if ("0".equals(hfzt)){
                                    cancelApplication();
                                }else {
                                    Toast toast = Toast.makeText(QiuZhiXinxiXiangQingActivity.this, "该信息已经被回复，不可以进行撤销操作！", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                            if ("0".equals(hfzt)){
                                qzhfLinearLayout.setVisibility(View.GONE);
                            }else {
                                qzhfLinearLayout.setVisibility(View.VISIBLE);
                                qzhfTextView.setText(jsonObject.optString("hfnr"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Codes 2 and 3 show the server text in a dialog whose button just closes it;
                    // any other code is ignored.
                    case 2:
                    case 3:
                        MessageDialog messageDialog = MessageDialog.create(QiuZhiXinxiXiangQingActivity.this);
                        messageDialog.setMessage(resultText);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        messageDialog.show();
                        break;
                }
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // 初始化按钮
    public final void initButtons() {

        ScrollView scrollView = findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);

//       信息修改、推荐等按钮
        btnCancel = findViewById(com.tianyou.jinducon.R.id.btnCancel);
        btnAlter = findViewById(com.tianyou.jinducon.R.id.btnAlter);
        btnSugg = findViewById(com.tianyou.jinducon.R.id.btnSugg);
        btnRefuse = findViewById(com.tianyou.jinducon.R.id.btnRefuse);

        btnSugg.setOnClickListener(this);
        btnAlter.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and after returning from any screen opened here, so the shown
        // record is re-fetched; this path leaves cancelAfterLoad untouched.
        loadDetail();
    }
    public void initViews() {
        qzhfTextView = findViewById(com.tianyou.jinducon.R.id.qzhfTextView);
        qzmsTextView = findViewById(com.tianyou.jinducon.R.id.qzmsTextView);
        qzsjTextView = findViewById(com.tianyou.jinducon.R.id.qzsjTextView);
        zyjnTextView = findViewById(com.tianyou.jinducon.R.id.zyjnTextView);
        qzhfLinearLayout = findViewById(com.tianyou.jinducon.R.id.qzhfLinearLayout);
        xiduLinearLayout = findViewById(com.tianyou.jinducon.R.id.xiduLinearLayout);

        //       设置按钮区域的可视性
        if (LMApplication.getUserType().equals("11"))
            xiduLinearLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case com.tianyou.jinducon.R.id.btnCancel:
                // Withdrawal is not sent directly; the flag makes the next detail response decide,
                // e.g. hfzt "0" calls cancelApplication, while hfzt "1" only shows the long toast.
                cancelAfterLoad = true;
                loadDetail();
               break;
            case com.tianyou.jinducon.R.id.btnAlter:
                // No request code is used; the edited record is picked up by the reload in
                // onResume when the user comes back.
                Intent alter = new Intent(this,SjskQzxxXiuGaiActivity.class);
                alter.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(alter);
                break;
            case com.tianyou.jinducon.R.id.btnSugg:
               // The suggest and refuse buttons open the same screen and differ only in the type
               // extra; this screen finishes so the back key does not return to it.
               intent = new Intent(this, ShenHeActivity.class);
               intent.putExtra("id",getIntent().getStringExtra("id"));
               intent.putExtra("type","nj1");
               startActivity(intent);
               finish();
                break;
            case com.tianyou.jinducon.R.id.btnRefuse:
                intent = new Intent(this, ShenHeActivity.class);
                intent.putExtra("id",getIntent().getStringExtra("id"));
                intent.putExtra("type","nj2");
                startActivity(intent);
                finish();
                break;
        }
    }

    //取消申请,后台接口是直接进行数据删除的，所以这个信息也就没了
    public final void cancelApplication(){
        Map<String,String> params = new HashMap<>();
        params.put("id",getIntent().getStringExtra("id"));
        // Called only from the detail callback after hfzt was just read as "0", so the delete is
        // sent against the latest reply state.
        HttpHelper.requestPost(this, "撤销求职信息", "app/qz/deleteQzById", params,
                "正在提交", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, String resultText) {
                        switch (resultCode){
                            // On success the confirm button finishes this screen, because the
                            // record it shows has been removed; the error dialog below leaves the
                            // screen open.
                            case 1:
                                MessageDialog dialog = MessageDialog.create(QiuZhiXinxiXiangQingActivity.this);
                                dialog.setMessage(resultText);
                                dialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                dialog.show();
                                break;
                            case 2:
                            case 3:
                                MessageDialog messageDialog = MessageDialog.create(QiuZhiXinxiXiangQingActivity.this);
                                messageDialog.setMessage(resultText);
                                messageDialog.addConfirmButton("确定", null);
                                messageDialog.show();
                                break;
                        }
                    }
                });
    }
}
