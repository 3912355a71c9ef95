/*
 * Builds a form for filing an application whose type code arrives in the "sqlx" extra, with start
 * and end times picked from wheel dialogs and a free-text reason. When a non-empty "gzshid" extra
 * is present, the screen loads that record from the server and fills the form for editing;
 * otherwise the title bar offers a button to the record list. Each picked value lives in two
 * places on its TextView: the text is what the user sees and the tag is what gets computed and
 * sent, so a null tag means "not chosen". save checks those tags and the reason in a fixed order
 * and posts them. On success it opens the record list and clears the times, duration and reason.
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

public class ShenQinActivity extends MyActivity {

    /**
     * Each picker writes into the TextView that follows it, and updateDuration and save read that
     * view's tag, never the picker.
     */
    public DatePickerDialog2 startPicker;
    public TextView startTextView;
    public DatePickerDialog2 endPicker;
    public TextView endTextView;
    public TextView durationTextView;
    public EditText remarkEditText;
    public TextView typeTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_shen_qin);
        // initViews runs after the title bar and binds the fields that the record-loading and save
        // callbacks later write into.
        initTitleBar();
        initScrollView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*初始化TitleBar*/
    public final void initTitleBar() {
        LMTitleView titleView = findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Edit mode is chosen when LMApplication.allNotEmpty accepts the gzshid extra; the title
        // then gets the "修改" prefix and the form is filled from the server instead of offering the
        // record button.
        if (LMApplication.allNotEmpty(new String[]{getIntent().getStringExtra("gzshid")})) {
            //        标题
            String title = getLeaveTypeName(getIntent().getStringExtra("sqlx"));
            titleView.setTitleName("修改"+title);
            //回显记录
            loadExistingRecord();
            } else {
                //        标题
                String title = getLeaveTypeName(getIntent().getStringExtra("sqlx"));
                titleView.setTitleName(title);
                //        记录按钮
                titleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
                titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //        记录
                        Intent intent = new Intent(ShenQinActivity.this, ShenQinJiLuActivity.class);
                        intent.putExtra("sqlx", getIntent().getStringExtra("sqlx"));
                        startActivity(intent);
                    }
                });
            }
    }

    /*初始化ScrollView*/
    public final void initScrollView() {
        final ScrollView scrollView = findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    /*开始时间*/
    public void kaishishijian(View view) {
        // The two date wheels get the same 37-day list, so wheel position 7 is today: index 0 is
        // seven days back and index 7 is offset 0. The wheel positions are set after show().
        startPicker.setData(buildDateList(), buildDateList(), buildHourMinuteList(), buildHourMinuteSecondList());
        startPicker.show();
        startPicker.setWheelPosition(0, 7, true);
        startPicker.setWheelPosition(1, 0, true);
    }
    /*结束时间*/
    public void jieshushijian(View view) {
        endPicker.setData(buildDateList(), buildDateList(), buildHourMinuteList(), buildHourMinuteSecondList());
        endPicker.show();
        endPicker.setWheelPosition(0, 7, true);
        endPicker.setWheelPosition(1, 0, true);
    }
    /*时间段*/
    public List<String> buildDateList() {
        List<String> dateList = new ArrayList<>();
        // Offsets run from -7 to 29, giving 37 entries. A fresh Calendar per pass keeps each
        // offset relative to now instead of piling up.
        for (int index = -7; index < 30; index++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, index);
            dateList.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        }
        return dateList;
    }

    /**
     * Produces 24 × 6 = 144 zero-padded entries in 10-minute steps. For example, hour 9 and minute
     * 0 give "09:00", and hour 14 and minute 50 give "14:50".
     */
    public List<String> buildHourMinuteList() {
        List<String> buildHourMinuteList = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            for (int minute = 0; minute < 60; minute += 10) {
                if (hour < 10)
                    if (minute < 10)
                        buildHourMinuteList.add("0" + hour + ":" + "0" + minute);
                    else
                        buildHourMinuteList.add("0" + hour + ":" + minute);
                else if (minute < 10)
                    buildHourMinuteList.add(hour + ":" + "0" + minute);
                else
                    buildHourMinuteList.add(hour + ":" + minute);
            }
        }
        return buildHourMinuteList;
    }

    /**
     * Gives the same 144 entries with seconds added, so "09:10" becomes "09:10:00", in the same
     * order as buildHourMinuteList.
     */
    public List<String> buildHourMinuteSecondList() {
        List<String> hourMinuteList = this.buildHourMinuteList();
        List<String> secondList = new ArrayList<>();
        for (int index = 0; index < hourMinuteList.size(); index++) {
            secondList.add(hourMinuteList.get(index) + ":00");
        }
        return secondList;
    }

    /** 初始化Views */
    public void initViews() {
        typeTextView = findViewById(com.tianyou.jinducon.R.id.typeTextView);
        String sqlx = getIntent().getStringExtra("sqlx");
        String name = getLeaveTypeName(sqlx);
        // The type view shows the name but its tag holds the raw code, which save sends as "sqlx".
        applyPickedValue(typeTextView, name, sqlx);

        startTextView = findViewById(com.tianyou.jinducon.R.id.startTextView);
        endTextView = findViewById(com.tianyou.jinducon.R.id.endTextView);
        durationTextView = findViewById(com.tianyou.jinducon.R.id.shichangTextView);
        remarkEditText = findViewById(com.tianyou.jinducon.R.id.beizhuEditText);

        startPicker = new DatePickerDialog2(this, "请选择开始时间");
        // On OK, the picker's display text and its value go onto the start view, and the duration
        // is recomputed if the end is already set.
        startPicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = startPicker.getSelectedTime();
                String value = startPicker.getSelectedValue();
                applyPickedValue(startTextView, text, value);
                updateDuration();
            }
        });
        endPicker = new DatePickerDialog2(this, "请选择结束时间");
        endPicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = endPicker.getSelectedTime();
                String value = endPicker.getSelectedValue();
                applyPickedValue(endTextView, text, value);
                updateDuration();
            }
        });
    }

    /**
     * Also used with null text and value to clear a field, because the null tag is what the checks
     * treat as unset.
     */
    public void applyPickedValue(TextView textView, String text, String value) {
        textView.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        textView.setText(text);
        textView.setTag(value);
    }

    /** 计算并更新时长显示 */
    public void updateDuration() {
        // Until both times carry a tag, the duration text and tag are left as they were.
        if (startTextView.getTag() == null) {
            return;
        }
        if (endTextView.getTag() == null) {
            return;
        }
        // The result is kept as the display text and also as the tag, and save sends that tag as
        // "sc".
        String duration = LMApplication.getDuration(
                (String) startTextView.getTag(),
                (String) endTextView.getTag()
        );
        durationTextView.setText("共计 " + duration + " 小时");
        durationTextView.setTag(duration);
    }

    /** 保存按钮 */
    public void save(View v) {

        // Checks run in order, and the first failure shows a toast and stops, so only one message
        // appears per tap.
        if (typeTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择申请类型");
            return;
        }
        if (startTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择开始时间");
            return;
        }
        if (endTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择结束时间");
            return;
        }
        // The tags, not the shortened display text, are compared. Saving stops when
        // LMApplication.isDateAfter returns false for start then end, which the toast reports as
        // start not before end.
        if (!LMApplication.isDateAfter(startTextView.getTag().toString(), endTextView.getTag().toString(), 1)) {
            LMApplication.showToast(this, "开始时间大于或等于结束时间");
            return;
        }
        if (durationTextView.getTag() == null) {
            LMApplication.showToast(this, "请获取时长");
            return;
        }
        // Together with the next check, this limits the reason to 1–300 characters inclusive.
        if (remarkEditText.getText().length() < 1) {
            LMApplication.showToast(this, "请输入申请事由");
            return;
        }
        if (remarkEditText.getText().length() > 300) {
            LMApplication.showToast(this, "长度不超过300字");
            return;
        }
        if (LMApplication.containsSpecialChar(remarkEditText.getText().toString())) {
            LMApplication.showToast(ShenQinActivity.this, "内容不能包含特殊字符！");
            return;
        }

        // In new-record mode the gzshid extra may be null, and the HashMap keeps that null entry.
        Map<String, String> params = new HashMap<>();
        params.put("zgid", LMApplication.getNewUserId());
        params.put("gzshid", getIntent().getStringExtra("gzshid"));
        params.put("sqlx", (String) typeTextView.getTag());
        params.put("sqms", remarkEditText.getText().toString());
        params.put("kssj", (String) startTextView.getTag());
        params.put("jssj", (String) endTextView.getTag());
        params.put("sc", (String) durationTextView.getTag());

        HttpHelper.requestPost(this, "保存" + getLeaveTypeName(getIntent().getStringExtra("sqlx")), "app/kh/saveGzsh", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                // Result code 1 shows the server message with a button that moves on. Codes 2 and
                // 3 show the message with a plain confirm. Any other code is ignored.
                switch (resultCode) {
                    case 1:
                        MessageDialog messageDialog = MessageDialog.create(ShenQinActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ShenQinActivity.this, ShenQinJiLuActivity.class);
                                intent.putExtra("sqlx", getIntent().getStringExtra("sqlx"));
                                startActivity(intent);
                                // Only the start, end, duration and reason are cleared. The type
                                // keeps its tag, so the next save from this screen passes the type
                                // check.
                                applyPickedValue(startTextView, null, null);
                                applyPickedValue(endTextView, null, null);
                                durationTextView.setText("共计 0 小时");
                                durationTextView.setTag(null);
                                remarkEditText.setText("");
                            }
                        });
                        messageDialog.show();
                        break;
                    case 2:
                    case 3:
                        MessageDialog messageDialog2 = MessageDialog.create(ShenQinActivity.this);
                        messageDialog2.setMessage(result);
                        messageDialog2.addConfirmButton("确定", null);
                        messageDialog2.show();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /** 根据申请类型编码获取中文名称 */
    public static String getLeaveTypeName(String sqlx) {
        // sqlx must not be null, because a switch on a null String throws NullPointerException.
        // Codes other than "1"–"4" return null.
        switch (sqlx) {
            case "1":
                return "请假";
            case "2":
                return "外出";
            case "3":
                return "出差";
            case "4":
                return "加班";
            default:
                return null;
        }
    }

    /** 根据申请记录，回显申请记录 */
    public final void loadExistingRecord() {
        Map<String, String> params = new HashMap<>();
        params.put("gzshid", getIntent().getStringExtra("gzshid"));
        String type = getLeaveTypeName(getIntent().getStringExtra("sqlx"));
        // The request posts only the gzshid, and the title label uses the type name from the
        // intent.
        HttpHelper.requestPost(this, "回显" + type, "app/kh/getGzshByGzshid", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                switch (resultCode) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(result);
                            // The type is taken from the intent extra, not from the response.
                            applyPickedValue(typeTextView,getLeaveTypeName(getIntent().getStringExtra("sqlx")), getIntent().getStringExtra("sqlx"));
                            String kssj = object.optString("kssj");
                            String jssj = object.optString("jssj");
                            // The first 16 characters give "yyyy-MM-dd HH:mm" for display, while
                            // the full timestamp is kept as the tag. A value shorter than 16
                            // characters is shown whole.
                            applyPickedValue(startTextView,kssj.substring(0, Math.min(16, kssj.length())),kssj);
                            applyPickedValue(endTextView,jssj.substring(0, Math.min(16, jssj.length())),jssj);
                            // The duration is recomputed locally from the loaded times rather than
                            // read from the response.
                            updateDuration();
                            remarkEditText.setText(object.optString("sqms"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        // Codes 2 and 3 show the server text as a toast and leave the form empty.
                        LMApplication.showToast(ShenQinActivity.this, result);
                        break;

                    default:
                        break;
                }
            }
        });
    }
}
