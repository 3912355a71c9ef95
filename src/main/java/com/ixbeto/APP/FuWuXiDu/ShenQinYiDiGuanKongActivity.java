/*
 * Collects and submits an off-site control application: start and end dates, a destination
 * district, an executing unit and a residence address, posted to app/ydgk/save. Each chosen value
 * is kept in the tag of its TextView while the text shows the readable label, and save treats a
 * null tag as not chosen. onCreate binds the views, then sets up the title bar, which in edit mode
 * (an "id" extra) fetches the stored application and fills the form. It then builds the pickers
 * and requests the region tree that feeds the three-level city picker. Choosing a district clears
 * the unit choice and fetches that district's units, so the unit list is rebuilt for the current
 * destination.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.Pickerview.lib.WheelView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import app.ui.picker.OptionsPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenQinYiDiGuanKongActivity extends MyActivity {

    public TextView startTextView;
    public TextView endTextView;
    public TextView cityTextView;
    public TextView unitTextView;
    public EditText addressEditText;

    public OptionsPicker cityPicker;
    /**
     * Parallel region lists indexed by wheel positions: provinceNames[p], cityNames[p][c],
     * districtNames[p][c][d] and districtCodes[p][c][d]. Every province and city gets an entry,
     * empty if it has no children, so the indices of all four stay aligned.
     */
    public ArrayList<String>  provinceNames=new ArrayList<>();
    public ArrayList<ArrayList<String>> cityNames=new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> districtNames=new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> districtCodes=new ArrayList<>();
    public OptionsPicker unitPicker;
    /**
     * Unit names and codes share indices; loadUnits appends to both, so the city picker clears
     * them before a reload.
     */
    public ArrayList<String>  unitNames=new ArrayList<>();
    public ArrayList<String>  unitCodes=new ArrayList<>();

    /**
     * Captured once when the activity is created; both date dialogs open at this day rather than
     * at a date already picked.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_shen_qin_yi_di_guan_kong);

        // Order matters: initViews binds the fields that initTitleBar and its edit-mode loadDetail
        // fill, and cityPicker must exist before parseRegionTree calls setMultiItems on it.
        initViews();
        initTitleBar();
        initPickers();

        loadRegionList();
    }

    public final void initTitleBar(){
        LMTitleView lMTitleView=findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lMTitleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ShenQinYiDiGuanKongActivity.this,YiDiGuanKongJiLuActivity.class);
                startActivity(intent);
            }
        });

        // A missing "id" extra means a new application. With one, the screen edits that record,
        // hides the record-list button and loads the stored values.
        if (getIntent().getStringExtra("id")==null){
            lMTitleView.setTitleName("添加异地管控申请");

        }else {
            lMTitleView.setTitleName("异地管控申请修改");
            lMTitleView.setRightRelativeLayoutVisibility(false);
            loadDetail();

        }

    }

    public void initViews(){
        unitTextView=findViewById(com.tianyou.jinducon.R.id.danweiTextView);
        startTextView=findViewById(com.tianyou.jinducon.R.id.startTextView);
        endTextView=findViewById(com.tianyou.jinducon.R.id.endTextView);
        cityTextView=findViewById(com.tianyou.jinducon.R.id.cityTextView);
        addressEditText=findViewById(com.tianyou.jinducon.R.id.dizhiEditText);
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPicker.show();
            }
        });
        unitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Units are fetched per district code, so the picker only opens once a destination
                // code is stored in the tag.
                if (cityTextView.getTag()!=null){
                    unitPicker.show();
                }else {
                    LMApplication.showToast(ShenQinYiDiGuanKongActivity.this,"请先选择目的地");

                }

            }
        });

    }

    public void kaishishijian(View view) {
        // Theme 0 lets DatePickerDialog use the context's default dialog theme.
        showDatePicker(0, startTextView, calendar);
    }

    public void jieshushijian(View view) {
        showDatePicker(0, endTextView, calendar);
    }

    /**
     * Logs the two chosen dates only when both tags are set; if either is missing it does nothing.
     */
    public void logTimes(){
        if (startTextView.getTag()==null){
            return;
        }
        if (endTextView.getTag()==null){
            return;
        }
        String start=(String) startTextView.getTag();
        String end=(String) endTextView.getTag();
        Log.e("startTime",start);
        Log.e("endTime",end);
    }

    public final void loadRegionList(){
        // Posts with no parameters. On status 1 the body is parsed into the region lists; statuses
        // 2 and 3 show the returned text as a toast.
        HttpHelper.requestPost(this, "行政规划", "app/getXzqhList", new HashMap<String, String>(), "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String data) {
                switch (status){
                    case 1:
                        parseRegionTree(data);
                        break;
                    case 2:
                        LMApplication.showToast(ShenQinYiDiGuanKongActivity.this,data);
                        break;
                    case 3:
                        LMApplication.showToast(ShenQinYiDiGuanKongActivity.this,data);
                        break;
                }
            }
        });
    }

    public final void initPickers(){
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
        OptionsPicker.OptionsPickerBuilder cityPickerBuilder=new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int options2, int options3, View v) {
                // Empty region lists mean the tree never loaded, so the indices below would be out
                // of range.
                if (cityNames.size()<1){
                    return;
                }
                if (districtNames.size()<1){
                    return;
                }
                // A province without cities or a city without districts has no district to pick.
                if (districtNames.get(options1).isEmpty() || districtNames.get(options1).get(options2).isEmpty()){
                    return;
                }
                // The label joins the province, city and district names with no separator, while
                // the tag keeps only the district code, which save sends as ydgkxzqh and loadUnits
                // sends as xzqh.
                String tx=provinceNames.get(options1)+cityNames.get(options1).get(options2)+districtNames.get(options1).get(options2).get(options3).trim();
                setTextWithTag(cityTextView,tx,districtCodes.get(options1).get(options2).get(options3).trim());

                // A new destination invalidates the old unit. The text and tag are reset so save
                // rejects the form until a unit for the new district is picked, and the lists are
                // emptied because loadUnits appends.
                unitTextView.setText("请选择");
                unitTextView.setTag(null);
                unitNames.clear();
                unitCodes.clear();
                loadUnits();



            }
        });
        cityPickerBuilder.setSubmitText("确定");
        cityPickerBuilder.setCancelText("取消");
        cityPickerBuilder.setTitleText("城市选择");
        cityPickerBuilder.setSubmitTextSize(18);
        cityPickerBuilder.setTitleTextSize(20);
        cityPickerBuilder.setTitleColor(0xff000000);
        cityPickerBuilder.setSubmitColor(0xff000000);
        cityPickerBuilder.setCancelColor(0xff000000);
        cityPickerBuilder.setTopBgColor(0xffffffff);
        cityPickerBuilder.setWheelBgColor(0xffffffff);
        cityPickerBuilder.setItemTextSize(18);
        cityPickerBuilder.setCyclic(false);
        // The wheels start at the first province, city and district.
        cityPickerBuilder.setInitialSelections(0,0,0);
        cityPickerBuilder.setDismissible(false);
        cityPickerBuilder.setDialogMode(false);
        cityPickerBuilder.setLineSpacing((float) 5.0);

        cityPicker=cityPickerBuilder.build();

        OptionsPicker.OptionsPickerBuilder unitPickerBuilder=new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int options2, int options3, View v) {
                // Only the first wheel is used; options1 indexes both unitNames and unitCodes.
                String tx=unitNames.get(options1);
                setTextWithTag(unitTextView,tx,unitCodes.get(options1).trim());
            }
        });
        unitPickerBuilder.setLineSpacing((float) 5.0);
        unitPicker=unitPickerBuilder.build();

    }

    // Builds the province / city / district name and code lists for the city picker
    public final void parseRegionTree(String json){
        // Expects an array of provinces, each with xzqhmc and a children array of cities whose
        // children are districts carrying xzqhmc and xzqhdm. A JSON null children value reads back
        // from optString as the text "null". That case, like an empty city array, adds empty lists
        // so the province still occupies its index.
        try {
            JSONArray jsonArray=new JSONArray(json);
            jsonArray.optJSONObject(0);

            for (int x=0;x<jsonArray.length();x++){
                provinceNames.add(jsonArray.optJSONObject(x).optString("xzqhmc"));
                ArrayList<String> cityNs=new ArrayList<>();
                ArrayList<ArrayList<String>> distrNs=new ArrayList<>();
                ArrayList<ArrayList<String>> distrCs=new ArrayList<>();
                if (jsonArray.optJSONObject(x).optString("children").equals("null")){
                    cityNames.add(cityNs);
                    districtNames.add(distrNs);
                    districtCodes.add(distrCs);
                    continue;
                }
                JSONArray citys=jsonArray.optJSONObject(x).optJSONArray("children");
                if (citys.length()<1){
                    cityNames.add(cityNs);
                    districtNames.add(distrNs);
                    districtCodes.add(distrCs);
                    continue;
                }
                for (int y=0;y<citys.length();y++){
                    cityNs.add(citys.optJSONObject(y).optString("xzqhmc"));
                    ArrayList<String> di=new ArrayList<>();
                    ArrayList<String> dc=new ArrayList<>();
                    // A city with null children still gets empty district lists, keeping district
                    // indices aligned with city indices.
                    if (citys.optJSONObject(y).optString("children").equals("null")){
                        distrNs.add(di);
                        distrCs.add(dc);
                        continue;
                    }
                    JSONArray zi=citys.optJSONObject(y).optJSONArray("children");
                    // Names and codes are appended together, so districtNames and districtCodes
                    // share positions.
                    for (int z=0;z<zi.length();z++){
                        di.add(zi.optJSONObject(z).optString("xzqhmc"));
                        dc.add(zi.optJSONObject(z).optString("xzqhdm"));
                    }
                    distrNs.add(di);
                    distrCs.add(dc);
                }
                cityNames.add(cityNs);
                districtNames.add(distrNs);
                districtCodes.add(distrCs);

            }
            // With no provinces parsed, the picker is left without items.
            if (cityNames.size()<1){
                return;
            }
            if (districtNames.size()<1){
                return;
            }
            cityPicker.setMultiItems(provinceNames,cityNames,districtNames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void loadUnits(){
        Map<String,String> pm=new HashMap<>();
        // Sends the district code held in the destination tag, which is set either by the city
        // picker or by loadDetail before this call.
        pm.put("xzqh",(String) cityTextView.getTag());
        HttpHelper.requestPost(this, "执行单位", "app/getDwListByXzqh", pm, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String data) {
                switch (status){
                    case 1:
                        try {
                            JSONArray jsonArray=new JSONArray(data);
                            JSONObject first=jsonArray.optJSONObject(0);
                            // Units are read from the children of the first array element. A
                            // missing first element or missing children array adds no units, and
                            // the picker is set with the empty list.
                            jsonArray=first!=null&&first.optJSONArray("children")!=null?first.optJSONArray("children"):new JSONArray();
                            for (int x=0;x<jsonArray.length();x++){
                                unitNames.add(jsonArray.optJSONObject(x).optString("dwmc"));
                                unitCodes.add(jsonArray.optJSONObject(x).optString("dwdm"));
                            }
                            unitPicker.setItems(unitNames);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        LMApplication.showToast(ShenQinYiDiGuanKongActivity.this,data);
                        break;
                    case 3:
                        LMApplication.showToast(ShenQinYiDiGuanKongActivity.this,data);
                        break;
                }
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: start, end, date order,
     * unit, destination, non-empty address, then LMApplication.containsSpecialChar on the address.
     */
    public void save(View view) {
        if (startTextView.getTag()==null){
            LMApplication.showToast(this,"请选择开始时间");
            return;
        }
        if (endTextView.getTag()==null){
            LMApplication.showToast(this,"请选择结束时间");
            return;
        }
        // The pair passes only when LMApplication.isDateAfter returns true; the toast for false
        // says the start is on or after the end.
        if (!LMApplication.isDateAfter(startTextView.getTag().toString(),endTextView.getTag().toString(),0)){
            LMApplication.showToast(this,"开始时间大于或等于结束时间");
            return;
        }
        if (unitTextView.getTag()==null){
            LMApplication.showToast(this,"请选择执行单位");
            return;
        }
        if (cityTextView.getTag()==null){
            LMApplication.showToast(this,"请选择目的地");
            return;
        }
        if (addressEditText.getText().length()<1){
            LMApplication.showToast(this,"请输入居住地详细地址");
            return;
        }
        if(LMApplication.containsSpecialChar(addressEditText.getText().toString())){
            LMApplication.showToast(this,"内容不能包含特殊字符！");
            return;
        }



        Map<String,String> pm=new HashMap<>();
        pm.put("ryid",LMApplication.getUserRemarks());
        // ydgkid is the edit target taken from the intent and is null when creating a new
        // application.
        pm.put("ydgkid",getIntent().getStringExtra("id"));
        // Tags, not the visible text, are sent, so the server receives codes and the
        // year-month-day strings.
        pm.put("ydgkxzqh",cityTextView.getTag().toString());
        pm.put("ydgkjzd",addressEditText.getText().toString());
        pm.put("ksrq",startTextView.getTag().toString());
        pm.put("jsrq",endTextView.getTag().toString());
        pm.put("ydgkzxdw",unitTextView.getTag().toString());
        HttpHelper.requestPost(this, "申请异地管控", "app/ydgk/save", pm, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String data) {
                switch (status){
                    // On success the returned message is shown and confirming closes the screen.
                    // On status 2 or 3 the message is shown with a button that has no listener,
                    // and the activity is not finished.
                    case 1:
                        MessageDialog messageDialog=MessageDialog.create(ShenQinYiDiGuanKongActivity.this);
                        messageDialog.setMessage(data);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog.show();
                        break;
                    case 2:
                    case 3:
                        MessageDialog messageDialog2=MessageDialog.create(ShenQinYiDiGuanKongActivity.this);
                        messageDialog2.setMessage(data);
                        messageDialog2.addConfirmButton("确定",null);
                        messageDialog2.show();
                        break;
                }

            }
        });
    }

    public void loadDetail(){
        Map<String,String> pm=new HashMap<>();
        pm.put("ydgkid",getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "回显管控详情", "app/ydgk/getYdgkByYdgkid", pm, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String data) {
                switch (status){
                    case 1:
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            // Dates use the same string for label and tag. Region and unit take
                            // the name field for the label and the code field for the tag, so save
                            // can resend them unchanged.
                            setTextWithTag(startTextView,jsonObject.optString("ksrq"),jsonObject.optString("ksrq"));
                            setTextWithTag(endTextView,jsonObject.optString("jsrq"),jsonObject.optString("jsrq"));
                            setTextWithTag(cityTextView,jsonObject.optString("ydgkxzqhmc"),jsonObject.optString("ydgkxzqh"));
                            setTextWithTag(unitTextView,jsonObject.optString("ydgkzxdwmc"),jsonObject.optString("ydgkzxdw"));
                            addressEditText.setText(jsonObject.optString("ydgkjzd"));

                            logTimes();

                            // Refills the unit lists for the loaded district so the unit can be
                            // changed without picking the destination again.
                            loadUnits();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    // A failed load shows the message and closes the screen on confirm instead of
                    // leaving an empty edit form.
                    case 2:
                    case 3:
                        MessageDialog messageDialog2=MessageDialog.create(ShenQinYiDiGuanKongActivity.this);
                        messageDialog2.setMessage(data);
                        messageDialog2.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog2.show();
                        break;
                }
            }
        });
    }

    /**
     * Marks a field as filled: it sets the yescolor text colour, the visible label, and the tag
     * that save and loadUnits read as the chosen value.
     */
    public void setTextWithTag(TextView textView,String text,String tag){
        textView.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        textView.setText(text);
        textView.setTag(tag);
    }

    public final void showDatePicker(int theme, final TextView textView, Calendar calendar) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(ShenQinYiDiGuanKongActivity.this, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month+1. Nothing is zero-padded, so
                // month index 2 and day 7 give year-3-7 as both the label and the tag that
                // isDateAfter later compares and save sends as ksrq or jsrq.
                setTextWithTag(textView,year+"-"+(month+1)+"-"+dayOfMonth,year+"-"+(month+1)+"-"+dayOfMonth);
                logTimes();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
