/*
 * Lets the user fill in, or edit, one application of the type given by the sqlx extra, then posts
 * it to app/kh/saveGzsh. When a non-empty gzshid extra is present, the title bar switches to edit
 * mode and loadRecord fetches that record into the form; otherwise the title bar offers a button
 * to the record list. Each form field is a TextView whose tag holds the value sent to the server
 * and whose text holds what is shown, so the checks in save look only at tags. The two picker
 * dialogs write start and end, and each write calls updateDuration, which fills the duration tag
 * that save requires.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import app.ui.timepicker.DatePickerDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenQinXiuGaiActivity extends MyActivity {

    /**
     * Each of these text views keeps its submitted value in its tag, set through setFieldValue; a
     * null tag means the field is not chosen yet.
     */
    public TextView typeTextView;
    public TextView startTextView;
    public TextView endTextView;
    public TextView durationTextView;
    public EditText remarkEditText;
    /**
     * Built once in initViews and reused on every open; their OK listeners copy the selection into
     * the start or end field.
     */
    public DatePickerDialog2 startPicker;
    public DatePickerDialog2 endPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_shen_qin);
        // In edit mode initTitleBar calls loadRecord, whose callback writes to the fields that
        // initViews assigns afterwards.
        initTitleBar();
        initScrollView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast, so only one problem is
     * reported per tap. It then posts the tag values, not the displayed text, together with the
     * current user id from LMApplication and the gzshid extra.
     */
    public void save(View view){
        if(typeTextView.getTag()==null){
            LMApplication.showToast(this,"请选择申请类型");
            return;
        }
        if(startTextView.getTag()==null){
            LMApplication.showToast(this,"请选择开始时间");
            return;
        }
        if(endTextView.getTag()==null){
            LMApplication.showToast(this,"请选择结束时间");
            return;
        }

        // Start and end are compared on their full tag strings; the pass or fail rule is that of
        // LMApplication.isDateAfter with its third argument 1.
        if(LMApplication.isDateAfter(startTextView.getTag().toString(),endTextView.getTag().toString(),1)==false){
            LMApplication.showToast(this,"开始时间大于或等于结束时间");
            return;
        }

        // The duration tag is filled only by updateDuration and is never typed by the user.
        if(durationTextView.getTag()==null){
            LMApplication.showToast(this,"请获取时长");
            return;
        }
        // Length counts the chars of the text, so 1 to 300 chars pass: an empty box fails here and
        // a 301-char text fails on the next check.
        if(remarkEditText.getText().length()<1){
            LMApplication.showToast(this,"请输入申请事由");
            return;
        }
        if(remarkEditText.getText().length()>300){
            LMApplication.showToast(this,"长度不超过300字");
            return;
        }

        if(LMApplication.containsSpecialChar(remarkEditText.getText().toString())==true){
            LMApplication.showToast(this,"内容不能包含特殊字符！");
            return;
        }



        Map<String,String> params=new HashMap<String, String>();
        params.put("zgid",LMApplication.getNewUserId());
        params.put("gzshid",getIntent().getStringExtra("gzshid"));
        params.put("sqlx",(String)typeTextView.getTag());
        params.put("sqms",remarkEditText.getText().toString());
        params.put("kssj",(String)startTextView.getTag());
        params.put("jssj",(String)endTextView.getTag());
        params.put("sc",(String)durationTextView.getTag());
        // Result codes 1, 2 and 3 are handled; any other code leaves the form unchanged and shows
        // no message.
        HttpHelper.requestPost(this,"保存"+getLeaveTypeName(getIntent().getStringExtra("sqlx")),"app/kh/saveGzsh", params ,"正在提交", new HttpHelper.ResponseCallback() {
            @Override public void onResult(int code, String result){
                switch(code){
                    case 1:{
                        MessageDialog messageDialog= MessageDialog.create(ShenQinXiuGaiActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                // After a successful save the record list opens for the same sqlx,
                                // and start, end, duration and remark are cleared, while the type
                                // field keeps its value.
                                Intent intent=new Intent(ShenQinXiuGaiActivity.this,ShenQinJiLuActivity.class);
                                intent.putExtra("sqlx",getIntent().getStringExtra("sqlx"));
                                startActivity(intent);

                                setFieldValue(startTextView,null,null);
                                setFieldValue(endTextView,null,null);
                                durationTextView.setText("共计 0 小时");
                                durationTextView.setTag(null);

                                remarkEditText.setText("");
                            }
                        });
                        messageDialog.show();
                    }
                    break;
                    case 2:
                    case 3:{
                        MessageDialog messageDialog= MessageDialog.create(ShenQinXiuGaiActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Text is what the user sees and tag is what save sends; passing null for both sets the field
     * back to not chosen, as save's success path does. Each call also sets the yescolor text
     * color.
     */
    public void setFieldValue(TextView textView,String name, String value){
        textView.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        textView.setText(name);
        textView.setTag(value);
    }

    /**
     * Fetches one record by gzshid and fills the form: the type comes from the sqlx extra rather
     * than from the response, start and end from kssj and jssj, and the remark from sqms. The
     * duration is recomputed locally by updateDuration, not read from the response.
     */
    public final void loadRecord() {
        Map<String,String> params=new HashMap<String, String>();
        params.put("gzshid",getIntent().getStringExtra("gzshid"));
        HttpHelper.requestPost(this,"回显"+getLeaveTypeName(getIntent().getStringExtra("sqlx")),"app/kh/getGzshByGzshid", params ,"正在获取", new HttpHelper.ResponseCallback() {
            @Override public void onResult(int code, String result){
                switch(code){
                    case 1:{
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            setFieldValue(typeTextView,getLeaveTypeName(getIntent().getStringExtra("sqlx")),getIntent().getStringExtra("sqlx"));
                            // substring(0,16) keeps "yyyy-MM-dd HH:mm" for display, while the tag
                            // keeps the full string. A value shorter than 16 chars is shown
                            // whole.
                            String kssj = jsonObject.optString("kssj");
                            setFieldValue(startTextView,kssj.substring(0, Math.min(16, kssj.length())),kssj);
                            String jssj = jsonObject.optString("jssj");
                            setFieldValue(endTextView,jssj.substring(0, Math.min(16, jssj.length())),jssj);
                            updateDuration();
                            remarkEditText.setText(jsonObject.optString("sqms"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2:
                    case 3:{
                        LMApplication.showToast(ShenQinXiuGaiActivity.this,result);
                    }
                    break;
                }
            }
        });
    }

    public void initViews() {
        typeTextView = findViewById(com.tianyou.jinducon.R.id.typeTextView);
        String sqlx=getIntent().getStringExtra("sqlx");
        setFieldValue(typeTextView,getLeaveTypeName(sqlx),sqlx);

        startTextView = (TextView) findViewById(com.tianyou.jinducon.R.id.startTextView);
        endTextView = (TextView) findViewById(com.tianyou.jinducon.R.id.endTextView);
        durationTextView = (TextView) findViewById(com.tianyou.jinducon.R.id.shichangTextView);
        remarkEditText = (EditText) findViewById(com.tianyou.jinducon.R.id.beizhuEditText);

        startPicker = new DatePickerDialog2(this, "请选择开始时间");
        startPicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected time becomes the visible text and the selected value becomes the
                // tag; updateDuration then refreshes the duration once both ends are set.
                String dateText=startPicker.getSelectedTime();
                String timeText=startPicker.getSelectedValue();

                setFieldValue(startTextView,dateText,timeText);
                updateDuration();

            }
        });

        endPicker = new DatePickerDialog2(this, "请选择结束时间");
        endPicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String dateText=endPicker.getSelectedTime();
                String timeText=endPicker.getSelectedValue();

                setFieldValue(endTextView,dateText,timeText);
                updateDuration();

            }
        });
    }

    /**
     * Reloads the wheel data on each open, so the date range follows the current day.
     */
    public void kaishishijian(View view){
        startPicker.setData(getDateList(), getDateList(), getTimeList(), getTimeListWithSeconds());
        startPicker.show();
        // Index 7 on wheel 0 is today: getDateList starts at day offset -7, so index 0 is seven
        // days ago and index 7 is offset 0.
        startPicker.setWheelPosition(0, 7, true);
        startPicker.setWheelPosition(1, 0, true);
    }

    /**
     * Same setup as kaishishijian, applied to the end picker.
     */
    public void jieshushijian(View view){
        endPicker.setData(getDateList(), getDateList(), getTimeList(), getTimeListWithSeconds());
        endPicker.show();
        endPicker.setWheelPosition(0, 7, true);
        endPicker.setWheelPosition(1, 0, true);
    }

    /**
     * Builds 37 dates as yyyy-MM-dd, from offset -7 to +29 days; a fresh Calendar per step keeps
     * each offset relative to now, so index 0 is today minus 7 days and index 36 is today plus 29.
     */
    public List<String> getDateList(){
        List<String> dateList=new ArrayList<String>();

        for(int i=-7;i<30;i++){
            Calendar calendar=Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR,i);
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
            dateList.add(dateFormat.format(calendar.getTime()));
        }

        return dateList;
    }

    /**
     * Produces 144 entries, one every 10 minutes from 00:00 to 23:50, padding hour and minute to
     * two digits; for example, hour 9, minute 0 gives 09:00, and hour 14, minute 30 gives 14:30.
     */
    public List<String> getTimeList(){
        List<String> timeList=new ArrayList<String>();

        for(int hour=0;hour<24;hour++){
            for(int minute=0;minute<60;minute=minute+10){
                if(hour<10)
                {
                    if(minute<10){timeList.add("0"+hour+":"+"0"+minute);}
                    else{timeList.add("0"+hour+":"+minute);}
                }else{
                    if(minute<10){timeList.add(hour+":"+"0"+minute);}
                    else{timeList.add(hour+":"+minute);}
                }
            }
        }

        return timeList;
    }

    /**
     * Returns the same 144 slots, index for index, with :00 appended, so 09:00 becomes 09:00:00.
     */
    public List<String> getTimeListWithSeconds(){
        List<String> timeList=getTimeList();
        List<String> timeListWithSeconds=new ArrayList<String>();
        for (int i = 0; i <timeList.size() ; i++) {
            timeListWithSeconds.add(timeList.get(i)+":"+"00");
        }
        return timeListWithSeconds;
    }

    /**
     * Does nothing until both the start and end tags are set. The result of
     * LMApplication.getDuration is shown in the label and kept as the tag that save sends as sc.
     */
    public void updateDuration(){
        if(startTextView.getTag()==null){
            return;
        }
        if(endTextView.getTag()==null){
            return;
        }

        String hours= LMApplication.getDuration((String) startTextView.getTag(),(String)endTextView.getTag());
        durationTextView.setText("共计 "+hours+" 小时");
        durationTextView.setTag(hours);
    }

    /**
     * Maps the codes 1 to 4 to their type names; any other string returns null.
     */
    public static String getLeaveTypeName(String value){
        switch (value){
            case "1":{
                return "请假";
            }
            case "2":{
                return "外出";
            }
            case "3":{
                return "出差";
            }
            case "4":{
                return "加班";
            }
        }
        return null;
    }

    /**
     * A non-empty gzshid extra selects edit mode: the title gets a prefix and the record is
     * loaded. Without it the form is a new entry, and the right button opens the record list for
     * the same sqlx.
     */
    public final void initTitleBar() {
        LMTitleView lMTitleView=findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleLineViewColor("#00000000");

        lMTitleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if(LMApplication.allNotEmpty(new String[]{getIntent().getStringExtra("gzshid")})){
            lMTitleView.setTitleName("修改"+getLeaveTypeName(getIntent().getStringExtra("sqlx")));
            loadRecord();
        }else{
            lMTitleView.setTitleName(getLeaveTypeName(getIntent().getStringExtra("sqlx")));
            lMTitleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
            lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(ShenQinXiuGaiActivity.this,ShenQinJiLuActivity.class);
                    intent.putExtra("sqlx",getIntent().getStringExtra("sqlx"));
                    startActivity(intent);
                }
            });
        }
    }

    public final void initScrollView() {
        ScrollView scrollView=findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }
}
