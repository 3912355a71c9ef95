/*
 * Acts as a hub screen: its tap handlers open registration, approval and personnel screens, or a
 * web page whose URL is built from the base address and the current user's id. On every resume it
 * asks the server for pending counts keyed by that id. It shows each count as a badge, hides zero
 * ones, and switches the title's right icon by the "yj" value. initTitle and initViews must run in
 * onCreate before the response arrives, because the callback writes to titleView and to the count
 * views.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.http.HttpHelper;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanKongActivity extends MyActivity {

    public LMTitleView titleView;
    //请销假数量
    public TextView leaveCountView;
    //异地尿检数量
    public TextView ydnjCountView;
    //异地管控数量
    public TextView ydgkCountView;
    public  TextView jlCountView;
    //居住地变更数量
    public TextView jzdbgCountView;

    /**
     * A count of zero hides the badge with INVISIBLE rather than GONE, so the badge keeps its
     * space and the layout around it does not shift. Any other value, negatives included, is shown
     * as decimal text, for example 12 as "12".
     */
    public void showCount(TextView textView,long count){
        if (count == 0){
            textView.setVisibility(View.INVISIBLE);
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + count);
        }
    }

    public void dnegjijuzhidi(View view) {
        startActivity(new Intent(GuanKongActivity.this, JuZhuDiDengJiActivity.class));
    }

    /**
     * Only resultCode 1 is handled; any other code leaves the icon and badges as they were last
     * set. optLong returns the given 0 when a key is missing or its value cannot be turned into a
     * long, so that badge is hidden.
     */
    public void loadReminders(){
        Map<String, String> params = new HashMap<>();
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(LMApplication.appContext, "查询管控提醒数量", "app/getSyTx",
                params, null, new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, String data) {
                        if (resultCode==1){
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // A "yj" value that is 0, missing or not a number selects
                                // lmtitleview_right_yujing; any other value selects
                                // lmtitleview_right_yujing1.
                                if (jsonObject.optLong("yj") == 0){
                                    titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_yujing);
                                }else {
                                    titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_yujing1);
                                }
                                showCount(leaveCountView,jsonObject.optLong("qjsp",0));//请销假数量
                                showCount(ydnjCountView,jsonObject.optLong("ydnjsp",0));//异地尿检数量
                                showCount(ydgkCountView,jsonObject.optLong("ydgksp",0));//异地管控数量
                                showCount(jlCountView,jsonObject.optLong("jldj",0));
                                showCount(jzdbgCountView,jsonObject.optLong("shiJiJuZhuDiBianGen",0));//居住地变更数量
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public final void initViews(){
        leaveCountView=(TextView)findViewById(R.id.qxjTextView);
        ydnjCountView = (TextView)findViewById(R.id.ydnjTextView);
        ydgkCountView = (TextView)findViewById(R.id.ydgkTextView);
        jlCountView = (TextView)findViewById(R.id.jlTextView);
        jzdbgCountView = (TextView)findViewById(R.id.jzdbgTextView);
    }

    /**
     * Each web page gets its title as the "name" extra and its full URL as the "date" extra. The
     * URL is xdryBaseUrl, then the page path, then the current user id as the zgid query
     * parameter.
     */
    public void gongzuo(View view){
        Intent intent = new Intent(GuanKongActivity.this, AWebViewActivity.class);
        intent.putExtra("name", "社工工作一览表");
        intent.putExtra("date", LMApplication.xdryBaseUrl + "apph5/sggzqk.html?zgid=" + LMApplication.getNewUserId());
        GuanKongActivity.this.startActivity(intent);
    }

    public void guankongrenyuan(View view) {
        startActivity(new Intent(GuanKongActivity.this, GuanKongRenYuanActivity.class));
    }

    public void guanzhu(View view){
        Intent intent = new Intent(GuanKongActivity.this, AWebViewActivity.class);
        intent.putExtra("name", "吸毒人员关注指数");
        intent.putExtra("date", LMApplication.xdryBaseUrl + "apph5/xdrygzzs.html?zgid=" + LMApplication.getNewUserId());
        GuanKongActivity.this.startActivity(intent);
    }

    /**
     * Counts are loaded in onResume rather than here, so they refresh each time the screen shows
     * again, for example after returning from an approval screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_kong);
        this.initTitle();
        this.initViews();
        this.initPlaceholder();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadReminders();
    }

    /**
     * Sets the no-alert icon before any count has arrived; loadReminders may swap it later.
     * Tapping the right side opens YuJingActivity.
     */
    public final void initTitle() {
        this.titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        this.titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        this.titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_yujing);
        this.titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GuanKongActivity.this,YuJingActivity.class);
                GuanKongActivity.this.startActivity(intent);
            }
        });
    }

    public void jiafangdengji(View view) {
        startActivity(new Intent(GuanKongActivity.this, JiaFangDengJiActivity.class));
    }

    public void niaojianjilu(View view) {
        startActivity(new Intent(GuanKongActivity.this, NiaoJianDenJiActivity.class));
    }

    public void initPlaceholder() {
    }

    public void shenpijuzhidi(View view) {
        startActivity(new Intent(GuanKongActivity.this, ShenPiJuZhuDiActivity.class));
    }

    public void shenpiqingjia(View view) {
        startActivity(new Intent(GuanKongActivity.this, ShenPiQingJiaActivity.class));
    }

    public void shenpiyidiguankong(View view) {
        startActivity(new Intent(GuanKongActivity.this, ShenPiYiDiGuanKongActivity.class));
    }

    public void shenpiyidiniaojian(View view) {
        startActivity(new Intent(GuanKongActivity.this, ShenPiYiDiNiaoJianActivity.class));
    }

    public void xidurenyuanjieling(View view) {
        startActivity(new Intent(GuanKongActivity.this, RenYuanJieLingActivity.class));
    }


    public void ydgkdjzg(View view) {
        startActivity(new Intent(GuanKongActivity.this, YdgkDengJiActivity.class));
    }

    /**
     * Built the same way as gongzuo and guanzhu; only the title and page path differ.
     */
    public void zuobiao(View view){
        Intent intent = new Intent(GuanKongActivity.this, AWebViewActivity.class);
        intent.putExtra("name", "坐标上传情况");
        intent.putExtra("date", LMApplication.xdryBaseUrl + "apph5/xdryzbList.html?zgid=" + LMApplication.getNewUserId());
        GuanKongActivity.this.startActivity(intent);
    }
}
