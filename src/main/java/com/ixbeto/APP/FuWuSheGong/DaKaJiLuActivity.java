/*
 * Lists the user's punch records page by page in a list that can be pulled from both ends. A pull
 * from either end runs RefreshRecordsTask, which waits half a second off the UI thread and then
 * calls fetchRecords. The list's current mode decides whether page 0 replaces the records or the
 * next page is added to them. records and currentPage are read by the adapter, which draws rows
 * straight from the array, and are changed only by the fetch callback. Load errors go to the
 * reminder view on a reload and to a toast on a load-more.
 */
package com.ixbeto.APP.FuWuSheGong;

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
 * 服务社工的打卡记录
 */
public class DaKaJiLuActivity extends MyActivity {

    /**
     * Reads the activity's records on every call, so notifyDataSetChanged after the array is
     * replaced or extended is enough to redraw the rows.
     */
    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return DaKaJiLuActivity.this.records.length();
        }

        @Override
        public Object getItem(int position) {

            JSONObject object = null;

            try {
                // Gives null when the position is outside the array, because getJSONObject throws
                // and the exception is only logged.
                object = DaKaJiLuActivity.this.records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click listener ignores the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RecordViewHolder holder = null;

            // The layout is inflated only for new rows; recycled rows reuse the holder stored in
            // their tag, so the four findViewById lookups run once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_dakajilu_cell, null, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            try {
                JSONObject object = DaKaJiLuActivity.this.records.getJSONObject(position);
                // Type 1 is labelled sign-in and type 2 sign-out, matching the codes the punch
                // screen sends as dklx.
                switch(object.optInt("dklx")){
                    case 1:
                        holder.evaluateView.setText("上班签到");
                        break;
                    case 2:
                        holder.evaluateView.setText("下班签退");
                        break;
                }

                holder.timeView.setText(object.optString("dksj"));
                holder.locationView.setText(object.optString("dkxxdz"));
                // A missing bz field gives the empty string, and a JSON null can come back from
                // optString as the text "null", so both show the no-remark placeholder.
                if(object.optString("bz") == null){
                    holder.remarkView.setText("备注：暂无");
                }else{
                    if(object.optString("bz").equals("")){
                        holder.remarkView.setText("备注：暂无");
                    }else if(object.optString("bz").equals("null")){
                        holder.remarkView.setText("备注：暂无");
                    }else{
                        holder.remarkView.setText("备注："+object.optString("bz"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class RecordViewHolder {
            public TextView evaluateView;

            public TextView timeView;

            public TextView locationView;

            public TextView remarkView;

            public RecordViewHolder(View v) {
                super();
                this.evaluateView = (TextView) v.findViewById(R.id.evaluateTextView);
                this.timeView = (TextView) v.findViewById(R.id.timeTextView);
                this.locationView = (TextView) v.findViewById(R.id.weizhiTextView);
                this.remarkView = (TextView) v.findViewById(R.id.beizhuTextView);
            }
        }
    }

    /**
     * The delay runs on a background thread, and onPostExecute runs on the UI thread, where
     * fetchRecords is allowed to touch the list view.
     */
    public class RefreshRecordsTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            DaKaJiLuActivity.this.fetchRecords();
            super.onPostExecute(result);
        }
    }

    public RecordAdapter adapter;

    public PullToRefreshListView listView;

    /**
     * Starts empty, so the list shows no rows until a fetch succeeds.
     */
    public JSONArray records = new JSONArray();

    /**
     * Last page number loaded successfully; pages count from 0.
     */
    public int currentPage = 0;

    public FriendlyReminderView reminderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_da_ka_ji_lu);

        initTitleBar();

        initExtras();

        initListView();
    }

    public final void initExtras() {
    }

    public final void initTitleBar() {

        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initListView() {
        this.adapter = new RecordAdapter();
        this.listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        this.listView.setAdapter(this.adapter);
        // BOTH lets the user pull down to reload and pull up to load the next page; fetchRecords
        // sets this mode again after each reply.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task for each refresh, since an AsyncTask can be executed only once.
                new RefreshRecordsTask().execute();
            }
        });

        this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int statue) {
                // States 2 and 3 reset the list; state 1 and any other value do nothing.
                switch (statue) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetListState();
                        break;
                }
            }
        });
    }

    public void resetListState() {
        // Scrolls to the first row and limits pulling to the top before setRefreshing, so that
        // fetchRecords, which reads the current mode, would ask for page 0 and replace the
        // records.
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.setRefreshing(false);
    }

    public final void fetchRecords() {
        int willPage;

        // Example: with currentPage 2, a pull from the end asks for pageNo 3 and a pull from the
        // start asks for 0.
        if (this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            willPage = 0;
        } else {
            willPage = currentPage + 1;
        }

        Map<String, String> query = new HashMap<String, String>();
        query.put("pageNo", willPage + "");
        query.put("zgid",LMApplication.getNewUserId());

        HttpHelper.requestPost(DaKaJiLuActivity.this, "打卡记录", "app/kh/getKqList", query, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int requestCode, String content) {
                // Called first so that the refresh indicator stops for every code, including codes
                // not handled below.
                DaKaJiLuActivity.this.listView.onRefreshComplete();

                switch (requestCode) {
                    case 1: {
                        DaKaJiLuActivity.this.reminderView.hide();
                        try {
                            JSONArray array = new JSONArray(content);
                            // The mode is read again when the reply arrives; the list keeps the
                            // mode of the pull that started the fetch until the setMode call at
                            // the end of this callback.
                            if (DaKaJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                DaKaJiLuActivity.this.currentPage = 0;
                                DaKaJiLuActivity.this.records = array;
                            } else {
                                // currentPage moves on only after a page arrives, so a failed
                                // load-more asks for the same page next time, while an empty page
                                // still moves it on.
                                DaKaJiLuActivity.this.currentPage++;
                                for (int i = 0; i < array.length(); i++) {
                                    DaKaJiLuActivity.this.records.put(array.getJSONObject(i));
                                }
                            }
                            DaKaJiLuActivity.this.adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 2: {
                        // On a failed reload the message goes to the reminder view; on a load-more
                        // the rows already shown stay and the message appears as a toast.
                        if (DaKaJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            DaKaJiLuActivity.this.reminderView.setFriendlyReminderStateFailure(content);
                        } else {
                            LMApplication.showToast(DaKaJiLuActivity.this, content);
                        }
                        break;
                    }
                    case 3: {
                        if (DaKaJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            DaKaJiLuActivity.this.reminderView.setFriendlyReminderStateOvertime(content);
                        } else {
                            LMApplication.showToast(DaKaJiLuActivity.this, content);
                        }
                        break;
                    }
                }
                //设置下拉刷新和上拉加载
                DaKaJiLuActivity.this.listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }
}
