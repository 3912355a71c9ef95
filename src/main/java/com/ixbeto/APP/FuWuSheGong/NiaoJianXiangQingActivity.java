/*
 * Shows one person's profile header and a paged, pull-to-refresh list of their records, both keyed
 * by the "ryid" intent extra. Each onResume reloads the profile through loadUserInfo and calls
 * resetList, which puts the list in pull-from-start mode. A refresh gesture runs RefreshTask,
 * which sleeps on a background thread and then calls loadRecords on the main thread. loadRecords
 * asks for page 0 in pull-from-start mode, or the next page otherwise. It then replaces or appends
 * to `records` and sets the mode to BOTH. initList must run in onCreate before onResume, because
 * resetList uses the list it binds. Tapping a row opens NiaoJianJiLuXiangQingActivity for that
 * record.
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

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpHelper;

/**
 * 服务设公： 尿检详情
 */
public class NiaoJianXiangQingActivity extends MyActivity {
    public CircleImageView avatarImage;

    public TextView nickNameText;
    public TextView evaluateText;
    public TextView hujiText;
    public TextView zhuangtaiText;

    public PullToRefreshListView recordList;

    /**
     * Shared by loadRecords, which writes it, and by RecordAdapter, which reads it. A first-page
     * load replaces the whole array, while later pages are appended to it.
     */
    public JSONArray records = new JSONArray();
    public RecordAdapter recordAdapter;
    /**
     * The last page successfully loaded. It is set to 0 on each first-page load and raised by one
     * only when a later page succeeds.
     */
    public int pageIndex = 0;

    /**
     * Bound in initList. It shows the failure and overtime states of first-page loads, and hide()
     * is called on any success.
     */
    public FriendlyReminderView reminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_niao_jian_xiang_qing);

        this.initTitle();
        this.initViews();

        this.initList();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.loadUserInfo();

        // This runs on every return to the screen, so the list is reloaded from page 0 and does
        // not keep appended pages.
        this.resetList();
    }

    public final void initTitle() {
        LMTitleView title = (LMTitleView) findViewById(R.id.lMTitleView);
        title.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        title.setTitleLineViewColor("#00000000");
        title.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        title.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The add button and its click handler are installed only when LMApplication.getUserType()
        // returns "1". Otherwise the right side of the title is left unset.
        if (LMApplication.getUserType().equals("1")) {
            title.setRightImageViewImage(R.mipmap.lmtitleview_right_addjilu);
            title.setRightRelativeLayoutClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NiaoJianXiangQingActivity.this, NiaoJianAddActivity.class);
                    intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens AWebViewActivity on a path under LMApplication.xdryBaseUrl with the ryid query. The
     * URL travels under the extra key "date", and the page title under "name".
     */
    public void zhouqi(View view) {
        Intent intent = new Intent(this, AWebViewActivity.class);
        intent.putExtra("date", LMApplication.xdryBaseUrl + "apph5/getNiaoJianRecord?ryid=" + getIntent().getStringExtra("ryid"));
        intent.putExtra("name", "尿检周期");
        startActivity(intent);

    }

    public final void initViews() {
        nickNameText = (TextView) findViewById(R.id.tv_nickNames);
        evaluateText = (TextView) findViewById(R.id.evaluateTextView);
        hujiText = (TextView) findViewById(R.id.hujiTextView);
        zhuangtaiText = (TextView) findViewById(R.id.zhuangtaiTextView);

        avatarImage = (CircleImageView) findViewById(R.id.userIcoImageView);
    }

    /**
     * Scrolls to the first row and switches to PULL_FROM_START. Any load that follows then
     * requests page 0 and replaces `records`. It is also reached from the reminder's states 2 and
     * 3.
     */
    public void resetList() {
        recordList.getRefreshableView().setSelection(0);
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recordList.setRefreshing(false);
    }

    public final void loadRecords() {
        // This local variable shadows the field. For example, after one extra page has loaded the
        // field is 1, so pulling from the end requests pageNo "2", while pulling from the start
        // always requests "0".
        int pageIndex = (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) ? 0 : this.pageIndex + 1;

        Map<String, String> data = new HashMap<String, String>();
        data.put("pageNo", pageIndex + "");
        data.put("ryid", getIntent().getStringExtra("ryid"));
        // Passing null as the loading text is the only difference from loadUserInfo's call shape.
        HttpHelper.requestPost(this, "尿检详情", "app/dqjc/getDqjcListByRyid", data, null, new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int status, String message) {
                // The refresh indicator is ended first, whatever status comes back.
                recordList.onRefreshComplete();
                switch (status) {
                    case 1:
                        reminder.hide();
                        try {
                            JSONArray array = new JSONArray(message);
                            // The mode is read again when the reply arrives, not taken from the
                            // request. Mode is only set to BOTH at the end of this callback.
                            if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                NiaoJianXiangQingActivity.this.pageIndex = 0;
                                records = array;
                            } else {
                                // The field advances only after a successful parse. A failed later
                                // page leaves it unchanged, so the next pull-from-end asks for the
                                // same page again.
                                ++NiaoJianXiangQingActivity.this.pageIndex;
                                for (int i = 0; i < array.length(); ++i) {
                                    records.put(array.getJSONObject(i));
                                }
                            }
                            recordAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // A failed first-page load is shown in the reminder view, while a failed later
                    // page only produces a toast. Status 3 follows the same split, using the
                    // reminder's overtime state.
                    case 2:
                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminder.setFriendlyReminderStateFailure(message);
                        } else {
                            LMApplication.showToast(NiaoJianXiangQingActivity.this, message);
                        }
                        break;

                    case 3:
                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminder.setFriendlyReminderStateOvertime(message);
                        } else {
                            LMApplication.showToast(NiaoJianXiangQingActivity.this, message);
                        }
                }

                // The mode is set after every reply, including failures, which enables pulling
                // from the end once the first load has answered.
                recordList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Posts the "ryid" extra and fills the header fields. Statuses 2 and 3 only produce a toast,
     * and the list load is independent of this call.
     */
    public final void loadUserInfo() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", data, "正在获取", new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int state,String message) {
                switch (state){
                    case 1:
                        try {
                            JSONObject object = new JSONObject(message);

                            nickNameText.setText(object.optString("xm"));
                            evaluateText.setText(object.optString("zjhm"));
                            hujiText.setText(object.optString("hjdDzmc"));
                            zhuangtaiText.setText(object.optString("ejgkxz"));
                            LMApplication.decodeBase64Image(avatarImage, object.optString("zp"), R.mipmap.default_head);

                            // The zhouqi row is shown only for the flag values "1311" and "1321".
                            // Every other value, including a missing field, hides it.
                            if (object.optString("ejgkxzFlag").equals("1311") || object.optString("ejgkxzFlag").equals("1321")) {
                                NiaoJianXiangQingActivity.this.findViewById(R.id.zhouqiLinearLayout).setVisibility(View.VISIBLE);
                            } else {
                                NiaoJianXiangQingActivity.this.findViewById(R.id.zhouqiLinearLayout).setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(NiaoJianXiangQingActivity.this, message);
                        break;
                }
            }
        });
    }

    public void initList() {
        recordAdapter = new RecordAdapter();

        // It must be bound before resetList or loadRecords touch it, which the
        // onCreate-then-onResume order guarantees.
        recordList = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        recordList.setAdapter(recordAdapter);
        recordList.setMode(PullToRefreshBase.Mode.BOTH);
        recordList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item comes from the adapter attached to the ListView, ultimately
                        // RecordAdapter.getItem over `records`. Its "jcid" selects the record to
                        // show in detail.
                        JSONObject record = (JSONObject) parent.getAdapter().getItem(position);

                        Intent intent = new Intent(NiaoJianXiangQingActivity.this, NiaoJianJiLuXiangQingActivity.class);
                        intent.putExtra("jcid", record.optString("jcid"));
                        intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                        startActivity(intent);
                    }
                }
        );

        recordList.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A new task is created per refresh, because an AsyncTask instance can
                        // execute only once.
                        RefreshTask task = new RefreshTask();
                        task.execute();
                    }
                }
        );

        this.reminder = (FriendlyReminderView) this.findViewById(R.id.friendlyReminderView);
        this.reminder.setOnListener(
                new FriendlyReminderView.OnStateListener() {

                    @Override
                    public void onState(int state) {
                        // State 1 is ignored. States 2 and 3 restart loading from the first page.
                        switch (state) {
                            case 1:
                                break;

                            case 2:
                            case 3:
                                resetList();
                                break;
                        }
                    }
                }
        );
    }

    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        /**
         * If the position is out of range, getJSONObject throws, the exception is printed and null
         * is returned.
         */
        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if (convertView == null) {
                // The holder pattern from the image grid is used again: the holder is created with
                // a new view and then reused through the tag.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_niaojianxiangqing_cell, null, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            JSONObject object = records.optJSONObject(position);
            holder.timeText.setText(object.optString("jcsj"));
            holder.nameText.setText(object.optString("jcr"));
            // Uses the same rule as the detail screen: only "1" shows "阳性", and anything else
            // shows "阴性".
            if ("1".equals(object.optString("jcjg"))) {
                holder.resultText.setText("阳性");
            } else {
                holder.resultText.setText("阴性");
            }

            return convertView;
        }

        // holder
        public class RecordViewHolder {
            public TextView timeText;
            public TextView nameText;
            public TextView resultText;

            public RecordViewHolder(View root) {
                this.timeText = (TextView) root.findViewById(R.id.timeTextView);
                this.nameText = (TextView) root.findViewById(R.id.nameTextView);
                this.resultText = (TextView) root.findViewById(R.id.jieguoTextView);
            }
        }
    }

    // waits briefly, then reloads the records
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... words) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }

            return null;
        }

        @Override
        public void onPostExecute(String[] words) {
            // onPostExecute runs on the main thread, so loadRecords can read the list's mode and
            // start the request from here.
            loadRecords();

            super.onPostExecute(words);
        }
    }
}
