/*
 * Shows one person's basic details and a paged list of their records, both fetched with the "ryid"
 * string from the launching intent. onCreate builds the title bar, binds the header views and
 * wires the list. Each onResume reloads the header and calls resetPullState. A pull on the list
 * runs RefreshTask, which waits briefly and then calls loadRecords. loadRecords and the adapter
 * share the records array and pageIndex: a pull from the top replaces the records with page 0, and
 * a pull from the bottom appends the next page.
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

public class RenYuanJieLingXiangQingActivity extends MyActivity {

    /**
     * Its current mode tells loadRecords whether a pull is a reload or a request for the next
     * page.
     */
    public PullToRefreshListView recordList;
    public ReceiveRecordAdapter recordAdapter;
    public FriendlyReminderView reminderView;

    /**
     * Holds every row shown. The adapter reads it directly, so it must be changed on the UI thread
     * and followed by notifyDataSetChanged.
     */
    public JSONArray records = new JSONArray();
    /**
     * The number of the last page merged into records. A reload sets it to 0, and each successful
     * next-page load adds 1.
     */
    public int pageIndex = 0;

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");

        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_addjilu);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RenYuanJieLingXiangQingActivity.this, RenYuanAddActivity.class);
                // The add screen gets the same ryid, so whatever it creates belongs to this
                // person. The list and header are reloaded in onResume when the user comes back.
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                startActivity(intent);
            }
        });
    }

    /**
     * Scrolls to the first row and narrows the mode to PULL_FROM_START before calling
     * setRefreshing. Setting the mode first means any loadRecords this triggers computes page 0
     * and replaces the records instead of appending to them.
     */
    public void resetPullState() {
        recordList.getRefreshableView().setSelection(0);
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recordList.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ren_yuan_jie_ling_xiang_qing);
        initTitleBar();
        this.bindViews();
        this.initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so the header and the first page of records
        // are fetched again after returning from the add or detail screens.
        this.loadUserInfo();
        this.resetPullState();
    }

    public TextView nameView;
    public TextView idCardView;
    public TextView householdView;
    public TextView statusView;
    public CircleImageView avatarView;

    /**
     * 绑定组件
     */
    public final void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_nickNames);
        idCardView = (TextView) findViewById(R.id.evaluateTextView);
        householdView = (TextView) findViewById(R.id.hujiTextView);
        statusView = (TextView) findViewById(R.id.zhuangtaiTextView);
        avatarView = (CircleImageView) findViewById(R.id.userIcoImageView);
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        // Posts the person's ryid. On state 1 the header is filled from the fields xm, zjhm,
        // hjdDzmc and ejgkxz, and the photo is decoded from the Base64 field zp with default_head
        // as the fallback. States 2 and 3 show the response text as a toast. If the JSON is
        // malformed, the stack trace is printed and the header keeps its old text.
        Map<String, String> params = new HashMap<>();
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String responseString) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            nameView.setText(jsonObject.optString("xm"));
                            idCardView.setText(jsonObject.optString("zjhm"));
                            householdView.setText(jsonObject.optString("hjdDzmc"));
                            statusView.setText(jsonObject.optString("ejgkxz"));
                            LMApplication.decodeBase64Image(avatarView, jsonObject.optString("zp"), R.mipmap.default_head);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(RenYuanJieLingXiangQingActivity.this, responseString);
                        break;
                }
            }
        });
    }

    /**
     * 初始化列表
     */
    public void initList() {

        recordAdapter = new ReceiveRecordAdapter();
        recordList = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        recordList.setAdapter(recordAdapter);

        // BOTH allows a pull from the top (reload) and a pull from the bottom (next page).
        // loadRecords tells them apart by getCurrentMode.
        recordList.setMode(PullToRefreshBase.Mode.BOTH);

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(RenYuanJieLingXiangQingActivity.this, JieLingJiLuXiangQingActivity.class);
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                // The detail screen gets the person id, the record's own id from "ryjlid", and a
                // fixed type of "0".
                intent.putExtra("id", jsonObject.optString("ryjlid"));
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });

        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) this.findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int friendlyReminderState) {
                // States 2 and 3, which loadRecords sets for a failed or timed-out first page,
                // retry from the top through resetPullState. State 1 does nothing.
                switch (friendlyReminderState) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetPullState();
                        break;
                }
            }
        });
    }

    /**
     * 刷新任务
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... voids) {
            try {
                // The 100 ms wait runs on a background thread. onPostExecute then calls
                // loadRecords on the UI thread, which the views and the records array need. An
                // interruption only shortens the wait, and the null result is never used.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadRecords();
            super.onPostExecute(result);
        }
    }

    /**
     * 请求记录数据
     */
    public final void loadRecords() {
        // Example: if pageIndex is 2 and the user pulls from the bottom, pageNo is 3, and a
        // successful reply raises pageIndex to 3. A pull from the top always asks for page 0.
        final int pageNo;
        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        } else {
            pageNo = this.pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + pageNo);
        params.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "接领详情", "app/ryjl/getJljlByRyid", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String responseString) {
                // Called before looking at the state, so the refresh indicator closes whether the
                // request succeeded or failed.
                recordList.onRefreshComplete();
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray jsonArray = new JSONArray(responseString);
                            // The mode is read again here. A top pull replaces the whole array,
                            // while a bottom pull keeps the old rows and appends each object from
                            // the reply in order.
                            if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                records = jsonArray;
                            } else {
                                pageIndex++;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    records.put(jsonArray.getJSONObject(i));
                                }
                            }
                            recordAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // A failed first page is shown in the reminder view, whose listener lets
                        // the user retry. A failed later page only shows a toast, so the rows
                        // already loaded stay visible.
                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(responseString);
                        } else {
                            LMApplication.showToast(RenYuanJieLingXiangQingActivity.this, responseString);
                        }
                        break;
                    case 3:
                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(responseString);
                        } else {
                            LMApplication.showToast(RenYuanJieLingXiangQingActivity.this, responseString);
                        }
                        break;
                }
                // Restores both pull directions after every reply, because resetPullState had
                // narrowed the mode to PULL_FROM_START.
                recordList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 接领记录适配器
     */
    public class ReceiveRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null, after printing the stack trace, when the index has no JSONObject. The
            // item click listener casts and reads this value.
            JSONObject jsonObject = null;
            try {
                jsonObject = records.getJSONObject(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. Rows are identified by position and by the "ryjlid" field of
            // getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Its ViewHolder is kept in
            // the tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_jielingjilu_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = records.optJSONObject(position);

            // The date is the first 10 characters of "jlsj" and the time the rest up to 19; a
            // shorter or missing value leaves the time empty.
            String jlsj = jsonObject.optString("jlsj");
            viewHolder.dateView.setText(jlsj.substring(0, Math.min(10, jlsj.length())));
            // Example: a jlsj of 16 characters gives characters 0 to 9 as the date and 10 to 15 as
            // the time. Any characters after position 19 are dropped.
            viewHolder.timeView.setText(jlsj.substring(Math.min(10, jlsj.length()), Math.min(19, jlsj.length())));

            viewHolder.nameView.setText(jsonObject.optString("jlr"));

            // fjxx is split into an array, and only its first entry is decoded as the row image,
            // with default_image_s given as the fallback resource.
            JSONArray fjxxArray = LMApplication.splitToJsonArray(jsonObject.optString("fjxx"));
            LMApplication.decodeBase64Image(viewHolder.avatarView, fjxxArray.optString(0), R.mipmap.default_image_s);

            return convertView;
        }

        public class ViewHolder {
            public TextView dateView;
            public TextView timeView;
            public TextView nameView;
            public CircleImageView avatarView;

            /**
             * Looks up the row's views once from the inflated view_jielingjilu_cell layout.
             * getView fills them each time the row is bound.
             */
            public ViewHolder(View convertView) {
                dateView = (TextView) convertView.findViewById(R.id.dateTextView);
                timeView = (TextView) convertView.findViewById(R.id.timeTextView);
                nameView = (TextView) convertView.findViewById(R.id.nameTextView);
                TextView statusView = (TextView) convertView.findViewById(R.id.bstateTextView);
                avatarView = (CircleImageView) convertView.findViewById(R.id.userIcoImageView);
            }
        }
    }
}
