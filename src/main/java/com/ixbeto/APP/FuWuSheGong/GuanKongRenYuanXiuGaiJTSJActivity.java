/*
 * Lets the user pick several entries from a list fetched from the server, then returns the chosen
 * labels and values to the calling activity. The "type" intent extra sets both the title and the
 * request. On each onResume, "ZYJN" fetches a list from app/zyjn; any other type fetches a flat
 * list from app/getDictList, which is wrapped under one "多选" group. Either load builds a new
 * SelectableExpandableAdapter, stores it in expandAdapter and expands every group. The title bar's
 * right button reads the selection from that adapter and finishes with RESULT_OK. A failed request
 * shows its message in a dialog whose button closes the activity.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.MyBase.MyExpandableListView;
import com.tianyou.jinducon.R;
import ui.expandablelist.SelectableExpandableAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanKongRenYuanXiuGaiJTSJActivity extends MyActivity {

    /**
     * Null until a load succeeds; each successful load replaces it with a fresh adapter built from
     * that response.
     */
    public SelectableExpandableAdapter expandAdapter;
    public MyExpandableListView expandListView;

    public final void initData() {

    }

    public final void initListView() {
        this.expandListView = (MyExpandableListView) findViewById(R.id.expandableListView);
        //隐藏指示器箭头
        this.expandListView.setGroupIndicator(null);
        //彻底实现禁止子项开关
        this.expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    public final void initTitleBar() {
        final LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lMTitleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a load has set expandAdapter there is nothing to return, so the tap is ignored.
                if (expandAdapter == null) {
                    return;
                }
                String name = expandAdapter.getSelectedLabels();
                String result = expandAdapter.getSelectedValues();
                Log.e("名称", name);
                Log.e("结果", result);
                Intent intent = new Intent();
                intent.putExtra("name", name);
                // The last character (the trailing comma) of the values string is dropped before
                // it is returned; an empty selection returns an empty string.
                intent.putExtra("result", result.isEmpty() ? result : result.substring(0, result.length() - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The caller must pass a "type" extra; a type not matched by any case leaves the title as
        // the layout sets it.
        String type = getIntent().getStringExtra("type");
        switch (type) {
            case "ZYJN":
                lMTitleView.setTitleName("职业技能");
                break;
            case "SDYY":
                lMTitleView.setTitleName("涉毒原因");
                break;
            case "JTSJ":
                lMTitleView.setTitleName("家庭事件");
                break;
            case "XGTD":
                lMTitleView.setTitleName("性格特点");
                break;
            case "XSDPZL":
                lMTitleView.setTitleName("末次滥用毒品");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_kong_ren_yuan_xiu_gai_jtsj);
        initTitleBar();
        initListView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means every return to this screen refetches the
        // list and rebuilds the adapter.
        String type = getIntent().getStringExtra("type");
        if (type.equals("ZYJN")) {
            loadSkillList(type);
        } else {
            loadDictList(type);
        }
    }

    /**
     * 获取字典列表
     */
    public void loadDictList(final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        HttpHelper.requestPost(this, "获取字典列表", "app/getDictList", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int statusId, String content) {
                if (statusId != 1) {
                    MessageDialog messageDialog = MessageDialog.create(GuanKongRenYuanXiuGaiJTSJActivity.this);
                    messageDialog.setMessage(content);
                    messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    messageDialog.show();
                } else {
                    try {
                        // The dictionary endpoint returns a flat array, so it is wrapped as the
                        // children of a single group to fit the adapter's group/child shape; for
                        // example [a, b] becomes [{label: 多选, children: [a, b]}].
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("label", "多选");
                        jsonObject.put("children", new JSONArray(content));
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        expandAdapter = new SelectableExpandableAdapter(GuanKongRenYuanXiuGaiJTSJActivity.this, jsonArray);
                        expandListView.setAdapter(expandAdapter);
                        // Groups are expanded here because group clicks are consumed and cannot
                        // open them.
                        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
                            expandListView.expandGroup(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 职业技能
     */
    public void loadSkillList(final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        HttpHelper.requestPost(this, "获取职业技能", "app/zyjn", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int statusId, String content) {
                if (statusId != 1) {
                    MessageDialog messageDialog = MessageDialog.create(GuanKongRenYuanXiuGaiJTSJActivity.this);
                    messageDialog.setMessage(content);
                    messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    messageDialog.show();
                } else {
                    try {
                        // Unlike the dictionary load, the response is passed unchanged as the
                        // adapter's top-level group array.
                        JSONArray jsonArray = new JSONArray(content);
                        expandAdapter = new SelectableExpandableAdapter(GuanKongRenYuanXiuGaiJTSJActivity.this, jsonArray);
                        expandListView.setAdapter(expandAdapter);
                        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
                            expandListView.expandGroup(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
