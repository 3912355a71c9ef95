/*
 * Attendance punch screen: the user picks a punch type from an action sheet, the position is found
 * through LMApplication.locate, an optional remark is typed, and save posts the record. The chosen
 * type and the located position reach save through the tags of typeView and locationView, and a
 * null tag on either one blocks the submission. A code 1 reply is shown in a dialog whose confirm
 * button closes the screen, while codes 2 and 3 show the message and leave the screen open.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 考勤打卡页面
 */
public class DaKaGuanLiActivity extends MyActivity {


    public TextView locationView;
    public EditText remarkEdit;
    public TextView typeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_da_ka_guan_li);

        initTitleBar();
        initScrollView();
        // Views are looked up before locate is called, because it is handed locationView, which
        // would otherwise still be null.
        initViews();
        //进行定位
        LMApplication.locate(locationView);
    }

    public final void initTitleBar(){

        LMTitleView titleView = (LMTitleView) findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // Fully transparent, so no line shows under the title.
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
        // The right button opens the punch history list without finishing this screen, so going
        // back returns here.
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DaKaGuanLiActivity.this, DaKaJiLuActivity.class);
                startActivity(i);
            }
        });
    }

    public final void initScrollView(){

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void initViews(){

        this.locationView = (TextView) findViewById(com.tianyou.jinducon.R.id.jieguoTextView);

        this.remarkEdit = (EditText) findViewById(com.tianyou.jinducon.R.id.beizhuEditText);

        this.typeView = (TextView) findViewById(com.tianyou.jinducon.R.id.jianceriqiTextView);

    }



    public void jianceshijian(View view) {

        final ActionSheet as = new ActionSheet(DaKaGuanLiActivity.this);
        as.setCancelText("取消");
        as.setItems("上班签到","下班签退");
        as.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is sign-in with type code "1"; any other position is sign-out with
                // "2". The code becomes the dklx value that save sends.
                if(position == 0){
                    applyPunchOption(typeView, "上班签到", "1");

                }else {
                    applyPunchOption(typeView, "下班签退", "2");

                }
            }
        });
        as.showSheet();
    }

    public void save(View view){
        // The checks run in order and stop at the first failure, so each tap shows at most one
        // toast: type chosen, location present, remark at most 300 characters, no special
        // characters.
        if(typeView.getTag() == null){
            LMApplication.showToast(this,"请选择打卡类型");
        }else if(locationView.getTag() == null){
            LMApplication.showToast(this,"请定位打卡位置");
        }else if(remarkEdit.getText().length() > 300){
            LMApplication.showToast(this,"备注内容不能超过300字符");
        }else if(LMApplication.containsSpecialChar(remarkEdit.getText().toString())){
            LMApplication.showToast(this,"内容不能包含特殊字符！");
        }
        else{
            Map<String, String> params = new HashMap<String, String>();

            params.put("zgid",LMApplication.getNewUserId());
            params.put("dklx",(String)typeView.getTag());
            // dkzb carries the location tag, and dkxxdz carries the visible address text of the
            // same view.
            params.put("dkzb",(String)locationView.getTag());
            params.put("dkxxdz",locationView.getText().toString());
            params.put("bz",remarkEdit.getText().toString());


            HttpHelper.requestPost(this, "提交打卡", "app/kh/saveKq", params, "正在保存", new HttpHelper.ResponseCallback() {
                @Override
                public void onResult(int requestCode, String content) {
                    switch (requestCode){
                        case 1:{
                            // Only this branch closes the screen when the dialog is confirmed;
                            // codes 2 and 3 below keep the filled form for another try.
                            MessageDialog dialog = MessageDialog.create(DaKaGuanLiActivity.this);
                            dialog.setMessage(content);
                            dialog.addConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.show();
                            break;
                        }
                        case 2:
                        case 3:{
                            MessageDialog dialog = MessageDialog.create(DaKaGuanLiActivity.this);
                            dialog.setMessage(content);
                            dialog.addConfirmButton("确定", null);
                            dialog.show();
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets the tag that save reads as dklx, along with the visible text and a highlight color.
     */
    public void applyPunchOption(TextView textView, String title, String tag){
        textView.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        textView.setText(title);
        textView.setTag(tag);
    }


    /**
     * Opens the system location settings so positioning can be switched on; this screen stays open
     * underneath.
     */
    public void openSystemPosActivity(View view){
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(i);
    }


}
