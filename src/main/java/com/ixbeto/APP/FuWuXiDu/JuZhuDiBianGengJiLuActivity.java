/*
 * Shows a paged list of residence-change records fetched by POST, where pulling down reloads page
 * 0 and pulling up appends the next page. Each pull starts RefreshTask, which waits half a second
 * and then calls reloadData on the UI thread. reloadData picks the page from the list's current
 * mode, and its callback replaces or extends dataArray, the JSONArray the adapter reads for its
 * count, items and cells. onResume calls resetToTop, which puts the list in start-only mode before
 * refreshing, so that load asks for page 0. Errors and empty replies go to the reminder view on a
 * first-page load and to a toast on a load-more.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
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

public class JuZhuDiBianGengJiLuActivity extends MyActivity {
    /**
     * Shared by the adapter and the reply callback; it starts empty, so the list shows no rows
     * before the first reply, and it is replaced on a page-0 load and appended to on a load-more.
     */
    private JSONArray dataArray = new JSONArray();
    private PullToRefreshListView listView;
    private FriendlyReminderView reminderView;
    private ChangeRecordAdapter adapter;

    // Waits briefly, then reloads the list.
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Returns null because onPostExecute ignores the result; an interrupted sleep is
         * swallowed, so the reload still happens.
         */
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs on the UI thread, so reloadData and its list and reminder calls happen there.
         */
        protected void onPostExecute(String[] result) {
            JuZhuDiBianGengJiLuActivity.this.reloadData();
            super.onPostExecute(result);
        }
    }

    public class ChangeRecordAdapter extends BaseAdapter {
        ChangeRecordAdapter() {
        }

        public int getCount() {
            return JuZhuDiBianGengJiLuActivity.this.dataArray.length();
        }

        /**
         * Returns the record at position, or null when the array lookup throws.
         */
        public Object getItem(int position) {
            JSONObject temp = null;
            try {
                temp = JuZhuDiBianGengJiLuActivity.this.dataArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }

        /**
         * Every row reports id 0; the click handler reads the record through getItem instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh cell is inflated and gets a ViewHolder stored as its tag, and a recycled
            // cell reuses that holder, so findViewById runs once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_juzhidi_biangeng_ji_lu_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject obj = JuZhuDiBianGengJiLuActivity.this.dataArray.getJSONObject(position);
                viewHolder.typeView.setText("变更前详址：" + obj.optString("bgqdz"));
                viewHolder.cityView.setText("变更后详址：" + obj.optString("bghxz"));
                viewHolder.hujiView.setText("变更时间：" + obj.optString("gxsj"));
                // Codes 1 to 8 alternate between amber for pending and red for rejected stages,
                // and 9 and 10 are green; for example "4" gives the red township-rejection text. A
                // code outside 1 to 10 matches no case and leaves a recycled cell's previous
                // status text and colour.
                switch (Integer.parseInt(obj.optString("shzt"))) {
                    case 1:
                        viewHolder.statusView.setText("专干待审核");
                        viewHolder.statusView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 2:
                        viewHolder.statusView.setText("专干审核未通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 3:
                        viewHolder.statusView.setText("乡镇街道待审核");
                        viewHolder.statusView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 4:
                        viewHolder.statusView.setText("乡镇街道审核未通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 5:
                        viewHolder.statusView.setText("区县待审核");
                        viewHolder.statusView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 6:
                        viewHolder.statusView.setText("区县审核未通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 7:
                        viewHolder.statusView.setText("接收区县待审核");
                        viewHolder.statusView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 8:
                        viewHolder.statusView.setText("接收区县审核未通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 9:
                        viewHolder.statusView.setText("接收区县审核通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 10:
                        viewHolder.statusView.setText("居住地变更完成");
                        viewHolder.statusView.setTextColor(Color.parseColor("#15c294"));
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            private TextView cityView;
            private TextView hujiView;
            private TextView statusView;
            private TextView typeView;

            public ViewHolder(View itemRootView) {
                this.typeView = (TextView) itemRootView.findViewById(R.id.typeTextView);
                this.cityView = (TextView) itemRootView.findViewById(R.id.cityTextView);
                this.hujiView = (TextView) itemRootView.findViewById(R.id.hujiTextView);
                this.statusView = (TextView) itemRootView.findViewById(R.id.staueTextView);
            }
        }
    }

    /**
     * Number of the last page appended; reloadData asks for pageIndex + 1 on a load-more.
     */
    private int pageIndex = 0;

    private void reloadData() {
        int page;
        // With pageIndex 2, a pull-up asks for page 3, while a pull-down asks for page 0 whatever
        // pageIndex holds.
        if (this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 0;
        } else {
            page = this.pageIndex + 1;
        }
        Map<String, String> params = new HashMap();
        params.put("pageNo", "" + page);
        // The record list is scoped to the id returned by LMApplication.getUserRemarks.
        params.put("ryid", LMApplication.getUserRemarks());
        HttpHelper.requestPost(this, "住址变更记录", "app/shiJiJuZhuDiBianGen/xdryBgList", params, null, new HttpHelper.ResponseCallback() {
            public void onResult(int type, String result) {
                // Stops the refresh indicator first, whatever the outcome.
                JuZhuDiBianGengJiLuActivity.this.listView.onRefreshComplete();
                // Type 1 carries the response body; types 2 and 3 carry a message shown through
                // the reminder's failure and overtime states or a toast.
                switch (type) {
                    case 1:
                        JuZhuDiBianGengJiLuActivity.this.reminderView.hide();
                        try {
                            JSONArray dataArray = new JSONArray(result);
                            // An empty array goes to the branches below.
                            if (LMApplication.allNotEmpty(new String[]{dataArray.toString()}) && dataArray.length() != 0) {
                                if (JuZhuDiBianGengJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A page-0 reply discards any appended pages and resets the
                                    // counter, so the next pull-up asks for page 1.
                                    JuZhuDiBianGengJiLuActivity.this.pageIndex = 0;
                                    JuZhuDiBianGengJiLuActivity.this.dataArray = dataArray;
                                } else {
                                    // A load-more reply is appended and moves pageIndex on.
                                    JuZhuDiBianGengJiLuActivity.this.pageIndex++;
                                    // Each record is put on the shared array one by one, so
                                    // earlier pages stay in place.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JuZhuDiBianGengJiLuActivity.this.dataArray.put(dataArray.getJSONObject(i));
                                    }
                                }
                                // The break skips the later cases and reaches the mode reset.
                                JuZhuDiBianGengJiLuActivity.this.adapter.notifyDataSetChanged();
                                break;
                            } else if (JuZhuDiBianGengJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                JuZhuDiBianGengJiLuActivity.this.reminderView.setFriendlyReminderStateFailure("暂无数据");
                                return;
                            } else {
                                LMApplication.showToast(JuZhuDiBianGengJiLuActivity.this, "暂无更多数据");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    case 2:
                        if (JuZhuDiBianGengJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            JuZhuDiBianGengJiLuActivity.this.reminderView.setFriendlyReminderStateFailure(result);
                            break;
                        } else {
                            LMApplication.showToast(JuZhuDiBianGengJiLuActivity.this, result);
                            break;
                        }
                    case 3:
                        if (JuZhuDiBianGengJiLuActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            JuZhuDiBianGengJiLuActivity.this.reminderView.setFriendlyReminderStateOvertime(result);
                            break;
                        } else {
                            LMApplication.showToast(JuZhuDiBianGengJiLuActivity.this, result);
                            break;
                        }
                }
                // Restores both pull directions after resetToTop narrowed the list to start-only.
                JuZhuDiBianGengJiLuActivity.this.listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    private void initTitleView() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                JuZhuDiBianGengJiLuActivity.this.finish();
            }
        });
    }

    public void onResume() {
        super.onResume();
        resetToTop();
    }

    private void initListView() {
        // The adapter is created before setAdapter, and reminderView is looked up here, before any
        // reply callback can use them.
        this.adapter = new ChangeRecordAdapter();
        this.listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        this.listView.setAdapter(this.adapter);
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Forwards the tapped record's id, bgid and ryid as extras to the detail screen.
                JSONObject obj = (JSONObject) adapterView.getAdapter().getItem(position);
                Intent toIntent = new Intent(JuZhuDiBianGengJiLuActivity.this, JuZhuDiXDXiangQingActivity.class);
                toIntent.putExtra("id", obj.optString("id"));
                toIntent.putExtra("bgid", obj.optString("bgid"));
                toIntent.putExtra("ryid", obj.optString("ryid"));
                JuZhuDiBianGengJiLuActivity.this.startActivity(toIntent);
            }
        });
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a new task, and the list's mode at reload time decides whether
                // page 0 or the next page is asked for.
                new RefreshTask().execute(new Void[0]);
            }
        });
        this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            public void onState(int state) {
                // State 1 does nothing; states 2 and 3 reload from the top, and the reply callback
                // puts the reminder into its failure and overtime states.
                if (state == 1) {
                    return;
                }
                if (state == 2 || state == 3) {
                    JuZhuDiBianGengJiLuActivity.this.resetToTop();
                }
            }
        });
    }

    public void resetToTop() {
        // Scrolls to the first row, then allows only pull-from-start so reloadData picks page 0
        // before the list is set refreshing.
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.setRefreshing(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the init methods look up views, and onCreate has
        // initialised listView by the time onResume calls resetToTop.
        setContentView(R.layout.activity_di_zhi_bian_geng_ji_lu);
        initTitleView();
        initListView();
    }
}
