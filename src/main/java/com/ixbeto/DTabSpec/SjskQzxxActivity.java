/*
 * Adds a record made of one chosen vocational skill and a free-text description. loadSkillTypes
 * fills a picker from app/work/getAllZyjn, the user picks one entry and types a description, and
 * save checks both before posting them to app/qz/save. The chosen skill's id is kept on
 * typeTextView: the picker's OK listener calls showSkill, which puts the display name in the text
 * and the id in the view's tag, and save reads that tag back. onCreate runs setContentView before
 * any view lookup, and initViews before loadSkillTypes. A successful save shows the server's
 * message and closes the screen once the user confirms it.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.datepicker.OptionPickerDialog;
import app.ui.alert.MessageDialog;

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

public class SjskQzxxActivity extends MyActivity {


    /**
     * Holds the description; save requires it to be non-empty, to pass
     * LMApplication.containsSpecialChar and to be at most 300 characters.
     */
    public EditText descriptionEditText;
    /**
     * Shows the chosen skill name. Its tag holds the chosen skill id and stays null until the
     * picker's OK button is used, which is exactly what save checks first.
     */
    public TextView typeTextView;
    /**
     * Built in initViews and filled by loadSkillTypes with two parallel lists, display names and
     * ids.
     */
    public OptionPickerDialog skillPicker;
    public LinearLayout faceLayout;
    List<String> typeIds = new ArrayList<>();
    List<String> typeNames = new ArrayList<>();
    /**
     * Sends an empty parameter map. On state 1 the response is parsed as a JSON array of objects,
     * and each object's positionName and positionNo are appended in the same order, so index i of
     * the name list matches index i of the id list. On states 2 and 3 the response text is shown
     * as a toast. A JSONException is only printed, and setData is not called.
     */
    public final void loadSkillTypes() {
        Map<String, String> pamars = new HashMap<>();
        HttpHelper.requestPost(this, "职业技能", "app/work/getAllZyjn", pamars, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String responseText) {
                switch (state) {
                    case 1:
                        try {
                            JSONArray jaData = new JSONArray(responseText);
                            List<String> positionName = new ArrayList<>();
                            List<String> ids = new ArrayList<>();
                            for (int i = 0; i < jaData.length(); i++) {
                                // Names of 13 or more characters are cut to their first 12 plus
                                // "...". For example, a 15-character name is shown as its first 12
                                // characters followed by "...". Only the display text is cut;
                                // positionNo is added whole.
                                if (jaData.optJSONObject(i).optString("positionName").length() >= 13) {
                                    positionName.add(jaData.optJSONObject(i).optString("positionName").substring(0, 12) + "...");
                                } else {
                                    positionName.add(jaData.optJSONObject(i).optString("positionName"));
                                }
                                ids.add(jaData.optJSONObject(i).optString("positionNo"));
                            }
                            skillPicker.setData(positionName, ids);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(SjskQzxxActivity.this, responseText);
                        break;
                    case 3:
                        LMApplication.showToast(SjskQzxxActivity.this, responseText);
                        break;
                }
            }
        });
    }


    /**
     * Puts the form's ScrollView back at its top through the shared LMApplication helper.
     */
    public final void setupScrollView() {
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
    }


    /**
     * Binds the form views, hides faceLayout, and builds the picker. The picker's OK listener
     * hands its two selected values to showSkill as the skill name and the skill id.
     */
    public void initViews() {
        descriptionEditText = (EditText) findViewById(R.id.hdmsEditText);
        faceLayout = (LinearLayout) findViewById(R.id.faceLinearLayout);
        faceLayout.setVisibility(View.GONE);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        skillPicker = new OptionPickerDialog(SjskQzxxActivity.this, "请选择职业技能种类");
        skillPicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkill(typeTextView, skillPicker.getSelectedYear(), skillPicker.getSelectedMonth());
            }
        });

    }
    /**
     * Colors the bar with the user-type color and makes its bottom line transparent. Back calls
     * finish, and the right icon opens QiuZhiXinXiJiLuActivity. The title text is set only when
     * the intent has no hdid extra; otherwise the title view keeps whatever it already shows.
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_jilu);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jiluIntent = new Intent(SjskQzxxActivity.this, QiuZhiXinXiJiLuActivity.class);
                startActivity(jiluIntent);
            }
        });
        if (getIntent().getStringExtra("hdid")==null) {
            titleView.setTitleName("添加求职信息");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiu_zhi_xin_xi_add);
        // setContentView must come first because each init step uses findViewById. initViews must
        // come before loadSkillTypes so skillPicker is non-null when the response callback calls
        // setData.
        initTitleBar();
        setupScrollView();
        initViews();
        loadSkillTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast: a skill tag must
     * exist, the description must be non-empty, special characters are refused, and the length may
     * not exceed 300. A 301-character text with a chosen skill therefore fails only at the last
     * check.
     */
    public void save(View v) {
        if (typeTextView.getTag() == null) {
            LMApplication.showToast(SjskQzxxActivity.this, "请选择职业技能");
            return;
        }
        if(descriptionEditText.length()<1){
            LMApplication.showToast(SjskQzxxActivity.this, "请输入求职描述");
            return;
        }
        Boolean isHeZheng = LMApplication.containsSpecialChar(descriptionEditText.getText().toString());
        if (isHeZheng) {
            LMApplication.showToast(SjskQzxxActivity.this, "求职描述不能包含特殊字符！");
            return;
        }
        if(descriptionEditText.length()>300){
            LMApplication.showToast(SjskQzxxActivity.this, "求职描述字数不能超过300字！");
            return;
        }

        Map<String, String> pamars = new HashMap<>();
        // Sends the user remarks value as ryid, the trimmed description as qzms, and the tag set
        // by showSkill as zyjn.
        pamars.put("ryid", LMApplication.getUserRemarks());
        pamars.put("qzms", descriptionEditText.getText().toString().trim());
        pamars.put("zyjn", (String) typeTextView.getTag());
        HttpHelper.requestPost(this, "保存求职信息", "app/qz/save", pamars, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String responseText) {
                // State 1 gives a confirm button that finishes the activity. States 2 and 3 pass a
                // null listener, so no finish is called and the form stays open for another
                // attempt.
                switch (state) {
                    case 1:
                        MessageDialog tishiDialog = MessageDialog.create(SjskQzxxActivity.this);
                        tishiDialog.setMessage(responseText);
                        tishiDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        tishiDialog.show();
                        break;
                    case 2:
                        MessageDialog tishiDialog1 = MessageDialog.create(SjskQzxxActivity.this);
                        tishiDialog1.setMessage(responseText);
                        tishiDialog1.addConfirmButton("确定", null);
                        tishiDialog1.show();
                        break;
                    case 3:
                        MessageDialog tishiDialog3 = MessageDialog.create(SjskQzxxActivity.this);
                        tishiDialog3.setMessage(responseText);
                        tishiDialog3.addConfirmButton("确定", null);
                        tishiDialog3.show();
                        break;
                }
            }
        });


    }
    /**
     * The View argument is ignored; this only opens the skill picker.
     */
    public void zyjnlb(View v) {

        skillPicker.show();

    }
    /**
     * Marks the choice by switching the text to the yescolor color and showing the name. It stores
     * the id as the tag, which is the value save sends as zyjn.
     */
    public void showSkill(TextView textView, String skillName, String skillId) {
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(skillName);
        textView.setTag(skillId);
    }
}
