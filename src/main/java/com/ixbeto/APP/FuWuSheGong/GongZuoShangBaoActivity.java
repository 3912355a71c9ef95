/*
 * Shows the current user's work reports as a paged list with pull-to-refresh at both ends. Pulling
 * from the start reloads page 0 and replaces the list. Pulling from the end asks for the page
 * after the last one loaded and appends it. Every pull first goes through RefreshTask, which waits
 * half a second and then calls loadData on the UI thread. onResume narrows the list to start-only
 * pulls and calls setRefreshing(false), and the reminder view's retry states run the same reset.
 * Tapping a row opens the report's details by its "gzid".
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import app.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongZuoShangBaoActivity extends MyActivity {
    /**
     * Shared between loadData and RecordAdapter: loadData replaces it or appends to it, and the
     * adapter reads it directly for every row.
     */
    public JSONArray records = new JSONArray();
    public PullToRefreshListView listView;
    public RecordAdapter adapter;
    /**
     * Index of the last page loaded successfully. It is 0 after a reload from the start and grows
     * by one with each successful append.
     */
    public int pageNo = 0;
    public FriendlyReminderView reminderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_zuo_shang_bao);

        this.initTitleView();
        this.initData();
        this.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate, so listView is already bound by initViews. Each return to this
        // screen restarts the list from the top.
        this.resetPullState();
    }


    public final void initTitleView() {
        LMTitleView titleView = (LMTitleView)this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongZuoShangBaoActivity.this.finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_addjilu);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GongZuoShangBaoActivity.this, GongZuoShangBaoAddActivity.class);
                GongZuoShangBaoActivity.this.startActivity(intent);
            }
        });
    }

    public final void initData() {

    }

    public void initViews() {
        adapter = new RecordAdapter();

        listView = (PullToRefreshListView)this.findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows pulling from the top for a reload and from the bottom for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's JSONObject comes from the adapter's getItem, which returns null for an
                // index outside the records.
                JSONObject jsonObject = (JSONObject)adapterView.getAdapter().getItem(i);

                Intent intent = new Intent(GongZuoShangBaoActivity.this, GongZuoShangBaoXiangQingActivity.class);
                intent.putExtra("gzid", jsonObject.optString("gzid"));

                GongZuoShangBaoActivity.this.startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // 2: failure, 3: timeout
                switch (state) {
                    // Only states 2 and 3 are handled, and both reset the list so the next load is
                    // a first-page reload. Other states are ignored.
                    case 2: {
                        GongZuoShangBaoActivity.this.resetPullState();
                    }
                    break;
                    case 3: {
                        GongZuoShangBaoActivity.this.resetPullState();
                    }
                    break;
                }
            }
        });
    }

    public final void loadData() {
        // The local pageNo shadows the field. For example, with the field at 2, a pull from the
        // end requests page 3, and a pull from the start requests page 0 whatever the field holds.
        int pageNo = 0;
        if (this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        }
        else {
            pageNo = this.pageNo + 1;
        }

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("pageNo", "" + pageNo);
        parameters.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "工作上报列表", "app/KhGzsb/genJuZhuanGanIdChaXunRenWuLieBiao", parameters, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String message) {
                // Stops the pull indicator whatever the result.
                listView.onRefreshComplete();

                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1: {
                        reminderView.hide();
                        try {
                            JSONArray recordsArray = new JSONArray(message);
                            // Whether to replace or append is decided by the mode at reply time.
                            // So this assumes the mode is still the one the request was sent with.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                GongZuoShangBaoActivity.this.pageNo = 0;
                                records = recordsArray;
                            }
                            else {
                                // The field moves only here, on success, so a failed next-page
                                // request is asked for again with the same number. An empty page
                                // still advances the count, so a field at 3 with an empty reply
                                // becomes 4.
                                GongZuoShangBaoActivity.this.pageNo++;
                                for (int i = 0; i < recordsArray.length(); i++) {
                                    records.put(recordsArray.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2: {
                        // A first-page failure fills the reminder view. A next-page failure only
                        // shows a toast and keeps the rows already loaded.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(message);
                        }
                        else {
                            LMApplication.showToast(GongZuoShangBaoActivity.this, message);
                        }
                    }
                    break;
                    case 3: {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(message);
                        }
                        else {
                            LMApplication.showToast(GongZuoShangBaoActivity.this, message);
                        }
                    }
                    break;
                }

                // Restores both pull directions after resetPullState narrowed them to the start,
                // whatever the result.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public void resetPullState() {
        // Scrolls to the first row before the reload so the list restarts at the top.
        listView.getRefreshableView().setSelection(0);
        // Limiting the mode to PULL_FROM_START here makes loadData read that mode: it requests
        // page 0 and replaces the records.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    // short delay before loading so the pull animation can show
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, the exception is ignored and loadData still runs in
                // onPostExecute. The null result is never read.
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, so loadData can touch the list and start the
            // request there.
            loadData();
            super.onPostExecute(result);
        }
    }

    public class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject jsonObject = null;

            try {
                jsonObject = records.getJSONObject(i);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. Rows are identified by position, through getItem, and never
            // by id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;

            // Rows are recycled: a new view is inflated only when none is offered. Otherwise the
            // ViewHolder saved in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_gongzuoshangbao_cell, null, false);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            JSONObject jsonObject = records.optJSONObject(i);
            // A "sbsj" shorter than ten characters is shown whole.
            String sbsj = jsonObject.optString("sbsj");
            viewHolder.timeTextView.setText("上报时间：" + sbsj.substring(0, Math.min(10, sbsj.length())));
            viewHolder.contentTextView.setText(jsonObject.optString("sbnr"));
            // "status" must parse as an integer. Only 0, 1 and 2 set the status text and color
            // (pending "未审核", passed "已通过", rejected "未通过"). Any other number leaves the status
            // view as it already was.
            switch (Integer.parseInt(jsonObject.optString("status"))){
                case 0:
                    viewHolder.statusTextView.setText("未审核");
                    viewHolder.statusTextView.setTextColor(Color.parseColor("#e8a54c"));
                    break;
                case 1:
                    viewHolder.statusTextView.setText("已通过");
                    viewHolder.statusTextView.setTextColor(Color.parseColor("#15c294"));
                    break;
                case 2:
                    viewHolder.statusTextView.setText("未通过");
                    viewHolder.statusTextView.setTextColor(Color.parseColor("#c21915"));
                    break;
            }

            LMApplication.decodeBase64Image(viewHolder.imageView, jsonObject.optString("zpStr"), R.mipmap.default_image_s);

            return convertView;
        }

        /**
         * Holds the row's four child views so a recycled row skips findViewById when it is filled
         * again.
         */
        public class ViewHolder {
            public TextView timeTextView, contentTextView, statusTextView;
            public ImageView imageView;

            public ViewHolder(View view) {
                this.imageView = (ImageView)view.findViewById(R.id.zpStrImageView);
                this.contentTextView = (TextView)view.findViewById(R.id.sbnrTextView);
                this.timeTextView = (TextView)view.findViewById(R.id.sbsjTextView);
                this.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
            }
        }
    }
}
