/*
 * Lists the current user's job-seeking records, fetched page by page using the id from
 * LMApplication.getNewUserId(), and opens the reply screen for a tapped record. onResume calls
 * resetList each time the screen comes to the front, so a page-0 load is requested on launch and
 * again on every return. Pulls run RecordRefreshTask, which calls loadRecords after a short delay.
 * The loadRecords callback replaces data or appends to it, according to the list's current mode,
 * and then notifies the adapter. The data and page fields are shared between that callback and the
 * adapter.
 */
package com.ixbeto.DTabSpec;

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

/**
 * 求职信息记录
 */

public class SgQiuZhiXinXiJiLuActivity extends MyActivity {
    public PullToRefreshListView listView;
    public RecordListAdapter adapter;
    public FriendlyReminderView reminderView;
    /**
     * Rows read by the adapter; the callback either swaps in a new array or appends to this one.
     */
    public JSONArray data = new JSONArray();
    /**
     * Last page loaded successfully; it only changes when a non-empty response parses.
     */
    public int page = 0;

    public final void loadRecords() {
        // Asks for page 0 on a pull from the top and otherwise one past the last page loaded:
        // after page 0, the first pull from the bottom sends pageNo 1.
        final int p = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 0 : page + 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + p);
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "求职信息记录", "app/qz/list", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, final String msg) {
                // Stops the refresh indicator before any branch, including the early return and
                // the parse-failure path.
                listView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray array = new JSONArray(msg.toString());
                            // An empty result is reported rather than shown: a top pull shows the
                            // no-data message in the reminder view, load-more shows a no-more-data
                            // toast, and data and page stay as they were.
                            if (!LMApplication.allNotEmpty(array.toString())||array.length()==0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(SgQiuZhiXinXiJiLuActivity.this, "暂无更多数据");
                                }
                                // Returning leaves onResult at once, so an empty result skips the
                                // setMode(BOTH) at the end and the list keeps its current mode.
                                return;
                            }
                            // A top pull replaces every row and resets page; any other mode
                            // appends the new rows and advances page by one.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                page = 0;
                                data = array;
                            } else {
                                page++;
                                for (int i = 0; i < array.length(); i++) {
                                    data.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A body that does not parse as an array of objects is logged, and
                            // adapter is not notified.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // First-page failures use the reminder view, whose tap handler retries;
                        // load-more failures only show a toast, keeping the current rows.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(msg);
                        } else {
                            LMApplication.showToast(SgQiuZhiXinXiJiLuActivity.this, msg);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(msg);

                        } else {
                            LMApplication.showToast(SgQiuZhiXinXiJiLuActivity.this, msg);
                        }
                        break;
                }

                // Runs after every outcome except the empty-result return above.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public final void initViews() {
    }

    public void initListView() {
        adapter = new RecordListAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // Starting in BOTH allows load-more at once; the first page comes from the resetList call
        // in onResume.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record's id goes to the reply screen as a string, and is empty if the key is
                // missing.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(SgQiuZhiXinXiJiLuActivity.this, QiuZhiXinxiHuiFuActivity.class);
                intent.putExtra("id", object.optString("id"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulls from either end take the same delayed path, and loadRecords picks the page
                // from the list's mode.
                new RecordRefreshTask().execute();
            }
        });
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int event) {

                // Failure and timeout layouts reload the list when tapped
                switch (event) {
                    // Falls through, so failure and timeout taps both reload from page 0; other
                    // events are ignored.
                    case 2:

                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void resetList() {
        // Moves to the top and selects PULL_FROM_START so the next load fetches page 0 and
        // replaces data.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sg_qiu_zhi_xin_xi_ji_lu);
        initTitleBar();
        initViews();
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 on every resume, so the list reflects changes made on the reply screen
        // once the user comes back.
        resetList();
    }

    public class RecordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the current data field, so a swapped-in array shows after
            // notifyDataSetChanged.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Ids are all 0; clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder recordViewHolder;
            // Inflates a row once and keeps its TextViews in a holder on the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_qiuzhixinxijilu_cell, null, false);
                recordViewHolder = new RecordViewHolder(convertView);
                convertView.setTag(recordViewHolder);
            } else {
                recordViewHolder = (RecordViewHolder) convertView.getTag();
            }


            // If a position cannot be read as an object, the exception is caught and a recycled
            // row keeps showing its previous texts.
            try {
                JSONObject record = data.getJSONObject(position);
                recordViewHolder.nameText.setText(record.optString("xm"));
                // startTimeText carries the skills line and endTimeText the job-seeking
                // description.
                recordViewHolder.startTimeText.setText("职业技能：" + record.optString("zyjn"));
                String qzms = record.optString("qzms");
                // Descriptions longer than 15 characters are cut and given an ellipsis: a
                // 20-character text shows its first 15 characters followed by three dots, while 15
                // or fewer show in full.
                if (qzms.length() > 15) {
                    qzms = qzms.substring(0, 15) + "...";
                    recordViewHolder.endTimeText.setText("求职描述：" + qzms);
                } else
                    recordViewHolder.endTimeText.setText("求职描述：" + record.optString("qzms"));
                recordViewHolder.qzsjText.setText("求职时间：" + record.optString("qzsj"));
                // Only the string 1 counts as replied; any other value, including a missing field,
                // shows not replied.
                if (record.optString("hfzt").equals("1")) {
                    recordViewHolder.hfztText.setText("回复状态：已回复");
                } else {
                    recordViewHolder.hfztText.setText("回复状态：未回复");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class RecordViewHolder {
            public TextView nameText;
            public TextView startTimeText;
            public TextView endTimeText;
            public TextView qzsjText;
            public TextView hfztText;

            public RecordViewHolder(View view) {
                this.nameText = (TextView) view.findViewById(R.id.nameTextView);
                this.startTimeText = (TextView) view.findViewById(R.id.starttimeTextView);
                this.endTimeText = (TextView) view.findViewById(R.id.endtimeTextView);
                this.hfztText = (TextView) view.findViewById(R.id.hfztTextView);
                this.qzsjText = (TextView) view.findViewById(R.id.qzsjTextView);
                TextView stateText = (TextView) view.findViewById(R.id.stateTextView);
            }
        }
    }

    /**
     * Waits briefly in the background, then loads the list.
     */
    public class RecordRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Waits 500 ms on a background thread; an interrupt just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Runs on the main thread after the delay, so loadRecords can read the list's mode and
            // update views.
            loadRecords();
            super.onPostExecute(result);
        }
    }

}
