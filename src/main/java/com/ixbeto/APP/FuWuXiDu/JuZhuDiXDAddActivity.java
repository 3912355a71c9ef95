/*
 * Screen for filling in and submitting a change of residence. The user picks a region from a
 * three-level picker, types a detailed address and a reason, and the form is posted to the server.
 * onCreate builds the title bar and the picker. When a bgid extra is present, initTitle also loads
 * an existing record so it can be edited. Each onResume fetches the region tree and the user's
 * info again. Picking a region stores its name as cityView's text and its code as cityView's tag.
 * save validates the form and posts it, reading zgid from the userInfo that loadUserInfo stored.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import app.ui.picker.OptionsPicker.OnOptionsSelectListener;
import app.ui.picker.OptionsPicker.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuZhuDiXDAddActivity extends MyActivity {

    /**
     * The text holds the chosen region's display name and the tag holds its code; save treats a
     * null tag as no region chosen.
     */
    public TextView cityView;
    public EditText addressEdit;
    public EditText reasonEdit;
    /**
     * Filled by loadUserInfo and, in edit mode, by loadDetail, so whichever response arrives last
     * sets the text. save sends this text as bgqdz after replaceHash.
     */
    public TextView oldCityView;
    public OptionsPicker optionsPicker;
    /**
     * Stays null until a loadUserInfo response parses; save reads zgid from it.
     */
    public JSONObject userInfo = null;
    /**
     * The four lists are parallel by index: provinceList[i] pairs with cityList[i], and
     * cityList[i][j] pairs with districtList[i][j] and codeList[i][j]. applyRegions rebuilds all
     * four together, and the picker's indexes rely on this alignment.
     */
    public ArrayList<String> provinceList = new ArrayList<>();//省
    public ArrayList<ArrayList<String>> cityList = new ArrayList<>();//市
    public ArrayList<ArrayList<ArrayList<String>>> districtList = new ArrayList<>();//区；
    public ArrayList<ArrayList<ArrayList<String>>> codeList = new ArrayList<>();//区代码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_shi_ji_di_zhi);
        initTitle();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, not only the first, so returning from another screen
        // fetches the region tree and user info again.
        loadRegions();
        loadUserInfo();
    }

    public final void initViews() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
        oldCityView = findViewById(com.tianyou.jinducon.R.id.oldcityTextView);
        cityView = findViewById(com.tianyou.jinducon.R.id.cityTextView);
        addressEdit = findViewById(com.tianyou.jinducon.R.id.dizhiEditText);
        reasonEdit = findViewById(com.tianyou.jinducon.R.id.sqyyEditText);

        // The picker is built once with no items; applyRegions supplies the province, city and
        // district lists later through setMultiItems. The code lists are never given to the picker
        // and are looked up by the same indexes instead.
        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int option2, int options3, View v) {
                // The three picker indexes address provinceList, cityList and districtList
                // directly. For example, 0/2/1 joins province 0, its third city and that city's
                // second district into one display name.
                // A province without cities or a city without districts has no district to pick.
                if (districtList.get(options1).isEmpty() || districtList.get(options1).get(option2).isEmpty()) {
                    return;
                }
                String addressName = provinceList.get(options1) + cityList.get(options1).get(option2) + districtList.get(options1).get(option2).get(options3).trim();
                showCity(cityView, addressName, codeList.get(options1).get(option2).get(options3).trim());
            }
        });
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        builder.setTitleText("城市选择");
        builder.setSubmitTextSize(18);
        builder.setItemTextSize(20);
        builder.setSubmitColor(Color.BLACK);
        builder.setCancelColor(Color.BLACK);
        builder.setTitleColor(Color.BLACK);
        builder.setWheelBgColor(Color.WHITE);
        builder.setTopBgColor(Color.WHITE);
        builder.setTitleTextSize(18);
        builder.setCyclic(true);
        builder.setLabels("", "", "");
        // The wheels do not cycle. Each wheel's content comes from the three lists handed to
        // setMultiItems.
        builder.setCyclic(false);
        // Starts on the first province, its first city and that city's first district.
        builder.setInitialSelections(0, 0, 0);
        builder.setDismissible(false);
        optionsPicker = builder.build();
        // Tapping the region field is the only way the picker is opened from this screen.
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPicker.show();
            }
        });
    }

    public final void initTitle() {
        LMTitleView lmTitleView = findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lmTitleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_jilu);
        lmTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JuZhuDiXDAddActivity.this, JuZhuDiBianGengJiLuActivity.class);
                startActivity(intent);
            }
        });
        // The bgid extra chooses the mode. Without it the screen adds a new request and offers the
        // record list button. With it the screen edits that request, hides the right button and
        // loads the stored values.
        if (getIntent().getStringExtra("bgid") == null) {
            lmTitleView.setTitleName("添加住地变更申请");
        } else {
            lmTitleView.setTitleName("住地变更申请修改");
            lmTitleView.setRightRelativeLayoutVisibility(false);
            loadDetail();
        }
    }


    /**
     * Posts the bgid extra and copies the stored record into the form. Because bghxzqh becomes
     * cityView's tag, save's region check passes without reopening the picker. States 2 and 3 show
     * the response text as a toast, and a parse error is only printed.
     */
    public final void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("bgid",getIntent().getStringExtra("bgid"));
        HttpHelper.requestPost(this, "回显居住地变更详情", "app/shiJiJuZhuDiBianGen/xdryBgXq", params,null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String string) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject object=new JSONObject(string);
                            oldCityView.setText(object.optString("bgqdz"));
                            cityView.setText(object.optString("bghxzqhmc"));
                            cityView.setTag(object.optString("bghxzqh"));
                            addressEdit.setText(object.optString("bghxz"));
                            reasonEdit.setText(object.optString("sqyy"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(JuZhuDiXDAddActivity.this, string);
                        break;
                }
            }
        });
    }

    /**
     * Posts the current user's ryid from getUserRemarks and keeps the whole response in userInfo.
     * oldCityView shows sjjzdDzmc, or "暂无" when allNotEmpty rejects that value. States 2 and 3 are
     * ignored, which leaves userInfo as it was.
     */
    public final void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("ryid", LMApplication.getUserRemarks());
        HttpHelper.requestPost(this, "获取吸毒人员基本信息", "app/shiJiJuZhuDiBianGen/xdrySjjzdXq", params,null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String string) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject object=new JSONObject(string);
                            userInfo=object;
                            if (LMApplication.allNotEmpty(new String[]{object.optString("sjjzdDzmc")})){
                                oldCityView.setText(object.optString("sjjzdDzmc"));
                            }else {
                                oldCityView.setText("暂无");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        break;
                }
            }
        });
    }

    /**
     * Sends no parameters and passes a successful response body to applyRegions; states 2 and 3
     * both toast the response text.
     */
    public final void loadRegions() {
        Map<String, String> params = new HashMap<>();
        HttpHelper.requestPost(this, "行政规划", "app/getXzqhList", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String string) {
                switch (state) {
                    case 1:
                        applyRegions(string);
                        break;
                    case 2:
                        LMApplication.showToast(JuZhuDiXDAddActivity.this, string);
                        break;
                    case 3:
                        LMApplication.showToast(JuZhuDiXDAddActivity.this, string);
                        break;
                }
            }
        });
    }

    /**
     * Runs the checks in order, and the first one that fails shows its toast and stops the submit.
     * Each text field must be 1 to 50 characters long, so 50 characters pass and 51 are rejected;
     * only after that is it checked for special characters.
     */
    public void save(View view) {
        if (cityView.getTag() == null) {
            LMApplication.showToast(this, "请选择变更后行政区划");
            return;
        }
        if (addressEdit.getText().length() < 1) {
            LMApplication.showToast(this, "请输入变更后详址");
            return;
        }
        if (addressEdit.getText().length() > 50) {
            LMApplication.showToast(this, "变更后详址字数超过了50字");
            return;
        }
        if (LMApplication.containsSpecialChar(addressEdit.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
            return;
        }
        if (reasonEdit.getText().length() < 1) {
            LMApplication.showToast(this, "请输入申请原因");
            return;
        }
        if (reasonEdit.getText().length() > 50) {
            LMApplication.showToast(this, "申请原因字数超过了50字");
            return;
        }
        if (LMApplication.containsSpecialChar(reasonEdit.getText().toString())) {
            LMApplication.showToast(this, "申请原因不能包含特殊字符！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Any '#' in the old address is sent as '号'.
        String d=replaceHash(oldCityView.getText().toString()) ;
        params.put("ryid", LMApplication.getUserRemarks());
        params.put("bgqdz",d);
        params.put("bghxzqh", cityView.getTag().toString());
        params.put("bghxzqhmc", cityView.getText().toString());
        params.put("bghxz", addressEdit.getText().toString());
        params.put("sqyy", reasonEdit.getText().toString());
        // A new request sends an empty bgid and an edit sends the existing one, both to the same
        // endpoint.
        if (getIntent().getStringExtra("bgid")==null){
            params.put("bgid","");
        }else {
            params.put("bgid",getIntent().getStringExtra("bgid"));
        }
        // Depends on userInfo having been set by a successful loadUserInfo response.
        params.put("zgid", userInfo.optString("zgid"));
        HttpHelper.requestPost(this, "申请地址变更", "app/shiJiJuZhuDiBianGen/xdrySave", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String string) {
                switch (state) {
                    // On success the server's message is shown, and confirming it closes the
                    // screen. On states 2 and 3 the dialog only closes, leaving the form as it is
                    // for another try.
                    case 1:
                        MessageDialog messageDialog = MessageDialog.create(JuZhuDiXDAddActivity.this);
                        messageDialog.setMessage(string);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        messageDialog.show();
                        break;
                    case 2:
                    case 3:
                        MessageDialog messageDialog2 = MessageDialog.create(JuZhuDiXDAddActivity.this);
                        messageDialog2.setMessage(string);
                        messageDialog2.addConfirmButton("确定", null);
                        messageDialog2.show();
                        break;
                }
            }
        });
    }

    /**
     * Replaces every '#' with '号', so "5#楼" becomes "5号楼"; a string without '#' comes back
     * unchanged.
     */
    public static String replaceHash(String str){
        return str.replace("#","号");
    }

    /**
     * Expects a JSON array of province objects, each with xzqhmc and children. Cities have the
     * same shape, and their district children also carry the xzqhdm code. Of the calls here, only
     * the JSONArray constructor can throw, and it runs before the clears, so a malformed body
     * leaves the previous lists and the picker untouched.
     */
    public final void applyRegions(String string) {
        try {
            JSONArray array = new JSONArray(string);
            // the region list is reloaded on every resume
            provinceList.clear();
            cityList.clear();
            districtList.clear();
            codeList.clear();
            JSONObject object = array.optJSONObject(0);
            for (int j = 0; j < array.length(); j++) {
                provinceList.add(array.optJSONObject(j).optString("xzqhmc"));
                ArrayList<String> cities1 = new ArrayList<>();
                ArrayList<ArrayList<String>> districts = new ArrayList<>();
                ArrayList<ArrayList<String>> codes = new ArrayList<>();
                // optString yields "null" when children is JSON null, so this comparison detects
                // an explicit null value.
                if (!array.optJSONObject(j).optString("children").equals("null")) {
                    JSONArray childrens = array.optJSONObject(j).optJSONArray("children");
                    if (childrens.length() > 0) {
                        for (int k = 0; k < childrens.length(); k++) {
                            cities1.add(childrens.optJSONObject(k).optString("xzqhmc"));
                            ArrayList<String> sub_districts = new ArrayList<>();
                            ArrayList<String> sub_codes = new ArrayList<>();
                            // A city whose children is null still gets empty district and code
                            // lists, so each districtList[i] stays as long as cityList[i].
                            if (!childrens.optJSONObject(k).optString("children").equals("null")) {
                                JSONArray subchildrens = childrens.optJSONObject(k).optJSONArray("children");
                                for (int m = 0; m < subchildrens.length(); m++) {
                                    sub_districts.add(subchildrens.optJSONObject(m).optString("xzqhmc"));
                                    sub_codes.add(subchildrens.optJSONObject(m).optString("xzqhdm"));
                                }
                                districts.add(sub_districts);
                                codes.add(sub_codes);
                            } else {
                                districts.add(sub_districts);
                                codes.add(sub_codes);
                            }
                        }
                    }
                    // City, district and code lists are added per province whenever children is not
                    // null, even when the array is empty.
                    cityList.add(cities1);
                    districtList.add(districts);
                    codeList.add(codes);
                } else {
                    // A province without children gets empty city, district and code lists, which
                    // keeps them in step with provinceList.
                    cityList.add(cities1);
                    districtList.add(districts);
                    codeList.add(codes);
                }
            }
            // These logs show the parsed tree for inspection only; they do not affect the picker.
            Log.e("省数组",provinceList.toString());
            Log.e("市数组",cityList.toString());
            Log.e("县数组",districtList.toString());
            // cityList and districtList gain one entry per province, so both sizes equal
            // provinceList's. This test only skips an empty response: for an empty array the lists
            // stay cleared and the picker keeps its earlier items.
            if (cityList.size()>0&&districtList.size()>0){
                optionsPicker.setMultiItems(provinceList, cityList, districtList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the field as filled with the yescolor colour. The code goes in the tag, where save
     * reads it as bghxzqh.
     */
    public void showCity(TextView textView, String city, String code) {
        textView.setTextColor(getResources().getColor(com.tianyou.jinducon.R.color.yescolor));
        textView.setText(city);
        textView.setTag(code);
    }
}
