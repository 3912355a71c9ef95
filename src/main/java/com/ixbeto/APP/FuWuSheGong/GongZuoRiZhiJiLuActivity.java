/*
 * Paged list of the current user's work log entries, refreshed by pulling from either end. A pull
 * starts RefreshTask, which waits half a second off the main thread and then calls loadRecords.
 * loadRecords picks the page from the list's current mode, and its callback either replaces or
 * appends to records, the array JournalAdapter reads, before setting the mode back to BOTH.
 * onResume and two reminder states call resetListToTop, which switches to PULL_FROM_START so the
 * next load restarts from page 0. Tapping a row opens GongZuoRiZhiXiangQingActivity with that
 * row's "rzid".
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

public class GongZuoRiZhiJiLuActivity  extends MyActivity {

    public PullToRefreshListView listView;
    public JournalAdapter adapter;
    /**
     * Last page appended by a pull from the end. It is reset to 0 on each successful reload from
     * the start and left unchanged when a load fails, so a retry asks for the same page again.
     */
    public int pageIndex = 0;
    public FriendlyReminderView reminderView;
    /**
     * Backing array for JournalAdapter. A reload from the start replaces it; a load from the end
     * appends to it.
     */
    public JSONArray records = new JSONArray();

    public final void initData() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_zuo_ri_zhi_ji_lu);

        initTitleBar();
        initData();
        findViews();

    }

    public void findViews() {

        adapter = new JournalAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows pulls at either end. The mode the list reports during a refresh is what
        // loadRecords uses to choose between page 0 and the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject data = (JSONObject) parent.getAdapter().getItem(position);

                Intent it = new Intent(GongZuoRiZhiJiLuActivity.this, GongZuoRiZhiXiangQingActivity.class);
                // Only the tapped entry's "rzid" is passed on.
                it.putExtra("rzid", data.optString("rzid"));
                GongZuoRiZhiJiLuActivity.this.startActivity(it);

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });


        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 get the same handling: the list goes back to its first row in
                // start-only mode, so the following load fetches page 0. State 1 needs no change.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                        resetListToTop();
                        break;
                    case 3:
                        resetListToTop();
                        break;
                }
            }

        });
    }

    public final void initTitleBar()
    {
        LMTitleView v = (LMTitleView)findViewById(R.id.lMTitleView);
        v.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        v.setTitleLineViewColor("#000000");
        v.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        v.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 重置列表到顶部模式
     */
    public void resetListToTop() {
        // setSelection(0) scrolls to the first row. PULL_FROM_START then makes loadRecords request
        // page 0 and replace records instead of appending.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returns the list to start-only mode each time the screen becomes visible, so the next
        // load starts from page 0 even after earlier pulls from the end.
        resetListToTop();
    }

    /**
     * 异步刷新的任务
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            // An interrupt cuts the wait short and is otherwise ignored. The result is always null
            // and is not used.
            try {
                //用时500毫秒
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, which is where loadRecords must touch the list
         * and its mode.
         */
        @Override
        public void onPostExecute(String[] result) {
            //刷新
            loadRecords();
            super.onPostExecute(result);
        }
    }

    public class JournalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the position is out of range or does not hold
            // an object.
            JSONObject jsonObject = null;
            try {
                jsonObject = records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JournalViewHolder holder;

            // Rows are recycled. A new cell is inflated and given a holder only when there is no
            // view to reuse; otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.view_gongzuorizhijilu_cell, null, false);
                holder = new JournalViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (JournalViewHolder) convertView.getTag();
            }

            JSONObject data = records.optJSONObject(position);

            // An empty "rzbt" falls back to a fixed placeholder title.
            if (LMApplication.allNotEmpty(new String[]{data.optString("rzbt")}))
                holder.titleText.setText("标题：" + data.optString("rzbt"));
            else
                holder.titleText.setText("标题：" + "无标题");
            holder.contentText.setText("内容：" + data.optString("rznr"));
            String rzrq = data.optString("rzrq");
            // The date is cut to at most ten characters: a 19-character timestamp shows only its
            // first ten, and a shorter string is shown whole.
            holder.dateText.setText("日期：" + rzrq.substring(0, Math.min(10, rzrq.length())));

            return convertView;
        }

        public class JournalViewHolder {
            public TextView titleText;
            public TextView contentText;
            public TextView dateText;

            public JournalViewHolder(View convertView) {
                contentText = (TextView) convertView.findViewById(R.id.contentTextView);
                titleText = (TextView) convertView.findViewById(R.id.rzbtTextView);
                dateText = (TextView) convertView.findViewById(R.id.rizhiTextView);
            }
        }
    }

    public final void loadRecords() {
        int messageIndex;
        // In PULL_FROM_START mode the request is for page 0; otherwise it is for pageIndex + 1.
        // With pageIndex at 2, a pull from the end asks for pageNo 3, and on success pageIndex
        // becomes 3.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            //从0开始
            messageIndex = 0;
        } else {
            //加载下一页
            messageIndex = pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", messageIndex + "");
        params.put("zgid", LMApplication.getNewUserId());

        HttpHelper.requestPost(GongZuoRiZhiJiLuActivity.this, "工作日志记录", "app/gzrz/getGzrzList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                // Stops the refresh indicator for every result type, including type 0, which is
                // otherwise ignored.
                listView.onRefreshComplete();


                switch (type) {
                    case 0:
                        break;
                    case 1:
                    {
                        reminderView.hide();
                        try {
                            JSONArray datas = new JSONArray(msg);
                            // The mode is read again here instead of reusing messageIndex.
                            // Replacing or appending therefore assumes the mode has not changed
                            // while the request was out.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//下拉刷新
                                pageIndex = 0;
                                records = datas;
                            } else {//上拉加载更多
                                pageIndex++;
                                for (int i = 0; i < datas.length(); i++) {
                                    // getJSONObject throws on an element that is not an object.
                                    // The catch then keeps the elements already appended and skips
                                    // notifyDataSetChanged.
                                    records.put(datas.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                        break;
                    case 2: {//failure
                        // A failed reload from the start uses the reminder view. A failed load of
                        // the next page only shows a toast, so the rows already shown stay in
                        // place.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(msg);
                        } else {
                            LMApplication.showToast(GongZuoRiZhiJiLuActivity.this, msg);
                        }
                    }
                        break;
                    case 3: {//超过了默认的时间
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(msg);
                        } else {
                            LMApplication.showToast(GongZuoRiZhiJiLuActivity.this, msg);
                        }
                    }
                        break;
                }

                // Restoring BOTH re-enables pulls from either end after any result, including a
                // load that started from resetListToTop's PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });



    }

}
