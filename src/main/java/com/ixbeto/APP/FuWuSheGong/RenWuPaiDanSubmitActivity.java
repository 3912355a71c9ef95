/*
 * Collects a completion date and a completion detail for one dispatched task and posts them to the
 * server. The date picker's listener writes the chosen day into completionTimeView as both text
 * and tag. save checks that a tag exists, that the day is not before the "pdsj" extra, and that
 * the detail has 1 to 300 characters and no special characters. It then sends "rwid", "wcsj" and
 * "wcxq", and on code 1 it returns RESULT_OK with the task id.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RenWuPaiDanSubmitActivity extends MyActivity {
    /**
     * Set once in the constructor and never updated by the listener, so the picker always opens on
     * the day this activity was built.
     */
    public Calendar calendar;
    public EditText detailEditText;
    public TextView completionTimeView;

    public RenWuPaiDanSubmitActivity() {
        this.calendar = Calendar.getInstance(Locale.CHINA);
    }

    public final void showDatePicker(final int theme, final TextView dateView, final Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(this, theme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence month + 1, and the fields are
                        // not zero-padded: month index 2, day 5 becomes year + "-3-5". The same
                        // string goes in as text and tag.
                        setDateText(dateView, year + "-" + (month + 1) + "-" + dayOfMonth, year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The completion date cannot be later than today
        DatePicker picker = dialog.getDatePicker();
        Date date = Calendar.getInstance().getTime();
        // If setMaxDate throws, the empty catch lets the dialog open without the limit.
        try {
            picker.setMaxDate(date.getTime());
        } catch (Exception e) {
        }
        dialog.show();
    }


    public final void initViews() {
        detailEditText = findViewById(R.id.xiangqingEditText);
        completionTimeView = findViewById(R.id.wanchengriqiTextView);
    }

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenWuPaiDanSubmitActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ren_wu_pai_dan_submit);

        initTitleBar();
        initViews();
    }

    public void save(View view) {
        // Only setDateText sets the tag, so a null tag means no date has been picked yet.
        if (completionTimeView.getTag() == null) {
            LMApplication.showToast(this, "请选择完成时间");
            return;
        }
        // Compares at day precision (dateType 0). A missing or unparsable "pdsj" makes
        // isTimeNotBefore return false, so saving is blocked with this same message.
        if (!isTimeNotBefore(getIntent().getStringExtra("pdsj"), completionTimeView.getText().toString(), 0)) {
            LMApplication.showToast(this, "所选完成时间不能小于派单时间");
            return;
        }
        // Length counts chars: 0 is rejected here and 301 or more below, while exactly 300 passes.
        if (detailEditText.getText().length() < 1) {
            LMApplication.showToast(this, "请输入完成详情");
            return;
        }
        if (detailEditText.getText().length() > 300) {
            LMApplication.showToast(this, "完成详情超过了限制字数300字");
            return;
        }

        if(LMApplication.containsSpecialChar(detailEditText.getText().toString())){
            LMApplication.showToast(this, "完成详情不能包含特殊字符！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("rwid", getIntent().getStringExtra("id"));
        map.put("wcsj", (String) completionTimeView.getTag());
        map.put("wcxq", detailEditText.getText().toString());
        HttpHelper.requestPost(this, "派单提交", "app/KhRwpd/wanChenPaiDan", map, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String message) {
                // Only code 1 leads to closing the screen. Codes 2 and 3 just show the message,
                // and any other code is ignored.
                switch (code) {
                    case 1: {
                        MessageDialog dialog = MessageDialog.create(RenWuPaiDanSubmitActivity.this);
                        dialog.setMessage(message);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The caller gets the task id back with RESULT_OK only after the
                                // user confirms the dialog.
                                Intent intent = new Intent();
                                intent.putExtra("id", RenWuPaiDanSubmitActivity.this.getIntent().getStringExtra("id"));
                                RenWuPaiDanSubmitActivity.this.setResult(RESULT_OK,intent);
                                RenWuPaiDanSubmitActivity.this.finish();
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(RenWuPaiDanSubmitActivity.this);
                        dialog.setMessage(message);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    }

                }
            }
        });

    }

    public void wanchengshijian(View view) {
        showDatePicker(0, completionTimeView, calendar);
    }

    /**
     * The color marks the view as filled, and the tag holds the value save sends as "wcsj".
     */
    public void setDateText(TextView dateView, String dateText, String dateTag) {
        dateView.setTextColor(this.getResources().getColor(R.color.yescolor));
        dateView.setText(dateText);
        dateView.setTag(dateTag);
    }

    /**
     * Returns true when end is the same instant as begin or later, under pattern 0 (day), 1
     * (minutes) or 2 (seconds). Any other dateType leaves sdf null, so parse throws, the exception
     * is swallowed and false comes back; null or unparsable input ends the same way. parse reads
     * from the start of the string, so under pattern 0 a begin with a trailing time part still
     * counts as that day at midnight.
     */
    public boolean isTimeNotBefore(String begin, String end, int dateType) {
        boolean notBefore = false;
        SimpleDateFormat sdf = null;
        try {
            if (dateType == 0) {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            } else if (dateType == 1) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else if (dateType == 2) {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            Date dt1 = sdf.parse(begin);
            Date dt2 = sdf.parse(end);
            // Both inner branches set the same value, so the result rests on this >= test alone;
            // equal days count as not before.
            if (dt2.getTime() >= dt1.getTime()) {
                notBefore = true;
                if (dt2.getTime() == dt1.getTime()) {
                    notBefore = true;
                } else if (dt2.getTime() > dt1.getTime()) {
                    notBefore = true;
                }
            }

        } catch (Exception e) {

        }
        return notBefore;
    }
}
