/*
 * Edits the existing record named by the intent's id extra, reusing the add screen's layout.
 * onCreate sets up the title, scroll position and picker, then starts two requests: one for the
 * skill list, and one for the record's details. The details request fills the skill name, the
 * description and skillCode. typeTextView gets a tag only when the user picks from the picker, so
 * save sends that tag when present and otherwise falls back to skillCode. The save request also
 * carries the id extra, and a successful save closes the screen once confirmed.
 */
package com.ixbeto.DTabSpec;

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
import org.json.JSONObject;

public class SjskQzxxXiuGaiActivity extends MyActivity {

    public EditText descriptionEditText;
    /**
     * loadRecordDetail fills this with zyjnStr but sets no tag; only showSkill gives it a tag.
     */
    public TextView typeTextView;
    public OptionPickerDialog skillPicker;
    public LinearLayout faceLayout;
    /**
     * Same bar setup as the add screen, but the title is always the edit title and no right-hand
     * action is set.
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
        titleView.setTitleName("修改求职信息");
    }

    List<String> typeIds = new ArrayList<>();
    List<String> typeNames = new ArrayList<>();
    /**
     * Same flow as on the add screen: names and ids reach the picker as parallel lists in response
     * order. States 2 and 3 show a toast. This request does not touch the record's fields or
     * skillCode.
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
                                // For example, a 14-character name is shown as its first 12
                                // characters plus "...", while its positionNo is kept whole.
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
                        LMApplication.showToast(SjskQzxxXiuGaiActivity.this, responseText);
                        break;
                    case 3:
                        LMApplication.showToast(SjskQzxxXiuGaiActivity.this, responseText);
                        break;
                }
            }
        });
    }

    public final void initTextViews() {
        TextView qzhfTextView = (TextView) findViewById(R.id.qzhfTextView);
        TextView qzmsTextView = (TextView) findViewById(R.id.qzmsTextView);
        TextView qzsjTextView = (TextView) findViewById(R.id.qzsjTextView);
        TextView zyjnTextView = (TextView) findViewById(R.id.zyjnTextView);
        // Scrolls the form's ScrollView back to its top.
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
    }

    /**
     * Binds the description and skill views, hides faceLayout, and builds the picker whose OK
     * listener passes the selected name and id to showSkill. It runs before both requests in
     * onCreate, so their callbacks find non-null views and a non-null picker.
     */
    public void initSkillPicker() {
        descriptionEditText = (EditText) findViewById(R.id.hdmsEditText);
        faceLayout = (LinearLayout) findViewById(R.id.faceLinearLayout);
        faceLayout.setVisibility(View.GONE);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        skillPicker = new OptionPickerDialog(SjskQzxxXiuGaiActivity.this, "请选择职业技能种类");
        skillPicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkill(typeTextView, skillPicker.getSelectedYear(), skillPicker.getSelectedMonth());
            }
        });
    }

    /**
     * Posts the intent's id extra. On state 1 the response is parsed as one JSON object: zyjnStr
     * is shown as the skill name, qzms goes into the description, and zyjn is kept in skillCode.
     * Because no tag is set here, skillCode is what save sends if the user never picks a skill.
     */
    public final void loadRecordDetail() {
        Map<String, String> pamars = new HashMap<>();
        pamars.put("id", getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "求职信息详情", "app/qz/getQzById", pamars, "正在加载", new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int state, String responseText) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject jaData = new JSONObject(responseText);
                            typeTextView.setText(jaData.optString("zyjnStr"));
                            descriptionEditText.setText(jaData.optString("qzms"));
                            skillCode = jaData.optString("zyjn");
                            jaData.optString("hfzt");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // States 2 and 3 share one dialog. Its confirm listener is empty, so the
                    // activity is not finished and the form keeps whatever it held.
                    case 2:
                    case 3:
                        MessageDialog tishiDialog3 = MessageDialog.create(SjskQzxxXiuGaiActivity.this);
                        tishiDialog3.setMessage(responseText);
                        tishiDialog3.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        tishiDialog3.show();
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiu_zhi_xin_xi_add);
        // setContentView must come first because each init step looks up views. initSkillPicker
        // runs before both requests because both callbacks write into the views and picker it sets
        // up.
        initTitleBar();
        initTextViews();
        initSkillPicker();

        loadSkillTypes();
        loadRecordDetail();
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only the description is checked: it must be non-empty, free of the flagged special
     * characters, and at most 300 characters. There is no skill check because zyjn falls back to
     * skillCode.
     */
    public void save(View v) {
        if(descriptionEditText.length()<1){
            LMApplication.showToast(SjskQzxxXiuGaiActivity.this, "请输入求职描述");
            return;
        }
        Boolean isHeZheng = LMApplication.containsSpecialChar(descriptionEditText.getText().toString());
        if (isHeZheng) {
            LMApplication.showToast(SjskQzxxXiuGaiActivity.this, "求职描述不能包含特殊字符！");
            return;
        }
        if(descriptionEditText.length()>300){
            LMApplication.showToast(SjskQzxxXiuGaiActivity.this, "求职描述字数不能超过300字！");
            return;
        }

        Map<String, String> pamars = new HashMap<>();
        pamars.put("ryid", LMApplication.getUserRemarks());
        pamars.put("qzms", descriptionEditText.getText().toString().trim());
        // A tag exists only if the user confirmed a pick during this visit. For example, with no
        // new pick, the zyjn loaded by loadRecordDetail is sent unchanged.
        if (typeTextView.getTag() == null) {
            pamars.put("zyjn", skillCode);
        }else {pamars.put("zyjn", (String) typeTextView.getTag());}
        // The id extra is sent alongside the fields; the add screen's request to the same endpoint
        // carries no id.
        pamars.put("id", getIntent().getStringExtra("id"));


        HttpHelper.requestPost(this, "保存求职信息", "app/qz/save", pamars, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String responseText) {
                // State 1 finishes the activity once the dialog is confirmed. States 2 and 3 pass
                // a null listener, leaving the form open for another try.
                switch (state) {
                    case 1:
                        MessageDialog tishiDialog = MessageDialog.create(SjskQzxxXiuGaiActivity.this);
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
                        MessageDialog tishiDialog1 = MessageDialog.create(SjskQzxxXiuGaiActivity.this);
                        tishiDialog1.setMessage(responseText);
                        tishiDialog1.addConfirmButton("确定", null);
                        tishiDialog1.show();
                        break;
                    case 3:
                        MessageDialog tishiDialog3 = MessageDialog.create(SjskQzxxXiuGaiActivity.this);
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
     * Skill id from the loaded record. save uses it only when typeTextView has no tag.
     */
    public String skillCode = "";
    /**
     * Marks a new pick by switching the text to the yescolor color and showing the name. It stores
     * the id as the tag, which save then prefers over skillCode.
     */
    public void showSkill(TextView textView, String skillName, String skillId) {
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(skillName);
        textView.setTag(skillId);
    }
}
