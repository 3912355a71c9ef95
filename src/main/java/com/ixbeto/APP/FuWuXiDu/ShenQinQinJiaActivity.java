/*
 * Screen for filling in and submitting a leave request, as a new one or, when the launching intent
 * carries an "id" extra, as an edit of a saved one. Each selectable field shows its display text
 * in the view and keeps its submitted value in the view's tag through setFieldValue, and a null
 * tag means the field is still unset. onCreate binds the views, sets up the title bar (which may
 * start the detail load) and the city picker, then requests leave types and the region tree, whose
 * callbacks fill typeList and the options lists read later. The date pickers and the detail load
 * call updateDuration, and save validates the tags and posts them.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.ui.timepicker.DatePickerDialog2;
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import app.ui.picker.OptionsPicker;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.Pickerview.lib.WheelView;
import com.tianyou.jinducon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenQinQinJiaActivity extends MyActivity {

    /**
     * Selection fields. Each tag holds the value that save sends and stays null until
     * setFieldValue is called on that view, which is how save and updateDuration tell a chosen
     * field from an unchosen one. shichangTextView's tag is written only by updateDuration.
     */
    public TextView typeTextView, startTextView, endTextView, shichangTextView, cityTextView;
    /**
     * Free-text inputs that save reads directly: the address must be 1 to 50 characters and the
     * reason 1 to 150.
     */
    public EditText dizhiEditText, beizhuEditText;

    /**
     * Built once in initViews but given fresh lists on every open, so the date wheel is recomputed
     * from the current day each time a picker is shown.
     */
    public DatePickerDialog2 datePickerDialog_kaishi, datePickerDialog_jieshu;

    /**
     * Shows only the three name levels; the region codes are looked up in options4Items by the
     * same indexes inside its select callback.
     */
    public OptionsPicker pvOptions;//城市选择

    //	请假类型列表
    public JSONArray typeList = new JSONArray();

    //    城市列表
    public ArrayList<String> options1Items = new ArrayList<>();
    /**
     * options2Items[i] holds the second-level names under options1Items[i], and
     * options3Items[i][j] holds the third-level names under that entry. options4Items[i][j] holds
     * the matching region codes in the same shape as options3Items, so a name and its code share
     * the indexes (i, j, k).
     */
    public ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> options4Items = new ArrayList<>();

    /**
     * Builds the sheet from whatever typeList holds at tap time, so before loadLeaveTypes succeeds
     * the sheet has no items. The clicked index is also an index into typeList, which gives the
     * label to show and the value to keep as the tag.
     */
    public void type(View v) {
        ActionSheet actionSheet = new ActionSheet(ShenQinQinJiaActivity.this);
        actionSheet.setCancelText("取消");
        String[] items = new String[typeList.length()];
        for (int i = 0; i < typeList.length(); i++) {
            items[i] = typeList.optJSONObject(i).optString("label");
        }
        actionSheet.setItems(items);
        actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                String key = typeList.optJSONObject(index).optString("label");//用户选择的文字
                String value = typeList.optJSONObject(index).optString("value");//用户选择的值
                setFieldValue(typeTextView, key, value);
            }
        });
        actionSheet.showSheet();
    }

    public void kaishishijian(View v) {
        // The same date list goes to two wheels, and the 20 half-hour slots go with their
        // index-aligned labels from getHourLabels.
        datePickerDialog_kaishi.setData(getDateList(), getDateList(), getHalfHourSlots(), getHourLabels());
        datePickerDialog_kaishi.show();
        // Index 7 of getDateList is today's date, because entry 0 is seven days back.
        datePickerDialog_kaishi.setWheelPosition(0, 7, true);
        datePickerDialog_kaishi.setWheelPosition(1, 0, true);

    }

    public void jieshushijian(View v) {
        datePickerDialog_jieshu.setData(getDateList(), getDateList(), getHalfHourSlots(), getHourLabels());
        datePickerDialog_jieshu.show();
        // Index 8 of getDateList is tomorrow, one past the start picker's default.
        datePickerDialog_jieshu.setWheelPosition(0, 8, true);
        datePickerDialog_jieshu.setWheelPosition(1, 0, true);
    }

    /**
     * Binds the form views and builds both date pickers. Each picker's OK handler stores the
     * display text and the value, then calls updateDuration, which does nothing until the other
     * end has a value too.
     */
    public final void initViews() {
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        startTextView = (TextView) findViewById(R.id.startTextView);
        endTextView = (TextView) findViewById(R.id.endTextView);
        shichangTextView = (TextView) findViewById(R.id.shichangTextView);
        cityTextView = (TextView) findViewById(R.id.cityTextView);

        dizhiEditText = (EditText) findViewById(R.id.dizhiEditText);
        beizhuEditText = (EditText) findViewById(R.id.beizhuEditText);

        datePickerDialog_kaishi = new DatePickerDialog2(ShenQinQinJiaActivity.this, "请选择开始时间");
        datePickerDialog_kaishi.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String showStr = datePickerDialog_kaishi.getSelectedTime();
                String valueStr = datePickerDialog_kaishi.getSelectedValue();
                setFieldValue(startTextView, showStr, valueStr);

                updateDuration();
            }
        });
        datePickerDialog_jieshu = new DatePickerDialog2(ShenQinQinJiaActivity.this, "请选择结束时间");
        datePickerDialog_jieshu.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String showStr = datePickerDialog_jieshu.getSelectedTime();
                String valueStr = datePickerDialog_jieshu.getSelectedValue();
                setFieldValue(endTextView, showStr, valueStr);

                updateDuration();
            }
        });

        // pvOptions is assigned later, in initCityPicker. The listener reads the field only when
        // tapped, so the picker has to exist by then.
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvOptions.show();
            }
        });

    }

    /**
     * Chooses add or edit mode from the "id" extra. With no id, the records button opens
     * QinJiaJiLuActivity. With an id, that button is hidden and the saved request is loaded into
     * the form.
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        //设置标题栏颜色
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");//去除分割线，设置透明即可
        //设置左边按钮
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);//设置返回按钮
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置右边按钮
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_jilu);//设置记录按钮
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShenQinQinJiaActivity.this, QinJiaJiLuActivity.class);
                startActivity(intent);
            }
        });
        //设置标题内容
        String id = getIntent().getStringExtra("id");
        if (id == null) {
            titleView.setTitleName("添加请假申请");
        } else {
            titleView.setTitleName("请假申请修改");
            titleView.setRightRelativeLayoutVisibility(false);

            //	回显请假详情
            loadLeaveDetail();
        }
    }

    /**
     * Needs both time tags; if either is null it returns and leaves any earlier result in place.
     * For a result string s the view reads 共计 s 小时 and the tag holds s, which save later sends as
     * "sc".
     */
    public void updateDuration() {
        if (startTextView.getTag() == null) {
            return;
        }
        if (endTextView.getTag() == null) {
            return;
        }
        String startTimeStr = (String) startTextView.getTag();
        String endTimeStr = (String) endTextView.getTag();
        // The tags are the machine values from the pickers or from the server, not the displayed
        // text; getDuration works on those strings.
        String time = LMApplication.getDuration(startTimeStr, endTimeStr);

        shichangTextView.setText("共计 " + time + " 小时");
        shichangTextView.setTag(time);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qin_qin_jia);

        // initViews must come first, because initTitleBar may start loadLeaveDetail, whose
        // callback writes into the views bound here.
        initViews();
        initTitleBar();

        // Must run before loadCityList so pvOptions exists when parseCityList calls setMultiItems, and
        // before any tap on the city field.
        initCityPicker();

        //	加载请假类型
        loadLeaveTypes("qjlx");

        //	加载城市列表
        loadCityList();

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast. The order is type,
     * start, end, start before end, duration, city, address length, reason length, then special
     * characters in the reason. For example, a 50-character address passes and a 51-character one
     * is rejected. Only after every check passes are the tags and texts posted to app/qj/save.
     */
    public void save(View v) {
        if (typeTextView.getTag() == null) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请选择请假类型");
            return;
        }
        if (startTextView.getTag() == null) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请选择开始时间");
            return;
        }
        if (endTextView.getTag() == null) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请选择结束时间");
            return;
        }
//        判断开始时间和结束时间逻辑
        String startTime = startTextView.getTag().toString();
        String endTime = endTextView.getTag().toString();
        // The final argument 1 is passed through to isDateAfter; the toast text shows that equal
        // or earlier end times are rejected.
        if (!LMApplication.isDateAfter(startTime, endTime, 1)) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "开始时间大于或等于结束时间");
            return;
        }
        if (shichangTextView.getTag() == null) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请获取时长");
            return;
        }
        if (cityTextView.getTag() == null) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请选择目的地");
            return;
        }
        if (dizhiEditText.getText().length() < 1) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请输入目的地详址");
            return;
        }
        if (dizhiEditText.getText().length() > 50) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "目的地详址字数不能超过50字");
            return;
        }
        if (beizhuEditText.getText().length() < 1) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请输入请假事由");
            return;
        }
        if (beizhuEditText.getText().length() > 150) {
            LMApplication.showToast(ShenQinQinJiaActivity.this, "请假事由字数不能超过150字");
            return;
        }
        //      判断内容是否包含特殊字符
        boolean beizhu_bool = LMApplication.containsSpecialChar(beizhuEditText.getText().toString());
        if (beizhu_bool) {
            //            存在特殊字符
            LMApplication.showToast(ShenQinQinJiaActivity.this, "内容不能包含特殊字符！");
            return;
        }

        Map<String, String> parameter = new HashMap<>();
        parameter.put("ryid", LMApplication.getUserRemarks());//当前登录人员id
        // This is null when creating and the edited request's id when editing. Apart from this
        // entry, the map is built the same way in both modes.
        parameter.put("id", getIntent().getStringExtra("id"));
        parameter.put("qjlx", (String) typeTextView.getTag());
        parameter.put("qjsy", beizhuEditText.getText().toString());//事由
        parameter.put("qjqcxzqh", (String) cityTextView.getTag());//目的地行政区划
        parameter.put("qjqcxxdz", dizhiEditText.getText().toString());//目的地详细地址
        parameter.put("kssj", (String) startTextView.getTag());//开始时间
        parameter.put("jssj", (String) endTextView.getTag());//结束时间
        parameter.put("sc", (String) shichangTextView.getTag());//时长,单位小时
        // The callback code is 1 for success, 2 for a server error message and 3 for a network
        // failure. On success, confirming the dialog closes the screen. Codes 2 and 3 show a
        // dialog that only dismisses, leaving the form as it was, and no other code is handled
        // here.
        HttpHelper.requestPost(ShenQinQinJiaActivity.this, "申请请假", "app/qj/save", parameter, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String msg) {
                switch (code) {
                    case 1:
                        //	请求成功
                        MessageDialog dialog1 = MessageDialog.create(ShenQinQinJiaActivity.this);
                        dialog1.setMessage(msg);
                        dialog1.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog1.show();
                        break;

                    // There is no break, so code 2 falls through and shares code 3's dialog.
                    case 2:
                        //	错误信息
                    case 3:
                        //	网络请求失败
                        MessageDialog dialog = MessageDialog.create(ShenQinQinJiaActivity.this);
                        dialog.setMessage(msg);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                }
            }
        });
    }

    //    加载请假类型列表
    public final void loadLeaveTypes(String type) {
//        type	qjlx=请假
        Map<String, String> param = new HashMap<>();
        param.put("type", type);
        // On success the whole typeList is replaced by the parsed array. If parsing fails, the
        // earlier list stays, and that list is empty on the first load.
        HttpHelper.requestPost(ShenQinQinJiaActivity.this, "请假类型", "app/getDictList", param, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String rspInfo) {
                switch (code) {
                    case 0:
                        //	取消
                        break;

                    case 1:
                        //	成功
                        try {
                            JSONArray arr = new JSONArray(rspInfo);
                            typeList = arr;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        //	服务器返回错误
                        LMApplication.showToast(ShenQinQinJiaActivity.this, rspInfo);
                        break;

                    case 3:
                        //	网络错误
                        LMApplication.showToast(ShenQinQinJiaActivity.this, rspInfo);
                        break;
                }


            }
        });
    }

    //    回显请假详情
    public void loadLeaveDetail() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("id", getIntent().getStringExtra("id"));

        // Fills the form from the saved request identified by the same "id" extra. On code 2 or 3,
        // confirming the dialog closes the screen; other codes leave the form empty.
        HttpHelper.requestPost(ShenQinQinJiaActivity.this, "回显请假详情", "app/qj/getQjById", parameter, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String msg) {
                switch (code) {
                    case 1:
                        //	请求成功
                        try {

                            JSONObject obj = new JSONObject(msg);
                            //		请假类型	qjlx	1=事假,2=病假
                            String typeName = obj.optString("qjlx");
                            // Any qjlx other than "1" is shown as 病假 with the value "2".
                            if (typeName.equals("1")) {
                                setFieldValue(typeTextView, "事假", "1");
                            } else {
                                setFieldValue(typeTextView, "病假", "2");
                            }
//		开始时间		kssj
                            setFieldValue(startTextView, obj.optString("kssj"), obj.optString("kssj"));
//		结束时间		jssj
                            setFieldValue(endTextView, obj.optString("jssj"), obj.optString("jssj"));
//		目的地城市		qjqcxzqh	目的地城市的行政区划
                            setFieldValue(cityTextView, obj.optString("qjqcxzqhmc"), obj.optString("qjqcxzqh"));
                            // Runs after both time tags are set, so the duration tag is filled
                            // before the user changes anything.
                            updateDuration();
//		目的地详址		qjqcxxdz	目的地详细地址
                            dizhiEditText.setText(obj.optString("qjqcxxdz"));
//		事由			qjsy	请假事由
                            beizhuEditText.setText(obj.optString("qjsy"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        //	错误信息
                    case 3:
                        //	网络请求失败
                        MessageDialog dialog = MessageDialog.create(ShenQinQinJiaActivity.this);
                        dialog.setMessage(msg);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });
    }

    // 返回日期列表：从7天前开始，共739天
    public static List<String> getDateList() {
        List<String> dateList = new ArrayList<>();
        // The bounds -7 and 732 give the 739 entries in yyyy-MM-dd form. Entry 7 is today and the
        // last entry is 731 days ahead. Each step takes a fresh Calendar, so every offset is
        // counted from now rather than added to the previous one.
        for (int offset = -7; offset < 732; offset++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, offset);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            dateList.add(dateFormat.format(calendar.getTime()));
        }
        return dateList;
    }

    // 返回时间列表
    public List<String> getHalfHourSlots() {
        // Two slots per hour from 9 to 18 give 20 strings, from "09:00" to "18:30". The inner loop
        // index 0 or 1 picks ":00" or ":30", and only hour 9 is below 10 and gets a leading zero;
        // for example, hour 9 with index 1 gives "09:30".
        List<String> timeSlots = new ArrayList<>();

        // 遍历小时（9到18）
        for (int hour = 9; hour <= 18; hour++) {
            // 遍历分钟（0和30）
            for (int minute = 0; minute <= 1; minute++) {
                // 分钟为0时，补上 ':00'
                if (minute == 0) {
                    if (hour < 10) {
                        String timeSlot = "0" + hour + ":" + "00";
                        timeSlots.add(timeSlot);
                    } else {
                        String timeSlot = hour + ":" + "00";
                        timeSlots.add(timeSlot);
                    }
                } else {
                    // 分钟为30时，补上 ':30'
                    if (hour < 10) {
                        String timeSlot = "0" + hour + ":" + "30";
                        timeSlots.add(timeSlot);
                    } else {
                        String timeSlot = hour + ":" + "30";
                        timeSlots.add(timeSlot);
                    }
                }
            }
        }
        return timeSlots;
    }

    public List<String> getHourLabels() {
        // Returns the same 20 entries in the same order, each with ":00" appended, so "09:30"
        // becomes "09:30:00" and index i in both lists refers to one slot.
        List<String> timeData = getHalfHourSlots();
        List<String> hourLabels = new ArrayList<>();

        // 遍历timeData，生成每一项对应的标签
        for (int i = 0; i < timeData.size(); i++) {
            hourLabels.add(timeData.get(i) + ":00");
        }
        return hourLabels;
    }

    /**
     * 	加载行政规划地址
     */
    public final void loadCityList() {
        Map<String, String> param = new HashMap<>();
        // Sends an empty parameter map. On success the whole response goes to parseCityList, which
        // fills the options lists and the picker.
        HttpHelper.requestPost(ShenQinQinJiaActivity.this, "行政规划", "app/getXzqhList", param, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String rspInfo) {
                switch (code) {
                    case 0:
                        //	取消
                        break;

                    case 1:
                        //	成功
                        parseCityList(rspInfo);
                        break;

                    case 2:
                        //	服务器返回错误
                        LMApplication.showToast(ShenQinQinJiaActivity.this, rspInfo);
                        break;

                    case 3:
                        //	网络错误
                        LMApplication.showToast(ShenQinQinJiaActivity.this, rspInfo);
                        break;
                }


            }
        });
    }

    /**
     * Builds the region picker. Its select callback turns the three wheel indexes into display
     * text and a region code, reading the options lists that parseCityList fills.
     */
    public final void initCityPicker() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        LMApplication.scrollToTop(scrollView);

        //条件选择器初始化
        pvOptions = new OptionsPicker.OptionsPickerBuilder(ShenQinQinJiaActivity.this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int option2, int options3, View v) {
                // Nothing happens while the region tree has not loaded.
                if (options1Items.size() > 0) {
                    if (options2Items.size() > 0) {
                        // A province without cities has nothing to pick; a city without districts
                        // is picked as in two-level data.
                        if (options2Items.get(options1).isEmpty()) {
                            return;
                        }
                        // When the chosen second-level entry has third-level names, the text joins
                        // the three names and the tag is the code at the same indexes. For
                        // example, indexes (0, 1, 2) read options4Items[0][1][2].
                        if (options3Items.size() > 0 && !options3Items.get(options1).get(option2).isEmpty()) {
                            //返回的分别是选择的三个条目的position
                            String txt = options1Items.get(options1)
                                    + options2Items.get(options1).get(option2)
                                    + options3Items.get(options1).get(option2).get(options3).trim();

                            setFieldValue(cityTextView, txt, options4Items.get(options1).get(option2).get(options3).trim());
                        } else {
                            // With no third level, the text joins two names and the tag is an
                            // empty string, because options4Items holds codes only for third-level
                            // entries.
                            String txt = options1Items.get(options1)
                                    + options2Items.get(options1).get(option2).trim();
                            setFieldValue(cityTextView, txt, "");
                        }

                    } else {
                        Log.e("tag--2-", options2Items.size() + "");
                        // Without second-level data, the text is the first top-level name whatever
                        // options1 is.
                        String tx = options1Items.get(0);
                        setFieldValue(cityTextView, tx, "");
                    }
                }

            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .setSubmitTextSize(18)//确定按钮文字大小
                .setItemTextSize(20)//设置滚轮文字大小
                .setSubmitColor(0xFF000000)//确定按钮文字颜色
                .setCancelColor(0xFF000000)//取消按钮文字颜色
                .setTitleColor(0xFF000000)//标题文字颜色
                .setWheelBgColor(0xffffffff)//滚轮背景颜色
                .setTopBgColor(0xffffffff)//标题背景颜色
                .setTitleTextSize(18)
                .setDismissible(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setLabels("", "", "")//设置选择的三级单位
                .setCyclic(false)//设置循环滚动
                .setInitialSelections(0, 0, 0)
                .setLineSpacing(5.0F)
                .build();
    }

    /**
     * Used by every picker and by loadLeaveDetail. The text shown and the value sent are kept
     * apart: the text goes in the view, the value in the tag, and the color switches to yescolor.
     * save treats any non-null tag as a selection.
     */
    public void setFieldValue(TextView textView, String key, String value) {
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(key);
        textView.setTag(value);
    }

    /**
     * 解析城市信息
     */
    public final void parseCityList(String result) {

        try {
            // Expects an array of top-level entries, each with xzqhmc and a children array nested
            // two levels deeper. The deepest entries also carry xzqhdm codes.
            JSONArray resultArray = new JSONArray(result);
            JSONObject obj = resultArray.optJSONObject(0);

            //解析城市：市
            for (int i = 0; i < resultArray.length(); i++) {
                ArrayList<String> Options2Items = new ArrayList<>();//构造二级列表
                ArrayList<ArrayList<String>> Options3Items = new ArrayList<>();//构造三级列表
                ArrayList<ArrayList<String>> Options4Items = new ArrayList<>();//构造四级列表

                // A level-1 entry without children is skipped entirely, so options1Items,
                // options2Items, options3Items and options4Items stay index-aligned with each other.
                if (!resultArray.optJSONObject(i).optString("children").equals("null")) {
                    options1Items.add(resultArray.optJSONObject(i).optString("xzqhmc"));//添加城市
                    JSONArray districtArr = resultArray.optJSONObject(i).optJSONArray("children");//区

                    // A kept top-level entry whose children array is empty still gets empty lists
                    // appended after this block, which keeps the index alignment.
                    if (districtArr.length() > 0) {
                        for (int j = 0; j < districtArr.length(); j++) {
                            Options2Items.add(districtArr.optJSONObject(j).optString("xzqhmc"));//加区

                            ArrayList<String> Items = new ArrayList<>();//构造三级列表
                            ArrayList<String> Items1 = new ArrayList<>();//构造四级列表

                            // A district without children still adds an empty list to both
                            // Options3Items and Options4Items, so the code and name lists stay
                            // index-aligned within the same parent.
                            if (!districtArr.optJSONObject(j).optString("children").equals("null")) {
                                JSONArray cities = districtArr.optJSONObject(j).optJSONArray("children");//市

                                // Names and codes are added in the same step, so Items and Items1
                                // always have equal length.
                                for (int k = 0; k < cities.length(); k++) {
                                    Items.add(cities.optJSONObject(k).optString("xzqhmc"));
                                    Items1.add(cities.optJSONObject(k).optString("xzqhdm"));
                                }

                                Options3Items.add(Items);
                                Options4Items.add(Items1);
                            } else {
                                Options3Items.add(Items);
                                Options4Items.add(Items1);
                            }

                        }
                    }
                    options2Items.add(Options2Items);
                    options3Items.add(Options3Items);
                    options4Items.add(Options4Items);
                }

            }
            // The picker is given items only when at least one top-level entry had children;
            // otherwise it keeps whatever items it had before.
            if (options2Items.size() > 0 && options3Items.size() > 0) {
                pvOptions.setMultiItems(options1Items, options2Items, options3Items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
