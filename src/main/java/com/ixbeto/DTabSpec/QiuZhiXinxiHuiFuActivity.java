/*
 * Shows one record, named by the "id" intent extra, with its reply state, and lets the user submit
 * a reply or move to other screens. onResume calls loadDetail, which posts to "app/qz/getQzById",
 * fills the text views and stores the record's hfzt value in status. When hfzt is "0" the reply
 * input layouts are shown; otherwise the stored reply is shown. All five buttons share onClick,
 * which either starts another activity with the same id, posts the reply through submitReply, or
 * runs the cancel request. A successful submit or cancel closes the screen once its dialog is
 * confirmed.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.ShenHeActivity;
import com.ixbeto.APP.FuWuXiDu.YiDiNiaoJianDenJiActivity;
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiuZhiXinxiHuiFuActivity extends MyActivity implements View.OnClickListener {
    public Button cancelButton,alterButton,refuseButton,suggButton,submitButton;
    /**
     * hfzt value from the latest detail load that parsed, and null until one has. "0" is the only
     * value that lets the cancel request run.
     */
    public String status;
    private JSONArray records = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_qiu_zhi_xin_xi_hui_fu);
        initTitleBar();
        initButtons();
        // Must run before onResume, since loadDetail's callback writes into these views.
        initTextViews();
    }
    @Override
    public void onResume() {
        super.onResume();
        loadDetail();
    }

    public final void initButtons(){
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
        cancelButton=findViewById(com.tianyou.jinducon.R.id.btnCancel);
        alterButton=findViewById(com.tianyou.jinducon.R.id.btnAlter);
        suggButton=findViewById(com.tianyou.jinducon.R.id.btnSugg);
        submitButton=findViewById(com.tianyou.jinducon.R.id.btnSub);
        refuseButton=findViewById(com.tianyou.jinducon.R.id.btnRefuse);
        suggButton.setOnClickListener(this::onClick);
        alterButton.setOnClickListener(this::onClick);
        refuseButton.setOnClickListener(this::onClick);
        cancelButton.setOnClickListener(this::onClick);
        submitButton.setOnClickListener(this::onClick);
    }
    public LinearLayout huifuLayout;
    public void initTextViews() {
        hfText = ((TextView)findViewById(com.tianyou.jinducon.R.id.qzhfTextView));
        qzmsText = ((TextView)findViewById(com.tianyou.jinducon.R.id.qzmsTextView));
        qzsjText = ((TextView)findViewById(com.tianyou.jinducon.R.id.qzsjTextView));
        zyjnText = ((TextView)findViewById(com.tianyou.jinducon.R.id.zyjnTextView));
        replyEdit = (EditText)findViewById(com.tianyou.jinducon.R.id.hdmsEditText);
        qzhfLayout = (LinearLayout)findViewById(com.tianyou.jinducon.R.id.qzhfLinearLayout);
        hfLayout = (LinearLayout)findViewById(com.tianyou.jinducon.R.id.hfLinearLayout);
        huifuLayout = (LinearLayout)findViewById(com.tianyou.jinducon.R.id.huifuLinearLayout);
    }


    public TextView qzmsText,qzsjText,zyjnText,hfText;
    public EditText replyEdit;
    /**
     * Visibility is set only in loadDetail. hfLayout and huifuLayout appear when hfzt is "0", and
     * qzhfLayout appears with the stored reply for any other value.
     */
    public LinearLayout qzhfLayout,hfLayout;
    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    // 弹出对话框设置提交回复
    public final void submitReply() {
        // Checks run in order, and each stops at its first failure with a toast: empty, special
        // characters, then over 300 characters. Lengths count the raw text including spaces, while
        // the posted hfnr is trimmed.
        if(replyEdit.length()<1){
            LMApplication.showToast(this, "请输入求职回复");
            return;
        }
        if(LMApplication.containsSpecialChar(replyEdit.getText().toString())){
            LMApplication.showToast(this, "求职回复不能包含特殊字符！");
            return;
        }
        if(replyEdit.length()>300){
            LMApplication.showToast(this, "求职回复字数不能超过300字！");
            return;
        }
        Map<String, String> postData = new HashMap<String, String>();
        // The id is the intent extra that opened this screen. A missing extra puts null into the
        // map.
        postData.put("id", getIntent().getStringExtra("id"));
        postData.put("hfnr",replyEdit.getText().toString().trim());

        HttpHelper.requestPost(this, "回复求职信息", "app/qz/saveHf", postData, "正在提交", new HttpHelper.ResponseCallback(){

            @Override
            public void onResult(int status, String response) {
                switch(status){
                    case 1: {
                        // On status 1 the response is shown and confirming it closes the screen.
                        // On status 2 or 3 the dialog has no handler, so the typed reply stays.
                        MessageDialog dialog = MessageDialog.create(QiuZhiXinxiHuiFuActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                finish();
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(QiuZhiXinxiHuiFuActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    }
                }
            }

        });
    }
    @Override
    public void onClick(View v) {
        // Suggestion and refuse both open ShenHeActivity with the same id and differ only in the
        // "type" extra, "nj1" or "nj2". Both finish this screen, while alter leaves it on the back
        // stack.
        switch (v.getId()) {
            case com.tianyou.jinducon.R.id.btnSugg:
                Intent intent2 = new Intent(this, ShenHeActivity.class);
                intent2.putExtra("id", getIntent().getStringExtra("id"));
                intent2.putExtra("type", "nj1");
                startActivity(intent2);
                finish();
                break;
            case com.tianyou.jinducon.R.id.btnAlter:
                Intent intent1 = new Intent(this, YiDiNiaoJianDenJiActivity.class);
                intent1.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent1);
                break;
            case com.tianyou.jinducon.R.id.btnRefuse:
                Intent intent3 = new Intent(this, ShenHeActivity.class);
                intent3.putExtra("id", getIntent().getStringExtra("id"));
                intent3.putExtra("type", "nj2");
                startActivity(intent3);
                finish();
                break;
            case com.tianyou.jinducon.R.id.btnCancel:
                loadDetail();
                // The check reads status as it stands when this line runs, set by whichever detail
                // load last completed. null or any value other than "0" shows the toast.
                if("0".equals(status)){
                    cancelUrineCheck();
                }else {
                    Toast.makeText(this, "该记录已经被审核，不可以进行撤销操作！", Toast.LENGTH_LONG).show();
                }
                break;
            case com.tianyou.jinducon.R.id.btnSub:
                submitReply();
                break;
        }
    }
    /**
     * Posts the same id under "jcid" to "app/ydjc/cx". Results are handled as in submitReply,
     * closing the screen after a confirmed success.
     */
    public final void cancelUrineCheck(){
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("jcid",  getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "撤销异地尿检", "app/ydjc/cx", postData, "正在提交", new HttpHelper.ResponseCallback(){

            @Override
            public void onResult(int status, String response) {
                switch(status){
                    case 1: {
                        MessageDialog dialog = MessageDialog.create(QiuZhiXinxiHuiFuActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                finish();
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(QiuZhiXinxiHuiFuActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    }
                }
            }

        });
    }

    /**
     * Runs on every resume and again before each cancel check, posting the id to fetch the
     * record's fields.
     */
    public final void loadDetail(){
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("id", getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "求职信息详情", "app/qz/getQzById", postData, "正在加载", new HttpHelper.ResponseCallback(){

            @Override
            public void onResult(int status, String response) {
                switch(status){
                    case 1: {
                        try {
                            JSONObject temp = new JSONObject(response);
                            // The qualified name is needed because the callback's status parameter
                            // shadows the field.
                            QiuZhiXinxiHuiFuActivity.this.status = temp.optString("hfzt");
                            qzmsText.setText(temp.optString("qzms"));
                            qzsjText.setText(temp.optString("qzsj"));
                            // Skill text is read from zyjnStr here, while the list cell reads
                            // zyjn.
                            zyjnText.setText(temp.optString("zyjnStr"));
                            // Only "0" exposes the reply input. Any other value, including a
                            // missing field, shows the stored hfnr reply instead.
                            if("0".equals(temp.optString("hfzt"))){
                                hfLayout.setVisibility(View.VISIBLE);
                                huifuLayout.setVisibility(View.VISIBLE);
                            }else {
                                qzhfLayout.setVisibility(View.VISIBLE);
                                hfText.setText(temp.optString("hfnr"));
                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged, leaving status and the views as
                            // they were.
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(QiuZhiXinxiHuiFuActivity.this);
                        dialog.setMessage(response);
                        // The confirm handler is empty, so the screen stays open with whatever it
                        // showed before.
                        dialog.addConfirmButton("确定", new View.OnClickListener(){
                            @Override
                            public void onClick(View v){

                            }
                        });
                        dialog.show();
                        break;
                    }
                }
            }

        });
    }

}
