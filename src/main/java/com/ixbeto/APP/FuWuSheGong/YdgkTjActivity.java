/*
 * An Android screen that adds or edits a record for the person id passed in the intent. The user
 * picks a start date, an end date, a three-level destination region and an executing unit tied to
 * that region, and types an address. onCreate sets up the title bar, which in edit mode (an
 * "ydgkid" extra is present) fetches the saved record to prefill the fields. It then binds the
 * views, builds the two option pickers and requests the region tree. Each chosen value shows as
 * text while its code is stored as the view's tag; submit checks those tags and posts them to the
 * server.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.Pickerview.lib.WheelView;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import app.ui.picker.OptionsPicker;

public class YdgkTjActivity extends MyActivity {

    /**
     * The date, destination and unit views hold their submitted value in the view tag, which stays
     * null until something is chosen; submit stops at the first one still null.
     */
    public TextView startTimeView;
    public TextView  endTimeView;
    public TextView destinationView;
    /**
     * The address is the only value sent as typed text rather than read from a tag.
     */
    public EditText addressEditText;
    public TextView unitView;

    public void initViews(){
        unitView = (TextView) findViewById(R.id.danweiTextView);
        startTimeView = (TextView) findViewById(R.id.startTextView);
        endTimeView = (TextView) findViewById(R.id.endTextView);
        destinationView = (TextView) findViewById(R.id.cityTextView);

        addressEditText = (EditText) findViewById(R.id.dizhiEditText);

        // The region wheels stay empty until parseRegions has filled the lists and handed them to
        // this picker.
        destinationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destinationPicker.show();
            }
        });
        unitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Units are requested by the destination's region code, so without a destination
                // tag there is nothing to query.
                if(destinationView.getTag() != null){
                    loadUnits();
                }
                else{
                    LMApplication.showToast(YdgkTjActivity.this, "请先选择目的地");
                }

            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydgktj);

        /**
         * 0.0 初始化
         */
        initTitleBar();
        initViews();
        initPickers();
        // loadRegions runs after initPickers because parseRegions calls
        // destinationPicker.setMultiItems, which needs the picker to be built already.
        loadRegions();

    }


    /**
     * Created once with the activity, so both date dialogs open on that day; picking a date does
     * not move this calendar.
     */
    public Calendar calendar = Calendar.getInstance( Locale.CHINA );

    public void kaishishijian(View view) {
        // Passes 0 as the dialog theme id; the chosen date becomes both the text and the tag of
        // startTimeView.
        showDatePicker(0, startTimeView, calendar);
    }
    public void jieshushijian(View view) {
        // Same dialog and start day as the start date, but the result goes to endTimeView.
        showDatePicker(0, endTimeView, calendar);
    }

    /**
     * 初始化标题按钮
     */
    public final void initTitleBar(){
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // The left title button closes the screen without saving.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        // The right title button runs the same validation and save as submit.
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //后台提交
                submit();
            }
        });

        // The mode depends only on whether the intent carries an "ydgkid" extra: null means a new
        // record, any value means editing that record.
        if (getIntent().getStringExtra("ydgkid") == null) {
            titleView.setTitleName("添加异地管控记录");
        }
        else{
            titleView.setTitleName("修改异地管控记录");

            // In edit mode the stored values are fetched and written into the views and their
            // tags.
            loadRecord();
        }
    }

    /**
     * 保存按钮
     * 进行有效性检查
     */
    public void submit(){

        //有效性检查

        if(startTimeView.getTag() == null){
            LMApplication.showToast(this, "请选择开始时间");
            return;
        }

        if(endTimeView.getTag() == null){
            LMApplication.showToast(this, "请选择结束时间");
            return;
        }


        // The dates are compared as the tag strings via LMApplication.isDateAfter with a 0
        // argument; when it returns false the save stops here with a toast.
        if (!LMApplication.isDateAfter(startTimeView.getTag().toString(), endTimeView.getTag().toString(), 0)) {
            LMApplication.showToast(this, "开始时间大于或等于结束时间");
            return;
        }

        if(destinationView.getTag() == null){
            LMApplication.showToast(this, "请选择目的地");
            return;
        }
        if(unitView.getTag() == null){
            LMApplication.showToast(this, "请选择执行单位");
            return;
        }
        // An empty address field has length 0 and is rejected before the special-character check
        // runs.
        if(addressEditText.getText().length() < 1){
            LMApplication.showToast(this, "请输入居住地详细地址");
            return;
        }

        if (LMApplication.containsSpecialChar(addressEditText.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
            return;
        }

        //后台提交
        Map<String, String> params = new HashMap<String, String>();
        // ryid and ydgkid are taken straight from the intent; when adding, ydgkid is null, which
        // HashMap accepts as a value.
        params.put("ryid", getIntent().getStringExtra("ryid"));
        params.put("ydgkid", getIntent().getStringExtra("ydgkid"));
        // The destination tag holds the district code chosen in the region picker, not the
        // displayed name.
        params.put("ydgkxzqh", (String)destinationView.getTag());
        params.put("ydgkjzd", addressEditText.getText().toString());
        params.put("ksrq", (String)startTimeView.getTag());
        params.put("jsrq", (String)endTimeView.getTag());
        params.put("ydgkzxdw", (String)unitView.getTag());

        HttpHelper.requestPost(this,
                "添加或修改异地管控记录",
                "app/ydgk/save",
                params,
                "正在提交",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int returnType, String returnResult) {
                        // Type 1 is success, 2 and 3 carry a message to show, and any other value
                        // is ignored.
                        switch (returnType){
                            case 1:
                                // After a successful save, confirming the server's message closes
                                // the screen.
                                MessageDialog dialog = MessageDialog.create(YdgkTjActivity.this);
                                dialog.setMessage(returnResult);
                                dialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                dialog.show();
                            break;
                            case 2:case 3:
                                dialog = MessageDialog.create(YdgkTjActivity.this);
                                dialog.setMessage(returnResult);
                                // With a null listener the dialog only shows the message, so the
                                // screen stays open and the user can correct the input.
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                            break;
                        }
                    }
                });
    }


    /**
     * 地址选择器内容定义
     */
    public ArrayList<String> provinceNames = new ArrayList<>();
    /**
     * Parallel to provinceNames: cityNames[i] lists the cities of province i, and
     * districtNames[i][j] and districtCodes[i][j] list the names and codes of that city's
     * districts, so the three wheel positions index all four lists at once.
     */
    public ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> districtCodes = new ArrayList<>();

    /**
     *  执行单位内容定义
     */
    public ArrayList<String> unitNames = new ArrayList<>();
    /**
     * Kept the same length and order as unitNames so that the picker's index picks the matching
     * code.
     */
    public ArrayList<String> unitCodes = new ArrayList<>();

    /**
     * 修改的话，进行初始化
     */
    public void loadRecord(){

        Map<String, String> params = new HashMap<String, String>();
        // The same "ydgkid" extra that chose edit mode identifies which record to fetch.
        params.put("ydgkid", getIntent().getStringExtra("ydgkid"));
        HttpHelper.requestPost(YdgkTjActivity.this,
                "回显管控详情",
                "app/ydgk/getYdgkByYdgkid",
                params,
                "正在加载",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int returnType, String returnResult) {
                        switch (returnType){
                            case 1:
                                try {
                                    JSONObject object = new JSONObject(returnResult);
                                    // Dates are stored as the server's strings, which need not
                                    // match the year-month-day form the date dialog writes;
                                    // optString gives "" for a missing key, so a missing field
                                    // shows blank yet leaves a non-null "" tag that passes
                                    // submit's null checks.
                                    setSelectedText(startTimeView, object.optString("ksrq"), object.optString("ksrq"));
                                    setSelectedText(endTimeView, object.optString("jsrq"), object.optString("jsrq"));
                                    setSelectedText(destinationView, object.optString("ydgkxzqhmc"), object.optString("ydgkxzqh"));
                                    setSelectedText(unitView, object.optString("ydgkzxdwmc"), object.optString("ydgkzxdw"));
                                    addressEditText.setText(object.optString("ydgkjzd"));
                                } catch (JSONException ex){
                                    ex.printStackTrace();
                                }
                                break;
                            case 2:case 3:
                                // If the record cannot be loaded, confirming the message closes
                                // the screen instead of leaving an empty edit form.
                                MessageDialog dialog = MessageDialog.create(YdgkTjActivity.this);
                                dialog.setMessage(returnResult);
                                dialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                dialog.show();
                                break;
                        }
                    }
                });
    }
    /**
     * 加载执行单位
     */
    public final void loadUnits(){

        Map<String, String> params = new HashMap<String, String>();
        // Sends the district code stored when the destination was chosen.
        params.put("xzqh", (String) destinationView.getTag());
        HttpHelper.requestPost(YdgkTjActivity.this,
                "执行单位",
                "app/getDwListByXzqh",
                params,
                "正在获取",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int returnType, String returnResult) {
                        switch (returnType){
                            case 1:
                                try {
                                    JSONArray array = new JSONArray(returnResult);
                                    // Only the first top-level entry is read, and its children are
                                    // the units. A missing entry or missing children gives no units.
                                    JSONObject object = array.optJSONObject(0);
                                    array = object != null && object.optJSONArray("children") != null ? object.optJSONArray("children") : new JSONArray();
                                    // 名称和代码按下标对应，先清空旧数据
                                    unitNames.clear();
                                    unitCodes.clear();
                                    // Both lists are filled in the same loop, so index i of
                                    // unitNames and unitCodes always describes the same unit.
                                    for (int i = 0; i < array.length(); i ++) {
                                        unitNames.add(array.optJSONObject(i).optString("dwmc"));
                                        unitCodes.add(array.optJSONObject(i).optString("dwdm"));
                                    }
                                    // With no children the picker still opens, with an empty list.
                                    unitPicker.setItems(unitNames);
                                    unitPicker.show();

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 2:case 3:
                                // On failure only a toast appears and the unit stays unchanged.
                                LMApplication.showToast(YdgkTjActivity.this, returnResult);
                                break;
                        }
                    }
                });
    };
    /**
     * 加载行政区划
     */
    public final void loadRegions(){

        Map<String, String> params = new HashMap<String, String>();
        // The region request sends no parameters; it fetches the whole tree.
        HttpHelper.requestPost(YdgkTjActivity.this,
                "目的地",
                "app/getXzqhList",
                params,
                "正在获取",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int returnType, String returnResult) {
                        switch (returnType){
                            case 1:
                                // Only a success result is parsed; the lists stay empty otherwise,
                                // so the region picker has nothing to offer.
                                parseRegions(returnResult);
                                break;
                            case 2:case 3:
                                LMApplication.showToast(YdgkTjActivity.this, returnResult);
                                break;
                        }
                    }
                });
    };

    /**
     * 设置选中的文字，并把对应的值存为标签
     */
    public void setSelectedText(TextView textView,String text,String textTag){
        // The yescolor text color marks a field as chosen; the reset after a destination change
        // uses nocolor instead.
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(text);
        // The tag, not the displayed text, is what validation and submit read.
        textView.setTag(textTag);
    }

    /**
     * 地址选择器
     */
    public OptionsPicker destinationPicker;
    public OptionsPicker unitPicker;
    public final void initPickers(){
        // Scrolls the form back to its top before the pickers are built.
        LMApplication.scrollToTop((ScrollView)findViewById(R.id.scrollView));

        //省市区
        OptionsPicker.OptionsPickerBuilder builder = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect( int options1, int option2, int options3, View v ) {
                // The selection is applied only after the region lists have loaded, and only when
                // the chosen province has cities and the chosen city has districts.
                if(cityNames.size() > 0 && districtNames.size() > 0
                        && !districtNames.get(options1).isEmpty() && !districtNames.get(options1).get(option2).isEmpty()){
                    //返回的分别是三个级别的选中位置
                    String tx = provinceNames.get(options1)
                            + cityNames.get(options1).get(option2)
                            + districtNames.get(options1).get(option2).get(options3).trim();

                    // The text joins the three names with only the district trimmed, e.g. province
                    // "A", city "B" and district " C " show as "ABC"; the tag is the district
                    // code.
                    setSelectedText(destinationView, tx, districtCodes.get(options1).get(option2).get(options3).trim());

                    // Units belong to a region, so changing the destination clears the chosen unit
                    // and its tag, forcing a new unit choice before submit succeeds.
                    unitNames.clear();
                    unitView.setTextColor(getResources().getColor(R.color.nocolor));
                    unitView.setText("请选择");
                    unitView.setTag(null);
                }
            }
        });
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        builder.setTitleText("请选择目的地");
        builder.setTitleTextSize(18);
        builder.setItemTextSize(20);
        builder.setSubmitColor(Color.BLACK);
        builder.setCancelColor(Color.BLACK);
        builder.setTopBgColor(Color.BLACK);
        builder.setWheelBgColor(Color.WHITE);
        builder.setTitleColor(Color.WHITE);
        // Wheels wrap around, so scrolling past the last entry returns to the first.
        builder.setCyclic(true);
        // Every wheel starts on its first entry.
        builder.setInitialSelections(0, 0, 0);
        //设置外部遮罩层是否可点击
        builder.setDismissible(false);
        builder.setDismissible(false);
        builder.setLineSpacing(5.0F);
        // The picker is built with no items; parseRegions adds them later.
        destinationPicker = builder.build();


        OptionsPicker.OptionsPickerBuilder builder2 = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect( int options1, int option2, int options3, View v ) {
                //返回的分别是三个级别的选中位置
                String tx = unitNames.get(options1);
                setSelectedText(unitView , tx, unitCodes.get(options1).trim() );
            }
        });
        builder2.setLineSpacing(5.0F);
        builder2.setTitleText("请选择执行单位");
        builder2.setTitleTextSize(18);
        builder2.setItemTextSize(20);
        builder2.setSubmitColor(Color.BLACK);
        builder2.setCancelColor(Color.BLACK);
        builder2.setTopBgColor(Color.BLACK);
        builder2.setWheelBgColor(Color.WHITE);
        builder2.setTitleColor(Color.WHITE);
        // Its items come from loadUnits each time the unit field is tapped.
        unitPicker = builder2.build();
    };

    /**
     * 解析行政区划数据
     * @param returnResult
     */
    public final void parseRegions(String returnResult){
        try {
            // Expects an array of provinces, each with "xzqhmc" and a "children" array of cities,
            // whose "children" hold districts with "xzqhmc" names and "xzqhdm" codes.
            JSONArray provinceArray = new JSONArray(returnResult);
            JSONObject provinceObject = provinceArray.optJSONObject(0);
            for (int i = 0; i < provinceArray.length(); i++) {
                provinceNames.add(provinceArray.optJSONObject(i).optString("xzqhmc"));
                ArrayList<String> cityNameArrayList = new ArrayList<>();
                ArrayList<ArrayList<String>> districtNameArrayList1 = new ArrayList<>();
                ArrayList<ArrayList<String>> districtCodeArrayList = new ArrayList<>();
                // A "children" value that is JSON null reads back as the string "null" here. Every
                // province, with null, empty or filled children, adds one entry to cityNames,
                // districtNames and districtCodes, so the wheel positions stay in line.
                if (!provinceArray.optJSONObject(i).optString("children").equals("null"))
                {
                    JSONArray cityArray = provinceArray.optJSONObject(i).optJSONArray("children");
                    // A province whose children array is empty still adds an empty city list,
                    // keeping its index aligned with provinceNames.
                    if (cityArray.length() > 0) {
                        for (int j = 0; j < cityArray.length(); j++) {
                            cityNameArrayList.add(cityArray.optJSONObject(j).optString("xzqhmc"));
                            ArrayList<String> districtNameArrayList2 = new ArrayList<>();
                            ArrayList<String> districtCodeArrayList2 = new ArrayList<>();
                            if (!cityArray.optJSONObject(j).optString("children").equals("null"))
                            {
                                JSONArray districtArray = cityArray.optJSONObject(j).optJSONArray("children");

                                // District names and codes are added in the same loop, so
                                // districtNames and districtCodes keep the same shape.
                                for (int k = 0; k < districtArray.length(); k++) {
                                    districtNameArrayList2.add(districtArray.optJSONObject(k).optString("xzqhmc"));
                                    districtCodeArrayList2.add(districtArray.optJSONObject(k).optString("xzqhdm"));
                                }
                                districtNameArrayList1.add(districtNameArrayList2);
                                districtCodeArrayList.add(districtCodeArrayList2);
                            }
                            else
                            {
                                //放置一个空item
                                districtNameArrayList1.add(districtNameArrayList2);
                                districtCodeArrayList.add(districtCodeArrayList2);
                            }
                        }
                    }
                    // Added once per province after all its cities, so cityNames.get(i) belongs to
                    // provinceNames.get(i); e.g. a province with two cities gives
                    // cityNames.get(i).size() == 2.
                    cityNames.add(cityNameArrayList);
                    districtNames.add(districtNameArrayList1);
                    districtCodes.add(districtCodeArrayList);
                }
                else
                {
                    //此动作相当于cityNames.add(cityNameArrayList);放置一个空item
                    cityNames.add(cityNameArrayList);
                    districtNames.add(districtNameArrayList1);
                    districtCodes.add(districtCodeArrayList);
                }
            }

            // The lists are handed to the picker only when at least one province was parsed; an
            // empty response leaves the picker empty.
            if(cityNames.size() > 0 && districtNames.size() > 0){
                destinationPicker.setMultiItems(provinceNames, cityNames, districtNames);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示日期选择器
     * @param span
     * @param textView
     * @param calendar
     */
    public final void showDatePicker(int span, final TextView textView, final Calendar calendar){

        //dialog参数设置
        DatePickerDialog dialog=new DatePickerDialog(this,
                span , new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet( DatePicker view, int year, int month, int dayOfMonth ) {

                // DatePicker months start at 0, hence the +1; month index 2 with day 5 gives
                // year-3-5, with no zero padding, and the same string is used for text and tag.
                setSelectedText(textView, year+"-"+(month+1)+"-"+dayOfMonth ,
                        year+"-"+(month+1)+"-"+dayOfMonth);
            }
        },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog opens on the date held in the calendar passed in, not on any date chosen
        // before.
        dialog.show();
    };
}
