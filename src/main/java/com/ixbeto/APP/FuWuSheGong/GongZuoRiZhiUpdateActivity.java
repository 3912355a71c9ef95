/*
 * Lets the user write a new work log or edit an existing one, then sends it to the server. An
 * "rzid" extra puts the screen in edit mode, and the stored log is fetched to fill the form.
 * Without it the screen starts empty, and a title-bar button opens the log list. The date view's
 * tag holds the date value that save sends. Both loading a record and picking a date set the tag
 * through setDateText, and save refuses to send while the tag is still null.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GongZuoRiZhiUpdateActivity extends MyActivity {
    /**
     * Gives the date picker its starting date. It is set once, when the activity is created, and
     * nothing in this class moves it after a pick.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);
    public TextView dateTextView;
    public EditText titleEditText, contentEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_gong_zuo_ri_zhi);

        this.initTitleView();
        this.setupScrollView();
        this.initViews();
    }

    public final void setupScrollView() {
        ScrollView scrollView = (ScrollView)this.findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void initViews() {
        dateTextView = (TextView) findViewById(com.tianyou.jinducon.R.id.rizhiTextView);
        titleEditText = (EditText) findViewById(com.tianyou.jinducon.R.id.rzbtEditText);
        contentEditText = (EditText) findViewById(com.tianyou.jinducon.R.id.contentEditText);
    }

    public final void initTitleView() {
        LMTitleView titleView = (LMTitleView)this.findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongZuoRiZhiUpdateActivity.this.finish();
            }
        });
        // A non-empty rzid extra means edit mode: the title reads "修改日志" and the stored record is
        // loaded at once. Otherwise the title reads "工作日志" and the right button opens the log
        // list.
        if (LMApplication.allNotEmpty(new String[]{getIntent().getStringExtra("rzid")})) {
            titleView.setTitleName("修改日志");
            loadRecord();
        }
        else {
            titleView.setTitleName("工作日志");
            titleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
            titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GongZuoRiZhiUpdateActivity.this, GongZuoRiZhiJiLuActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
    public final void loadRecord() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("rzid", getIntent().getStringExtra("rzid"));
        // Posts the rzid to the detail endpoint. On success the date, title and content fields are
        // filled from "rzrq", "rzbt" and "rznr". A reply that cannot be parsed leaves the form as
        // it was.
        HttpHelper.requestPost(this, "回显工作日志详情", "app/gzrz/getGzrzByRzid", parameters, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String message) {
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1: {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // Only the first ten characters of "rzrq" are kept. For a value such
                            // as "2020-01-05 08:00:00" that gives "2020-01-05". A value shorter
                            // than ten characters is kept whole.
                            String rzrq = jsonObject.optString("rzrq");
                            String timeStr = rzrq.substring(0, Math.min(10, rzrq.length()));
                            // Going through setDateText also sets the tag, so an edited log can be
                            // saved without picking the date again.
                            GongZuoRiZhiUpdateActivity.this.setDateText(dateTextView, timeStr, timeStr);
                            titleEditText.setText(jsonObject.optString("rzbt"));
                            contentEditText.setText(jsonObject.optString("rznr"));
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2: {
                        // Failure and timeout both show the server message as a toast and leave
                        // the form editable.
                        LMApplication.showToast(GongZuoRiZhiUpdateActivity.this, message);
                    }
                    break;
                    case 3: {
                        LMApplication.showToast(GongZuoRiZhiUpdateActivity.this, message);
                    }
                    break;
                }
            }
        });
    }
    public void rizhiriqi(View v) {
        // Theme 0 is passed. The View argument is not used.
        this.showDatePicker(0, dateTextView, calendar);
    }

    public void save(View v) {
        // The checks run in order and stop at the first one that fails: date chosen, title length,
        // title characters, content length, content characters. For example, a 31-character title
        // is rejected before its characters are checked. The date branch has no return, but it is
        // the first arm of the else-if chain, so nothing after it runs.
        if (dateTextView.getTag() == null) {
            LMApplication.showToast(GongZuoRiZhiUpdateActivity.this,"请选择日期");
        }
        else if(titleEditText.getText().length() > 30) {
            LMApplication.showToast(GongZuoRiZhiUpdateActivity.this,"标题长度不超过30字");
            return;
        }
        else if(LMApplication.containsSpecialChar(titleEditText.getText().toString())) {
            LMApplication.showToast(GongZuoRiZhiUpdateActivity.this,"标题不能包含特殊字符！");
            return;
        }
        else{
            if(contentEditText.getText().length() > 5000){
                LMApplication.showToast(GongZuoRiZhiUpdateActivity.this,"长度不超过5000字");
                return;
            } else if (LMApplication.containsSpecialChar(contentEditText.getText().toString())) {
                LMApplication.showToast(GongZuoRiZhiUpdateActivity.this,"内容不能包含特殊字符！");
                return;
            }
            else {
                Map<String, String> parameters = new HashMap<String,String>();
                parameters.put("zgid", LMApplication.getNewUserId());
                // In new-log mode the extra is absent, so getStringExtra gives null and the map
                // holds null under "rzid". HashMap accepts null values.
                parameters.put("rzid", getIntent().getStringExtra("rzid"));
                parameters.put("rzbt", titleEditText.getText().toString());
                parameters.put("rznr", contentEditText.getText().toString());
                // The tag, not the shown text, is what gets sent. Both are the same string because
                // every setDateText call passes the same value twice.
                parameters.put("rzrq", (String) dateTextView.getTag());
                HttpHelper.requestPost(this, "保存工作日志", "app/gzrz/save", parameters, "正在保存", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int state, String message) {
                        // 1: success, 2: failure, 3: timeout
                        switch (state) {
                            case 1: {
                                // On success the dialog's confirm button closes the screen. On
                                // failure or timeout the button has no listener, so the user stays
                                // on the form and can save again.
                                MessageDialog messageDialog = MessageDialog.create(GongZuoRiZhiUpdateActivity.this);
                                messageDialog.setMessage(message);
                                messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GongZuoRiZhiUpdateActivity.this.finish();
                                    }
                                });
                                messageDialog.show();
                            }
                            break;
                            case 2: {
                                MessageDialog messageDialog = MessageDialog.create(GongZuoRiZhiUpdateActivity.this);
                                messageDialog.setMessage(message);
                                messageDialog.addConfirmButton("确定", null);
                                messageDialog.show();
                            }
                            break;
                            case 3: {
                                MessageDialog messageDialog = MessageDialog.create(GongZuoRiZhiUpdateActivity.this);
                                messageDialog.setMessage(message);
                                messageDialog.addConfirmButton("确定", null);
                                messageDialog.show();
                            }
                            break;
                        }
                    }
                });
            }
        }
    }


    public final void showDatePicker(int theme, final TextView dateTextView, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Calendar and DatePicker count months from zero, so one is added. For 5 January
                // 2020 the month is 0 and the string becomes "2020-1-5", with no zero padding. A
                // loaded record instead gives the ten-character "2020-01-05".
                setDateText(dateTextView, year + "-" + (month + 1) + "-" + dayOfMonth, year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, year, month, day);

        // dates after today cannot be picked
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The upper limit is the current time, read when the dialog is built.
        Date date = Calendar.getInstance().getTime();
        // Any exception from setMaxDate is swallowed, so the dialog still opens, just without the
        // limit.
        try {
            datePicker.setMaxDate(date.getTime());
        } catch (Exception e) {
        }
        datePickerDialog.show();
    }

    public void setDateText(TextView dateTextView, String showStr, String valueStr) {
        // Switches the text to the "yescolor" resource, marking the field as filled.
        dateTextView.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        dateTextView.setText(showStr);
        dateTextView.setTag(valueStr);
        return;
    }
}
