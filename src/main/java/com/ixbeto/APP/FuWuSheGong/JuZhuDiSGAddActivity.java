/*
 * A form activity for recording a change of residence for the person whose "ryid" came in the
 * launching Intent. onCreate builds the title bar and a three-level options picker, then starts
 * two POST requests: one fills four parallel region lists and hands them to the picker, the other
 * shows the current residence. The picker callback writes the chosen place into cityView as text
 * and its district code as tag. save(View) checks those and the two text fields, posts them, and
 * closes the screen only after a successful reply is confirmed.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import app.ui.picker.OptionsPicker;
import app.ui.picker.OptionsPicker.OnOptionsSelectListener;
import app.ui.picker.OptionsPicker.OptionsPickerBuilder;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 居住地登记-社工：社工为人员（"ryid"）登记居住地变更，表单同戒毒人员的 JuZhuDiXDAddActivity，
 * 由社工提交（不再经社工审核）。
 */
public class JuZhuDiSGAddActivity extends MyActivity {

    /**
     * Filled by loadUserInfo; whatever text it ends up with, including the "暂无" fallback, is sent
     * as "bgqdz" by save.
     */
    public TextView oldCityView;
    /**
     * Its tag holds the chosen district code; save treats a null tag as no place chosen yet.
     */
    public TextView cityView;
    public EditText addressEdit;
    public EditText reasonEdit;
    public OptionsPicker optionsPicker;
    /**
     * These four lists share one shape: provinceList[i], cityList[i][j], districtList[i][j][k] and
     * codeList[i][j][k] describe the same place, so the picker's three indexes also find its code.
     */
    public List<String> provinceList = new ArrayList<>();//省
    public List<List<String>> cityList = new ArrayList<>();//市
    public List<List<List<String>>> districtList = new ArrayList<>();//区
    /**
     * Never given to the picker; only the select callback reads it, to turn the picked indexes
     * into a code.
     */
    public List<List<List<String>>> codeList = new ArrayList<>();//区代码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_ji_di_zhi);
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setTitleName("居住地变更登记");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
        oldCityView = (TextView) findViewById(R.id.oldcityTextView);
        cityView = (TextView) findViewById(R.id.cityTextView);
        addressEdit = (EditText) findViewById(R.id.dizhiEditText);
        reasonEdit = (EditText) findViewById(R.id.sqyyEditText);
        // options1, options2 and options3 index the province, city and district lists built in
        // loadRegions.
        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int options2, int options3, View v) {
                // A province without cities or a city without districts has no district to pick.
                if (districtList.get(options1).isEmpty() || districtList.get(options1).get(options2).isEmpty()) {
                    return;
                }
                cityView.setTextColor(getResources().getColor(R.color.yescolor));
                // The three names are joined with no separator, e.g. "宁夏回族自治区" + "银川市" + "兴庆区"
                // gives "宁夏回族自治区银川市兴庆区", and save sends this text as "bghxzqhmc".
                cityView.setText(provinceList.get(options1) + cityList.get(options1).get(options2) + districtList.get(options1).get(options2).get(options3));
                cityView.setTag(codeList.get(options1).get(options2).get(options3));
            }
        });
        builder.setTitleText("城市选择");
        builder.setSubmitColor(Color.BLACK);
        builder.setCancelColor(Color.BLACK);
        builder.setDismissible(false);
        optionsPicker = builder.build();
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPicker.show();
            }
        });
        // The picker has no items until the region response arrives, because setMultiItems is
        // called only inside that callback.
        loadRegions();
        loadUserInfo();
    }

    /**
     * 人员现居住地
     */
    public final void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        // save sends the same Intent extra again, so both requests refer to one person.
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "获取吸毒人员基本信息", "app/shiJiJuZhuDiBianGen/xdrySjjzdXq", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String string) {
                // Any failed state leaves oldCityView with its layout text and shows nothing,
                // unlike loadRegions, which toasts the reply.
                if (state != 1) return;
                try {
                    String old = new JSONObject(string).optString("sjjzdDzmc");
                    // A missing or empty "sjjzdDzmc" shows "暂无", and that word is then sent as the
                    // old address.
                    oldCityView.setText(LMApplication.allNotEmpty(old) ? old : "暂无");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 行政区划（省、市、区三级）
     */
    public final void loadRegions() {
        HttpHelper.requestPost(this, "行政规划", "app/getXzqhList", new HashMap<String, String>(), "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String string) {
                if (state != 1) {
                    // On failure the reply string carries the message, so it is shown as is.
                    LMApplication.showToast(JuZhuDiSGAddActivity.this, string);
                    return;
                }
                try {
                    // Expects an array of provinces; each may hold "children" cities, and each
                    // city may hold "children" districts with "xzqhmc" names and "xzqhdm" codes.
                    JSONArray provinces = new JSONArray(string);
                    for (int j = 0; j < provinces.length(); j++) {
                        provinceList.add(provinces.optJSONObject(j).optString("xzqhmc"));
                        List<String> cities = new ArrayList<>();
                        List<List<String>> districts = new ArrayList<>();
                        List<List<String>> codes = new ArrayList<>();
                        JSONArray cityArray = provinces.optJSONObject(j).optJSONArray("children");
                        // A province without "children" still adds an empty city list, which keeps
                        // index i aligned across all four lists; the emptiness check in the picker
                        // callback relies on this.
                        for (int k = 0; cityArray != null && k < cityArray.length(); k++) {
                            cities.add(cityArray.optJSONObject(k).optString("xzqhmc"));
                            List<String> names = new ArrayList<>();
                            List<String> dms = new ArrayList<>();
                            JSONArray districtArray = cityArray.optJSONObject(k).optJSONArray("children");
                            for (int m = 0; districtArray != null && m < districtArray.length(); m++) {
                                names.add(districtArray.optJSONObject(m).optString("xzqhmc"));
                                dms.add(districtArray.optJSONObject(m).optString("xzqhdm"));
                            }
                            // Added even when empty, so districts and codes stay aligned with
                            // cities at index k.
                            districts.add(names);
                            codes.add(dms);
                        }
                        cityList.add(cities);
                        districtList.add(districts);
                        codeList.add(codes);
                    }
                    // Only names go to the picker; codes are looked up afterwards through the same
                    // indexes.
                    optionsPicker.setMultiItems(provinceList, cityList, districtList);
                } catch (JSONException e) {
                    // On a parse error setMultiItems is never reached, so the picker gets no
                    // items.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The checks run in order, and the first one that fails toasts and returns. Lengths count
     * characters: 50 passes and 51 is refused.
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
        if (reasonEdit.getText().length() < 1) {
            LMApplication.showToast(this, "请输入申请原因");
            return;
        }
        if (reasonEdit.getText().length() > 50) {
            LMApplication.showToast(this, "申请原因字数超过了50字");
            return;
        }
        // Both fields are checked as one string, so a special character in either one blocks the
        // request.
        if (LMApplication.containsSpecialChar(addressEdit.getText().toString() + reasonEdit.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ryid", getIntent().getStringExtra("ryid"));
        params.put("zgid", LMApplication.getNewUserId());
        // Only the old address has "#" replaced, e.g. "文化街3#" becomes "文化街3号"; the new address is
        // sent unchanged.
        params.put("bgqdz", oldCityView.getText().toString().replace("#", "号"));
        // The district code stored as tag by the picker callback, as opposed to the display text
        // on the next line.
        params.put("bghxzqh", cityView.getTag().toString());
        params.put("bghxzqhmc", cityView.getText().toString());
        params.put("bghxz", addressEdit.getText().toString());
        params.put("sqyy", reasonEdit.getText().toString());
        HttpHelper.requestPost(this, "登记地址变更", "app/shiJiJuZhuDiBianGen/jdsgSave", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(final int state, String string) {
                // The server's reply is shown whether it succeeded or not. Confirming closes the
                // form only when state is 1, so after a failure the entries stay for another try.
                MessageDialog messageDialog = MessageDialog.create(JuZhuDiSGAddActivity.this);
                messageDialog.setMessage(string);
                messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (state == 1) finish();
                    }
                });
                messageDialog.show();
            }
        });
    }
}
