/*
 * An Android screen that shows a paged, pull-to-refresh list of records fetched from the server
 * for the current user, and opens a detail screen when a row is tapped. Every load goes the same
 * way: a refresh gesture or resetList starts RefreshTask, which waits briefly and then calls
 * loadPendingList. That method posts a page number and user id, then replaces or extends
 * dataArray, which the adapter reads on every call. The list's current mode decides which page is
 * asked for and whether rows are replaced or appended, so the mode must be set before a refresh
 * starts.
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
import com.ixbeto.APP.FuWuXiDu.YiDiGuanKongXiangQingActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenPiYiDiGuanKongActivity extends MyActivity {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public PendingListAdapter adapter;
    /**
     * The rows shown by the adapter. A first-page load assigns a new array, so other code must
     * read this field each time rather than keep a reference to it.
     */
    public JSONArray dataArray = new JSONArray();
    /**
     * The last page appended successfully. The first page is 0, and the field only changes after a
     * non-empty page arrives.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_pi_yi_di_guan_kong);
        initTitleBar();
        initData();
        initViews();
    }

    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initData() {
    }

    public void initViews() {
        adapter = new PendingListAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // With BOTH, a pull down from the top and a pull up from the bottom both start a refresh.
        // loadPendingList then uses getCurrentMode to tell a reload of page 0 from a load of the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row reports id 0 from getItemId, so the clicked record is found by its
                // position in dataArray.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(ShenPiYiDiGuanKongActivity.this, YiDiGuanKongXiangQingActivity.class);
                // The detail screen gets the record key under the extra name "id" and the person
                // key under "ryid".
                intent.putExtra("id", jsonObject.optString("ydgkid"));
                intent.putExtra("ryid", jsonObject.optString("ryid"));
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
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 reload from the first page. State 1 does nothing.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to the top and switches to PULL_FROM_START before calling setRefreshing, so any
     * refresh this starts is handled by loadPendingList as a first-page reload.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * The background step only sleeps for 500 ms and returns null. The request itself is started
     * from onPostExecute, which runs on the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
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
            loadPendingList();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen comes back, for example from the
        // detail screen, so the list is always reloaded from page 0.
        resetList();
    }

    public final void loadPendingList() {
        int pageNo;
        // The next page is one past the last page loaded. For example, after page 0 and then page
        // 1 succeed, pageIndex is 1, so a pull up asks for page 2. If that request fails,
        // pageIndex stays at 1 and the next pull up asks for page 2 again.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        } else {
            pageNo = pageIndex + 1;
        }
        Map<String, String> params = new HashMap();
        params.put("pageNo", "" + pageNo);
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "待审批异地管控列表", "app/ydgk/getYdgkListByZgid", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int taskState, String result) {
                // Ends the refresh indicator before any state is handled, so it also stops on
                // failure, on timeout and on an empty page.
                listView.onRefreshComplete();
                switch (taskState) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray tempArray = new JSONArray(result);
                            // An empty first page clears the list and shows the "no data" reminder
                            // in its place. An empty later page only shows a toast and keeps the
                            // rows already loaded.
                            if (tempArray.length() == 0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    dataArray = new JSONArray();
                                    adapter.notifyDataSetChanged();
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(ShenPiYiDiGuanKongActivity.this, "暂无更多数据");
                                }
                                // an empty page leaves the refresh mode unchanged
                                return;
                            } else {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    pageIndex = 0;
                                    // A first-page reload replaces the whole array. A later page
                                    // is copied into the existing one object by object.
                                    dataArray = tempArray;
                                } else {
                                    pageIndex++;
                                    for (int i = 0; i < tempArray.length(); i++) {
                                        dataArray.put(tempArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // A failure on the first page shows the result text in the reminder view,
                        // which takes the list's place. On a later page it only shows a toast, and
                        // the loaded rows stay.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(ShenPiYiDiGuanKongActivity.this, result);
                        }
                        break;
                    case 3:
                        // Same split as state 2, but the reminder view is set to its overtime
                        // state.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(ShenPiYiDiGuanKongActivity.this, result);
                        }
                        break;
                }
                // Puts back both pull directions after a load that resetList had limited to
                // PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class PendingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when dataArray has no object at this position.
            JSONObject jsonObject = null;
            try {
                jsonObject = dataArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shenpiyidiguankong_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = dataArray.getJSONObject(position);
                viewHolder.nameView.setText(jsonObject.optString("xm") + "提交的管控");
                viewHolder.editTimeView.setText("目的地详址：" + jsonObject.optString("ydgkjzd"));
                viewHolder.startTimeView.setText("开始日期：" + jsonObject.optString("ksrq"));
                viewHolder.endTimeView.setText("结束日期：" + jsonObject.optString("jsrq"));
                // The "zp" field is handed over as Base64 image data, with default_head given as
                // the fallback resource.
                LMApplication.decodeBase64Image(viewHolder.iconView, jsonObject.optString("zp"), R.mipmap.default_head);
                // "shzt" must hold an integer. Values 0, 1 and 2 each set a label and a color. Any
                // other number leaves the text and color the recycled view already had.
                // Non-numeric text throws here, and the catch below then skips the setStatusText
                // line.
                switch (Integer.parseInt(jsonObject.optString("shzt"))) {
                    case 0:
                        viewHolder.stateView.setText("待审核");
                        viewHolder.stateView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 1:
                        viewHolder.stateView.setText("审核通过");
                        viewHolder.stateView.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 2:
                        viewHolder.stateView.setText("审核不通过");
                        viewHolder.stateView.setTextColor(Color.parseColor("#c21915"));
                        break;
                }
                LMApplication.setStatusText(viewHolder.contentView, jsonObject.optString("rylx"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's seven views once per inflated row, so getView can fill recycled rows
         * without searching the layout again.
         */
        public class ViewHolder {

            public TextView nameView;
            public TextView editTimeView;
            public TextView startTimeView;
            public TextView endTimeView;
            public CircleImageView iconView;
            public TextView stateView;
            public TextView contentView;

            public ViewHolder(View viewRoot) {
                contentView = (TextView) viewRoot.findViewById(R.id.evaluateTextView);
                iconView = (CircleImageView) viewRoot.findViewById(R.id.userIcoImageView);
                nameView = (TextView) viewRoot.findViewById(R.id.nameTextView);
                startTimeView = (TextView) viewRoot.findViewById(R.id.starttimeTextView);
                endTimeView = (TextView) viewRoot.findViewById(R.id.endtimeTextView);
                editTimeView = (TextView) viewRoot.findViewById(R.id.edittimeTextView);
                stateView = (TextView) viewRoot.findViewById(R.id.stateTextView);
            }
        }
    }
}
