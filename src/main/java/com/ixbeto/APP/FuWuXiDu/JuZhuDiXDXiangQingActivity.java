/*
 * Shows one residence-change record, identified by the "bgid" intent extra, and lets the user
 * withdraw it or open it for editing. loadDetail posts that id to the detail endpoint on every
 * onResume. It fills the text views, the status label and the layout visibility from the JSON
 * reply. The cancel button does not delete directly: it sets cancelAfterLoad and reloads, and the
 * detail callback calls cancelChange only when the fresh shzt is "1". The edit button starts
 * JuZhuDiXDAddActivity with the same bgid, and the reload on resume shows any changes made there.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

public class JuZhuDiXDXiangQingActivity extends MyActivity implements View.OnClickListener{


    /**
     * These views are bound once in initViews and written by loadDetail's callback; onCreate calls
     * initViews before onResume can start the first request.
     */
    private TextView oldcityTextView;
    private TextView cityTextView;
    private TextView dizhiTextView;
    private TextView sqyyTextView;
    private Button btnCancel;
    private Button btnAlter;

    private TextView shztTextView;
    private TextView shyjTextView,shrTextView,shsjTextView;
    /**
     * Raw shzt text from the latest detail reply, compared against "1" to decide whether a pending
     * cancel may go ahead.
     */
    private String shzt;
    /**
     * Set by the cancel button and consumed by the next detail response, so a cancel is only sent
     * after the server's current status has been checked.
     */
    private boolean cancelAfterLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ju_zhu_di_xiang_qing);
        initTitleView();

        initViews();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading here, not only in onCreate, refreshes the record each time the screen comes
        // back to the front, for example after editing in JuZhuDiXDAddActivity.
        loadDetail();
    }



    /**
     * 撤销
     */
    private void cancelChange()
    {
        // Sends the same bgid extra to the delete endpoint; this method is reached only from
        // loadDetail's callback, after the status check.
        Map<String,String> params=new HashMap<>();
        params.put("bgid",getIntent().getStringExtra("bgid"));
        HttpHelper.requestPost(this, "居住地变更撤销", "app/shiJiJuZhuDiBianGen/delete",  params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpStatusCode, String result) {
                switch (httpStatusCode)
                {
                    // On code 1 the result string is shown in a dialog whose confirm button closes
                    // this screen, so the withdrawn record is no longer on display.
                    case 1:
                    {
                        final MessageDialog messageDialog=MessageDialog.create(JuZhuDiXDXiangQingActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog.show();
                    }
                    break;
                    // Codes 2 and 3 show the result text as a toast and keep the screen open; any
                    // other code is ignored.
                    case 2:
                    case 3:
                    {
                        LMApplication.showToast(JuZhuDiXDXiangQingActivity.this,result);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 详情加载
     */
    private void loadDetail()
    {
        Map<String,String> params=new HashMap<>();
        params.put("bgid",getIntent().getStringExtra("bgid"));
        HttpHelper.requestPost(this, "居住地变更详情", "app/shiJiJuZhuDiBianGen/xdryBgXq",  params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpStatusCode, String result) {
                // The flag is copied and cleared before the status switch, so every reply,
                // including a failed one, ends a pending cancel request and a later reload cannot
                // repeat it.
                boolean doCancel=cancelAfterLoad;
                cancelAfterLoad=false;
                switch (httpStatusCode)
                {
                    case 1:
                    {
                        try
                        {
                            JSONObject jsonObject=new JSONObject(result);

                            // optString yields an empty string for a missing key, so an absent
                            // field shows as blank instead of throwing.
                            oldcityTextView.setText(jsonObject.optString("bgqdz"));
                            cityTextView.setText(jsonObject.optString("bghxzqhmc"));
                            dizhiTextView.setText(jsonObject.optString("bghxz"));
                            sqyyTextView.setText(jsonObject.optString("sqyy"));

                            // Each review field falls back to placeholder text when
                            // LMApplication.allNotEmpty rejects the value; for example, an empty
                            // zgshyj shows 暂无意见.
                            shyjTextView.setText(LMApplication.allNotEmpty(jsonObject.optString("zgshyj"))?jsonObject.optString("zgshyj"):"暂无意见");
                            shrTextView.setText(LMApplication.allNotEmpty(jsonObject.optString("shzgxm"))?jsonObject.optString("shzgxm"):"暂无");
                            shsjTextView.setText(LMApplication.allNotEmpty(jsonObject.optString("gxsj"))?jsonObject.optString("gxsj"):"暂无");

                            shzt=jsonObject.optString("shzt");
                            // Worked case: with doCancel true and shzt "1" the delete request is
                            // sent; with shzt "3" a long toast says the record has already been
                            // reviewed, and nothing is deleted.
                            if(doCancel)
                            {
                                if("1".equals(shzt)) {
                                    cancelChange();
                                }else{
                                    Toast.makeText(JuZhuDiXDXiangQingActivity.this, "该记录已经被审核，不可以进行撤销操作！", Toast.LENGTH_LONG).show();
                                }
                            }
                            // shzt is read again as an int. A value of 1 hides shenheLinearLayout
                            // and shows xiduLinearLayout. Any other value, including a missing one
                            // that optInt turns into 0, does the reverse.
                            if(jsonObject.optInt("shzt")==1)
                            {
                                findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                                findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);;
                            }
                            else
                            {
                                findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                findViewById(R.id.xiduLinearLayout).setVisibility(View.GONE);;
                            }

                            ////审核状态 1专干待审核，2专干审核不通过，3乡镇待审核，4乡镇审核不通过，5区县待审核，6区县审核不通过
                            // ，7接收区县待审核，8接收区县审核不通过，9接收区县审核通过，10居住地变更完成
                            switch (jsonObject.optInt("shzt"))
                            {
                                case 1:
                                    shztTextView.setText("专干待审核");
                                    shztTextView.setTextColor(Color.parseColor("#e8a54c"));

                                    break;
                                case 2:
                                    shztTextView.setText("专干审核未通过");
                                    shztTextView.setTextColor(Color.parseColor("#c21915"));

                                    break;
                                case 3:
                                    shztTextView.setText("乡镇街道待审核");
                                    shztTextView.setTextColor(Color.parseColor("#e8a54c"));

                                    break;
                                case 4:
                                    shztTextView.setText("乡镇街道审核未通过");
                                    shztTextView.setTextColor(Color.parseColor("#c21915"));

                                    break;
                                case 5:
                                    shztTextView.setText("区县待审核");
                                    shztTextView.setTextColor(Color.parseColor("#e8a54c"));

                                    break;
                                case 6:
                                    shztTextView.setText("区县审核未通过");
                                    shztTextView.setTextColor(Color.parseColor("#c21915"));

                                    break;
                                case 7:
                                    shztTextView.setText("接收区县待审核");
                                    shztTextView.setTextColor(Color.parseColor("#e8a54c"));

                                    break;
                                case 8:
                                    shztTextView.setText("接收区县审核未通过");
                                    shztTextView.setTextColor(Color.parseColor("#c21915"));

                                    break;
                                case 9:
                                    shztTextView.setText("接收区县审核通过");
                                    shztTextView.setTextColor(Color.parseColor("#15c294"));

                                    break;
                                case 10:
                                    shztTextView.setText("居住地变更完成");
                                    shztTextView.setTextColor(Color.parseColor("#15c294"));

                                    break;
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                        break;
                    case 2:
                    case 3:
                    {
                        LMApplication.showToast(JuZhuDiXDXiangQingActivity.this,result);
                    }
                    break;
                }
            }
        });
    }

    private void initViews()
    {

        shztTextView=findViewById(R.id.shztTextView);
        shyjTextView=findViewById(R.id.shyjTextView);
        shrTextView=findViewById(R.id.shrTextView);
        shsjTextView=findViewById(R.id.shsjTextView);
        oldcityTextView=findViewById(R.id.oldcityTextView);
        cityTextView=findViewById(R.id.cityTextView);
        dizhiTextView=findViewById(R.id.dizhiTextView);
        sqyyTextView=findViewById(R.id.sqyyTextView);

        btnCancel=findViewById(R.id.btnCancel);
        btnAlter=findViewById(R.id.btnAlter);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        btnCancel.setOnClickListener(this::onClick);
        btnAlter.setOnClickListener(this::onClick);

    }

    private void initTitleView()
    {
        LMTitleView lMTitleView= (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            // Cancel goes through a reload so the decision uses the server's current shzt rather
            // than the value already on screen.
            case R.id.btnCancel:
            {
                cancelAfterLoad=true;
                loadDetail();
            }break;
            // The edit screen receives the same bgid extra that this screen was opened with.
            case R.id.btnAlter:
            {
                intent =new Intent(JuZhuDiXDXiangQingActivity.this,JuZhuDiXDAddActivity.class);
                intent.putExtra("bgid",getIntent().getStringExtra("bgid"));
                startActivity(intent);
            }break;
        }
    }
}
