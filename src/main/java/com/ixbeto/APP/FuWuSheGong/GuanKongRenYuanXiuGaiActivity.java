/*
 * Edits one person's record, keyed by the "ryid" extra. loadDetail fills nine edit fields and five
 * pick fields from the detail response. Each pick field opens GuanKongRenYuanXiuGaiJTSJActivity
 * with its type and a request code equal to its index, and onActivityResult writes the chosen name
 * as the field's text and the chosen code as its tag. save checks the edit fields, then posts all
 * fields, adding a "dm" code only for picks made on this screen.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改管控人员信息（"ryid"）。联系方式等直接输入；职业技能、涉毒原因、家庭事件、性格特点、末次滥用毒品
 * 由 GuanKongRenYuanXiuGaiJTSJActivity 多选后带回：名称（"name"）显示并保存在原字段，代码（"result"）
 * 放在控件的 tag 里，以字段名加 "dm" 一并提交。
 */
public class GuanKongRenYuanXiuGaiActivity extends MyActivity {

    /**
     * EDIT_IDS and EDIT_KEYS are parallel: the view at index i is filled from, and saved under,
     * the key at index i, so both arrays must keep the same order and length.
     */
    public static final int[] EDIT_IDS = {R.id.biemingEditText, R.id.phoneEditText, R.id.qqEditText, R.id.weixinEditText,
            R.id.weiboEditText, R.id.emailEditText, R.id.shengaoEditText, R.id.jiguanEditText, R.id.sjjzdxzEditText};
    public static final String[] EDIT_KEYS = {"bmch", "lxdh", "qq", "wx", "wb", "email", "sg", "jg", "sjjzdXz"};
    // 多选项：请求码即下标
    public static final int[] PICK_IDS = {R.id.zyjnTextView, R.id.sdyyTextView, R.id.jtsjTextView, R.id.xgtdTextView, R.id.xsdpzlTextView};
    /**
     * PICK_IDS, PICK_TYPES and PICK_KEYS are parallel in the same way; the type goes to the picker
     * as its "type" extra.
     */
    public static final String[] PICK_TYPES = {"ZYJN", "SDYY", "JTSJ", "XGTD", "XSDPZL"};
    public static final String[] PICK_KEYS = {"zyjn", "sdyy", "jtsj", "xgtd", "xsdpzl"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_kong_ren_yuan_xiu_gai);
        initTitleBar();
        for (int i = 0; i < PICK_IDS.length; i++) {
            // The copied index lets each listener use its own position as the request code.
            final int index = i;
            findViewById(PICK_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GuanKongRenYuanXiuGaiActivity.this, GuanKongRenYuanXiuGaiJTSJActivity.class);
                    intent.putExtra("type", PICK_TYPES[index]);
                    startActivityForResult(intent, index);
                }
            });
        }
        loadDetail();
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setTitleName("修改人员信息");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 回显人员信息
     */
    public final void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "管控人员详情", "app/jbxx/getJbxxAllByRyid", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String result) {
                // The callback treats type 1 as success; any other type shows the result text as a
                // toast and leaves the form unfilled.
                if (type != 1) {
                    LMApplication.showToast(GuanKongRenYuanXiuGaiActivity.this, result);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // optString gives an empty string for a missing key, so absent fields show as
                    // empty rather than failing.
                    for (int i = 0; i < EDIT_IDS.length; i++) {
                        ((EditText) findViewById(EDIT_IDS[i])).setText(object.optString(EDIT_KEYS[i]));
                    }
                    // Pick fields get only their names here; their tags stay null, so an untouched
                    // pick is saved without its code key.
                    for (int i = 0; i < PICK_IDS.length; i++) {
                        ((TextView) findViewById(PICK_IDS[i])).setText(object.optString(PICK_KEYS[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for a known request code is applied.
        if (resultCode == RESULT_OK && requestCode < PICK_IDS.length) {
            TextView textView = (TextView) findViewById(PICK_IDS[requestCode]);
            textView.setTextColor(getResources().getColor(R.color.yescolor));
            textView.setText(data.getStringExtra("name"));
            // The tag holds the picked code, which save reads back.
            textView.setTag(data.getStringExtra("result"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存人员信息
     */
    public void save() {
        Map<String, String> params = new HashMap<>();
        params.put("ryid", getIntent().getStringExtra("ryid"));
        for (int i = 0; i < EDIT_IDS.length; i++) {
            String text = ((EditText) findViewById(EDIT_IDS[i])).getText().toString().trim();
            // The first field with a special character stops the whole save, and nothing is sent.
            if (LMApplication.containsSpecialChar(text)) {
                LMApplication.showToast(this, "内容不能包含特殊字符！");
                return;
            }
            params.put(EDIT_KEYS[i], text);
        }
        // Only the length of the trimmed "lxdh" value (the second edit field) is checked; "12345
        // 678901" keeps its inner space, counts 12 characters and is rejected.
        if (params.get("lxdh").length() != 11) {
            LMApplication.showToast(this, "请输入11位联系电话");
            return;
        }
        for (int i = 0; i < PICK_IDS.length; i++) {
            TextView textView = (TextView) findViewById(PICK_IDS[i]);
            params.put(PICK_KEYS[i], textView.getText().toString());
            // When a tag is present, for example a picked code for "zyjn", it is also sent as
            // "zyjndm".
            if (textView.getTag() != null) params.put(PICK_KEYS[i] + "dm", (String) textView.getTag());
        }
        HttpHelper.requestPost(this, "保存人员信息", "app/jbxx/saveJbxx", params, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(final int type, String result) {
                // The response text is shown either way; confirming closes the screen only after a
                // type 1 result, so a failed save keeps the edits.
                MessageDialog dialog = MessageDialog.create(GuanKongRenYuanXiuGaiActivity.this);
                dialog.setMessage(result);
                dialog.addConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 1) finish();
                    }
                });
                dialog.show();
            }
        });
    }
}
