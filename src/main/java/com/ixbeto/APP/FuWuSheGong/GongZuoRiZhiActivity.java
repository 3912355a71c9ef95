/*
 * Screen for writing a new work log entry or editing an existing one. When the intent carries a
 * non-empty "rzid", initTitleBar titles the screen for editing and calls loadRecord, which fetches
 * the entry and fills in the date, title and content. Otherwise the right title button opens
 * GongZuoRiZhiJiLuActivity. The chosen date lives in dateText's tag, which is set only through
 * setDateText, either by the picker or by loadRecord. save validates the fields and posts them
 * with the same "rzid" to app/gzrz/save; on success it shows the server message in a dialog whose
 * button closes the screen.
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

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：工作日志
 */
public class GongZuoRiZhiActivity extends MyActivity {

    /**
     * Shows the chosen date. Its tag holds the value sent as "rzrq" and stays null until a date is
     * picked or loaded, and save uses that null as its test for a missing date.
     */
    public TextView dateText;
    public EditText titleEdit;
    public EditText contentEdit;

    /**
     * Supplies only the picker's starting date. onDateSet never writes back to it, so the picker
     * always opens on the date this activity was created.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_gong_zuo_ri_zhi);
        // initTitleBar may start loadRecord, whose callback writes dateText, titleEdit and
        // contentEdit. findViews assigns those fields on the next line, so the callback depends on
        // running after onCreate returns.
        initTitleBar();
        initScrollView();
        findViews();
    }

    public final void initTitleBar()
    {
        LMTitleView v = (LMTitleView)findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        v.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        v.setTitleLineViewColor("#00000000");
        v.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        v.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // allNotEmpty gets a one-element array, so this branch depends only on the "rzid" extra.
        // When the extra is absent, save later puts null under "rzid".
        if (LMApplication.allNotEmpty(new String[]{getIntent().getStringExtra("rzid")}))
        {
            v.setTitleName("修改日志");
            loadRecord();
        }
        else {
            v.setTitleName("工作日志");
            v.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
            v.setRightRelativeLayoutClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(GongZuoRiZhiActivity.this, GongZuoRiZhiJiLuActivity.class);
                    GongZuoRiZhiActivity.this.startActivity(it);
                }
            });
        }
    }

    public final void initScrollView()
    {
        ScrollView v = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(v);
    }

    public void findViews() {

        dateText = (TextView) findViewById(com.tianyou.jinducon.R.id.rizhiTextView);
        titleEdit = (EditText) findViewById(com.tianyou.jinducon.R.id.rzbtEditText);
        contentEdit = (EditText) findViewById(com.tianyou.jinducon.R.id.contentEditText);
    }

    public void rizhiriqi(View v) {
        showDatePicker(0, dateText, calendar);

    }

    public void save(final View v) {

        // The checks run in order and stop at the first failure with a toast. The tag test catches
        // a date that was never picked. The limits allow exactly 30 title characters and 5000
        // content characters, so a 31-character title is rejected.
        if (dateText.getTag() == null) {
            LMApplication.showToast(this, "请选择日期");
            return;
        }
        if (titleEdit.getText().length() > 30) {
            LMApplication.showToast(this, "标题长度不超过30字");
            return;
        }
        if (LMApplication.containsSpecialChar(titleEdit.getText().toString())) {
            LMApplication.showToast(this, "标题不能包含特殊字符！");
            return;
        }
        if (contentEdit.getText().length() > 5000) {
            LMApplication.showToast(this, "长度不超过5000字");
            return;
        }
        if (LMApplication.containsSpecialChar(contentEdit.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("zgid", LMApplication.getNewUserId());
        params.put("rzid", getIntent().getStringExtra("rzid"));
        params.put("rzbt", titleEdit.getText().toString());
        params.put("rznr", contentEdit.getText().toString());
        // The tag is sent, not the displayed text; setDateText currently gives both the same
        // string.
        params.put("rzrq", (String) dateText.getTag());

        HttpHelper.requestPost(GongZuoRiZhiActivity.this, "保存工作日志", "app/gzrz/save", params, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {


                // On type 1 the screen closes only after the user confirms the dialog. On types 2
                // and 3 the confirm button has no listener, so the screen stays open with the
                // fields intact. Type 0 does nothing.
                switch (type) {
                    case 0:
                        break;
                    case 1: {
                        final MessageDialog md = MessageDialog.create(GongZuoRiZhiActivity.this);
                        md.setMessage(msg);
                        md.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        md.show();
                    }
                        break;
                    case 2:
                    case 3: {
                        MessageDialog md = MessageDialog.create(GongZuoRiZhiActivity.this);
                        md.setMessage(msg);
                        md.addConfirmButton("确定", null);
                        md.show();
                    }
                    break;
                }
            }
        });


    }

    /**
     * Opens a DatePickerDialog on the calendar's date, passing type as the dialog's theme
     * argument. The picked month is zero-based, so day 5 of the third month yields text ending in
     * "-3-5", with no zero padding; that string is used as both label and tag.
     */
    public final void showDatePicker(int type, final TextView btn, final Calendar calendar) {

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, type, new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                setDateText(btn, year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth, year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth);
            }
        }, year, month, day);
        DatePicker picker = (DatePicker) datePickerDialog.getDatePicker();
        // The maximum is the current moment, so future dates cannot be chosen. Any exception from
        // setMaxDate is ignored and the dialog is still shown.
        Date date = Calendar.getInstance().getTime();
        try {
            picker.setMaxDate(date.getTime());
        } catch (Exception e) {
        }
        datePickerDialog.show();

    }

    public void setDateText(TextView btn, String text, String tag) {
        // The label is recolored with yescolor whenever a value is set, whether it was picked or
        // loaded.
        btn.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        btn.setText(text);
        btn.setTag(tag);
    }

    public final void loadRecord()
    {
        Map<String, String> params = new HashMap<>();
        params.put("rzid", getIntent().getStringExtra("rzid"));
        // The same "rzid" extra is used here and in save, so an edited entry is sent back under
        // the id it was loaded with.
        HttpHelper.requestPost(GongZuoRiZhiActivity.this, "回显工作日志详情", "app/gzrz/getGzrzByRzid", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {


                switch (type) {
                    case 0:
                        break;
                    case 1:
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // Only the first ten characters of "rzrq" are kept, for example
                            // "2024-03-05" from a longer timestamp. A shorter value is kept whole.
                            String rzrq = jsonObject.optString("rzrq");
                            String data = rzrq.substring(0, Math.min(10, rzrq.length()));
                            setDateText(dateText,  data,  data);
                            titleEdit.setText(jsonObject.optString("rzbt"));
                            contentEdit.setText( jsonObject.optString("rznr"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                        break;
                    case 2:
                    // A failed load only shows a toast. The fields stay empty and dateText's tag
                    // stays null, so save refuses until a date is picked.
                    case 3: {
                        LMApplication.showToast(GongZuoRiZhiActivity.this, msg);
                    }
                    break;
                }
            }
        });
    }
}
