/*
 * Lists the residence-change requests returned for the current user's zgid, page by page, in a
 * pull-to-refresh list, and opens the review screen for a tapped row. A pull from either end runs
 * RefreshTask, which after a short delay calls loadRecords. loadRecords reads the list's current
 * mode to decide between replacing the data with page 0 and appending the next page. records and
 * pageIndex are the shared state: the response callback writes them and RecordAdapter reads
 * records on every call. The reminder view's listener, set in onResume, can force a first-page
 * reload.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.http.HttpHelper;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批居住地变更：本社工名下人员的居住地变更申请（带审核状态），点开由 JuZhuDiSGXiangQingActivity 审核。
 */
public class ShenPiJuZhuDiActivity extends MyActivity {

    /**
     * Rows as received from the server. They are replaced whole on a refresh and appended to on a
     * load-more, and RecordAdapter reads them directly.
     */
    public JSONArray records = new JSONArray();
    /**
     * Number of the last page merged into records. It moves only after a successful load, so a
     * failed load-more asks for the same page again.
     */
    public int pageIndex = 0;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public RecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_pi_ju_zhu_di);
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleName("居住地变更审批");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new RecordAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH enables pull-down to refresh and pull-up to load more; loadRecords tells the two
        // apart by the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optString yields an empty string for a missing key, so the detail screen always
                // receives all four extras.
                JSONObject record = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(ShenPiJuZhuDiActivity.this, JuZhuDiSGXiangQingActivity.class);
                intent.putExtra("bgid", record.optString("bgid"));
                intent.putExtra("ryid", record.optString("ryid"));
                intent.putExtra("bghxzqh", record.optString("bghxzqh"));
                intent.putExtra("sqyy", record.optString("sqyy"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
    }

    /**
     * 每次回到本页都从第一页重新加载，审核后的状态随之更新。
     */
    @Override
    public void onResume() {
        super.onResume();
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // For reminder states 2 or 3 the list is scrolled to the top and fixed to
                // PULL_FROM_START before refreshing, so loadRecords treats the load that follows
                // as a first-page reload.
                if (state == 2 || state == 3) {
                    listView.getRefreshableView().setSelection(0);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.setRefreshing(false);
                }
            }
        });
    }

    public final void loadRecords() {
        // Example: after a refresh pageIndex is 0, so a pull-up asks for pageNo 1. Once that
        // succeeds pageIndex becomes 1, and the next pull-up asks for 2.
        int pageNo = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 0 : pageIndex + 1;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + pageNo);
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "居住地变更审批列表", "app/shiJiJuZhuDiBianGen/jdsgBgList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                listView.onRefreshComplete();
                // The mode is read again after the response to choose between replacing and
                // appending, matching the choice made for pageNo.
                boolean refresh = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
                if (state == 1) {
                    reminderView.hide();
                    try {
                        JSONArray array = new JSONArray(result);
                        if (refresh) {
                            pageIndex = 0;
                            records = array;
                        } else {
                            // An empty page still advances pageIndex, so the next pull-up asks for
                            // the page after it.
                            pageIndex++;
                            for (int i = 0; i < array.length(); i++) records.put(array.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!refresh) {
                    LMApplication.showToast(ShenPiJuZhuDiActivity.this, result);
                } else if (state == 2) {
                    reminderView.setFriendlyReminderStateFailure(result);
                } else {
                    reminderView.setFriendlyReminderStateOvertime(result);
                }
                // Restores both pull directions, undoing the PULL_FROM_START set by the reminder
                // listener.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Sleeps 100 ms off the UI thread, then runs loadRecords back on the UI thread; an
     * interruption only cuts the wait short.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadRecords();
        }
    }

    public class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            return records.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; otherwise the recycled
            // view's texts and image are overwritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shenpijuzhudi_cell, null, false);
            }
            JSONObject record = records.optJSONObject(position);
            ((TextView) convertView.findViewById(R.id.nameTextView)).setText(record.optString("xm"));
            ((TextView) convertView.findViewById(R.id.evaluateTextView)).setText(record.optString("zjhm"));
            ((TextView) convertView.findViewById(R.id.timeTextView)).setText(record.optString("gxsj"));
            ((TextView) convertView.findViewById(R.id.staueTextView)).setText(record.optString("shztStr"));
            // The zp field is decoded as a Base64 image into the round avatar, with default_head
            // passed as the fallback resource.
            LMApplication.decodeBase64Image((CircleImageView) convertView.findViewById(R.id.userIcoImageView), record.optString("zp"), R.mipmap.default_head);
            return convertView;
        }
    }
}
