/*
 * Lists 尿检 records for the current user id in a paged pull-to-refresh list and opens a detail
 * screen for the tapped person. Pulling either end starts a RefreshTask, which waits half a second
 * off the main thread and then calls loadRecords. The mode the list reports decides whether the
 * response replaces the list or is appended as the next page. records and pageIndex are the shared
 * state: loadRecords writes them, and RecordAdapter reads records to draw rows. The reminder view
 * shows first-page failures, and when it reports state 2 or 3, resetListState prepares the list
 * for a fresh first-page load.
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
import android.widget.LinearLayout;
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
 * 服务社工-尿检登记
 *
 */
public class NiaoJianDenJiActivity extends MyActivity {

    /**
     * Holds the rows fetched so far, in page order. A first-page load replaces it and a load-more
     * extends it. The adapter reads it directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private JSONArray records = new JSONArray();
    private PullToRefreshListView listView;
    /**
     * Number of the last page appended. It is reset to 0 when page 0 loads and raised by one only
     * on a successful load-more, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 0;
    private NiaoJianDenJiActivity.RecordAdapter adapter;
    private FriendlyReminderView reminderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_niao_jian_ji_lu);
        initTitleBar();
        initData();
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        adapter = new NiaoJianDenJiActivity.RecordAdapter();
        listView = findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull from the top to reload page 0 and from the bottom to fetch the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ryid is the only value passed on to the detail screen.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(NiaoJianDenJiActivity.this, NiaoJianXiangQingActivity.class);
                intent.putExtra("ryid", jsonObject.optString("ryid"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a new RefreshTask, and the actual request is made from its
                // onPostExecute.
                new NiaoJianDenJiActivity.RefreshTask().execute();
            }
        });
        reminderView = findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored, and state 2 falls through to the same reset as state 3.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                        // 刷新
                    case 3:
                        resetListState();
                        break;
                }
            }
        });

    }

    private void initTitleBar() {
        LMTitleView lmTitleView = findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout searchLinearLayout = findViewById(R.id.searchLinearLayout);
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NiaoJianDenJiActivity.this, SearchTypeActivity.class);
                // type is sent as the integer 2, so the receiving screen must read it as an int
                // extra.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Scrolls to the first row and narrows the mode to PULL_FROM_START, so the next loadRecords
     * requests page 0 and replaces records. It then calls setRefreshing(false). loadRecords widens
     * the mode back to BOTH once its response arrives.
     */
    protected void resetListState() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }
    private void loadRecords() {
        int page = 0;
        // Example: after a first-page load and two successful load-mores, pageIndex is 2, so a
        // pull from the bottom sends pageNo 3.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 0;
        } else {
            page = pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + page);
        params.put("gszg", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "尿检记录", "app/dqjc/getDqjcRyList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String content) {
                // Ends the pull animation before any branch runs, so it stops whatever the
                // outcome.
                listView.onRefreshComplete();
                switch (code) {
                    case 2:
                        // A failure during a first-page load goes to the full reminder view. A
                        // failed load-more only shows a toast and keeps the rows already shown.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(content);
                        } else {
                            LMApplication.showToast(NiaoJianDenJiActivity.this, content);
                        }
                        break;
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray recordArray = new JSONArray(content);
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                // A first-page load swaps in the new array and drops earlier rows.
                                // A load-more copies each object onto the end.
                                records = recordArray;
                            } else {
                                pageIndex++;
                                for (int i = 0; i < recordArray.length(); i++) {
                                    records.put(recordArray.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(content);
                        } else {
                            LMApplication.showToast(NiaoJianDenJiActivity.this, content);
                        }
                        break;
                }
                // Runs after every response, including codes outside 1 to 3, undoing the narrowing
                // done by resetListState so both pull directions work again.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
    /**
     * Empty or missing values show the placeholder 暂无 instead of a blank cell. getView uses this
     * for the phone number.
     */
    protected void setTextOrPlaceholder(TextView textView, String content) {
        if (LMApplication.allNotEmpty(content)) {
            textView.setText(content);
        } else {
            textView.setText("暂无");
        }
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position cannot be read from records, because the exception is
            // caught and only logged.
            JSONObject record = null;
            try {
                record = records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return record;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each inflated row keeps its ViewHolder in the view tag, so recycled rows skip the
            // findViewById lookups.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_naojianjilu_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject record = records.getJSONObject(position);
                viewHolder.nameText.setText(record.optString("xm"));
                setTextOrPlaceholder(viewHolder.telText, record.optString("lxdh"));
                viewHolder.evaluateText.setText(record.optString("zjhm"));
                viewHolder.typeText.setText(record.optString("ejgkxz"));
                viewHolder.householdText.setText(record.optString("hjdDzmc"));
                LMApplication.setStatusText(viewHolder.rytypeText, record.optString("rylx"));
                LMApplication.decodeBase64Image(viewHolder.avatar, record.optString("zp"), R.mipmap.default_head);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            private TextView nameText;
            private TextView telText;
            private TextView evaluateText;
            private TextView typeText;
            private TextView householdText;
            private TextView rytypeText;
            private CircleImageView avatar;

            public ViewHolder(View convertView) {
                nameText = convertView.findViewById(R.id.nameTextView);
                telText = convertView.findViewById(R.id.telTextView);
                avatar = convertView.findViewById(R.id.userIcoImageView);
                evaluateText = convertView.findViewById(R.id.evaluateTextView);
                typeText = convertView.findViewById(R.id.typeTextView);
                householdText = convertView.findViewById(R.id.hujiTextView);
                rytypeText = convertView.findViewById(R.id.rytypeTextView);
            }
        }
    }
    /**
     * Waits 500 ms on a background thread, and an interruption is ignored so the load still runs.
     * loadRecords is then called from onPostExecute, which AsyncTask runs on the main thread.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadRecords();
            super.onPostExecute(result);
        }
    }
}
