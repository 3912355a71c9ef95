/*
 * Shows one application record, fetched by the gzshid extra from app/kh/getGzshByGzshid, with its
 * review status and reviewer details. loadDetail runs on every onResume, so the screen refreshes
 * after returning from the edit screen that xiugai opens with the same gzshid and sqlx extras. The
 * review status decides what stays visible: a pending record hides the review section, while a
 * reviewed one shows it and hides the button row. chexiao posts a withdrawal for the same gzshid
 * and closes the screen once the user confirms the success message.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

public class ShengQinXiangQingActivity extends MyActivity {

    /**
     * Both layouts are shown or hidden only by the status switch in loadDetail.
     */
    public LinearLayout shenheLayout;
    public LinearLayout buttonLayout;

    public TextView statusTextView;
    public TextView reviewerTextView;
    public TextView reviewTimeTextView;
    public TextView opinionTextView;

    public TextView typeTextView;
    public TextView startTextView;
    public TextView endTextView;
    public TextView durationTextView;
    public TextView usageTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheng_qin_xiang_qing);
        initTitleBar();
        initViews();
        initApprovalViews();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate means the first load happens here too, and it runs
        // again after each return from another screen.
        loadDetail();
    }

    /**
     * Passing gzshid and sqlx through puts ShenQinXiuGaiActivity into edit mode for this record.
     */
    public void xiugai(View view){
        Intent intent=new Intent(this,ShenQinXiuGaiActivity.class);
        intent.putExtra("gzshid",getIntent().getStringExtra("gzshid"));
        intent.putExtra("sqlx",getIntent().getStringExtra("sqlx"));
        startActivity(intent);
    }

    /**
     * On code 1 the confirm button finishes this screen; codes 2 and 3 only show the message with
     * a button that has no listener; any other code does nothing.
     */
    public void chexiao(View view){
        Map<String,String> params=new HashMap<String, String>();
        params.put("gzshid",getIntent().getStringExtra("gzshid"));
        HttpHelper.requestPost(this,"撤销"+ShenQinActivity.getLeaveTypeName(getIntent().getStringExtra("sqlx")),"app/kh/cxGzshByGzshid", params ,"正在撤销", new HttpHelper.ResponseCallback() {
            @Override public void onResult(int code, String result){
                switch(code){
                    case 1:{
                        MessageDialog messageDialog=MessageDialog.create(ShengQinXiangQingActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定",new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        messageDialog.show();
                    }
                    break;
                    case 2:
                    case 3:{
                        MessageDialog messageDialog=MessageDialog.create(ShengQinXiangQingActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定",null);
                        messageDialog.show();
                    }
                    break;
                }
            }
        });
    }

    public final void loadDetail() {
        Map<String,String> params=new HashMap<String, String>();
        params.put("gzshid",getIntent().getStringExtra("gzshid"));
        HttpHelper.requestPost(this,ShenQinActivity.getLeaveTypeName(getIntent().getStringExtra("sqlx"))+"详情","app/kh/getGzshByGzshid", params ,"正在获取", new HttpHelper.ResponseCallback() {
            @Override public void onResult(int code, String result){
                switch(code){
                    case 1:{
                        try {
                            JSONObject jsonObject=new JSONObject(result);

                            // Unlike the edit screen, the type here comes from the response's sqlx
                            // field, and the duration is the server's sc value plus a suffix
                            // rather than a local calculation.
                            typeTextView.setText(ShenQinActivity.getLeaveTypeName(jsonObject.optString("sqlx")));
                            // Only the first 16 chars ("yyyy-MM-dd HH:mm") are shown. A value
                            // shorter than that is shown whole.
                            String kssj = jsonObject.optString("kssj");
                            startTextView.setText(kssj.substring(0, Math.min(16, kssj.length())));
                            String jssj = jsonObject.optString("jssj");
                            endTextView.setText(jssj.substring(0, Math.min(16, jssj.length())));
                            durationTextView.setText(jsonObject.optString("sc")+"小时");
                            usageTextView.setText(jsonObject.optString("sqms"));

                            // shzt is parsed as an int: 0 hides the review section, and 1 or 2
                            // show it and hide the buttons, differing only in text and color. Any
                            // other number leaves both layouts as they were.
                            switch (Integer.parseInt(jsonObject.optString("shzt"))){
                                case 0:{
                                    statusTextView.setText("待审核");
                                    statusTextView.setTextColor(Color.parseColor("#e8a54c"));
                                    shenheLayout.setVisibility(View.GONE);
                                }
                                break;
                                case 1:{
                                    statusTextView.setText("审核通过");
                                    statusTextView.setTextColor(Color.parseColor("#15c294"));
                                    shenheLayout.setVisibility(View.VISIBLE);
                                    buttonLayout.setVisibility(View.GONE);
                                }
                                break;
                                case 2:{
                                    statusTextView.setText("审核不通过");
                                    statusTextView.setTextColor(Color.parseColor("#c21915"));
                                    shenheLayout.setVisibility(View.VISIBLE);
                                    buttonLayout.setVisibility(View.GONE);
                                }
                                break;
                            }



                            // Reviewer, review time and opinion are filled whatever the status is.
                            reviewerTextView.setText(jsonObject.optString("shr"));
                            reviewTimeTextView.setText(jsonObject.optString("shsj"));
                            opinionTextView.setText(jsonObject.optString("shyj"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2:
                    case 3:{
                        LMApplication.showToast(ShengQinXiangQingActivity.this,result);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Looks up the status and review views, while initApprovalViews looks up the record fields;
     * onCreate runs both before onResume starts loadDetail, whose callback writes to them.
     */
    public final void initViews() {
        shenheLayout=findViewById(R.id.shenheLinearLayout);
        buttonLayout=findViewById(R.id.buttonLinearLayout);

        statusTextView=findViewById(R.id.shztTextView);
        reviewerTextView=findViewById(R.id.shrTextView);
        reviewTimeTextView=findViewById(R.id.shsjTextView);
        opinionTextView=findViewById(R.id.shyjTextView);
    }

    public void initApprovalViews(){
        typeTextView=(TextView)findViewById(R.id.typeTextView);
        startTextView=(TextView)findViewById(R.id.kaishiTextView);
        endTextView=(TextView)findViewById(R.id.jieshuTextView);
        durationTextView=(TextView)findViewById(R.id.shichangTextView);
        usageTextView=(TextView)findViewById(R.id.shiyouTextView);
    }

    /**
     * The title is fixed at creation from the sqlx extra, and only the back button gets a click
     * handler.
     */
    public final void initTitleBar() {
        LMTitleView lMTitleView=findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleLineViewColor("#00000000");

        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lMTitleView.setTitleName(ShenQinActivity.getLeaveTypeName(getIntent().getStringExtra("sqlx"))+"详情");
    }

}
